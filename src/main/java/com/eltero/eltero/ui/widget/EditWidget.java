/*
 * Shows an image full screen from the intent's imagePath, imageTitle, imageAction and groupChatFK
 * extras, using the same layout as the display screen. onCreate reads the extras and records the
 * file name. It shows the header menu only for a readable, non-empty file with an extension, then
 * calls reloadImage, which rebuilds the HTML page and loads either the file or a placeholder
 * chosen by imageAction. The confirmation bar starts hidden; OK hides it and reloads, while Cancel
 * deletes the same-named file from the profile media folder, goes back and reloads. onResume
 * registers the group-info and availability receivers and onPause unregisters both.
 */
package com.eltero.eltero.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.util.DebugLog;

import java.io.File;

public class EditWidget extends SherlockActivity implements View.OnClickListener{
	private ImageButton menuButton;
	private TextView logoView;
	private EmojiconTextView titleView;
	private WebView imageWebView;
    FrameLayout frameHeader;
    private LinearLayout confirmationLayout;
    private Button okButton, cancelButton;
	private String imageTitle, groupChatFk;
	private int imageAction;
	private static String TAG = "DisplayWidget";
	/**
	 * Static, so it is shared across instances and overwritten by each onCreate; reloadImage and
	 * showOptionsDialog read it.
	 */
	public static String imagePath;
	boolean ready = true;
	File imageFile;
	/**
	 * fileName is the last path segment of imagePath, set in onCreate and used by Cancel to find
	 * the file to delete.
	 */
	String caption, fileName;
	
	     public void onBackPressed() {
	    	 finish();
	    	 super.onBackPressed();
	     }  
	     
	     public void onClick(View view) {
	         switch (view.getId()) {  
	             case R.id.header_logo: {
			 			onBackPressed();
			 			break;
	             }
	             case R.id.header_menu: {
	            	 showOptionsDialog();
	            	 break;
	             }
	             case R.id.cancel: {
	            	 try {
	            		// Cancel deletes the file with the same name in the profile media folder
	            		// under ExternalStorage.externalDir. Any failure is swallowed, so the
	            		// screen still goes back.
	            		File editedFile = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", fileName);
	            		if(editedFile.exists()) {
	            			editedFile.delete();
	            		}
	            	 }
	            	 catch (Exception e) {
	            		e.getMessage();
	            	 }
			 		 // reloadImage runs after the finish request; if imagePath named the deleted
			 		 // file, the validity test now fails and a placeholder is loaded.
			 		 onBackPressed();
			 		 reloadImage();
			 		 break;
	             }
	             case R.id.ok: {
	            	 confirmationLayout.setVisibility(View.GONE);
	            	 frameHeader.setVisibility(View.VISIBLE);
	            	 
	            	 // Reloads from imagePath; because reloadImage clears the WebView cache first,
	            	 // a changed file at the same path is read again.
	            	 reloadImage();
			 		 break;
	             }
	         }  
	     }
	     
	     /**
	      * Both receivers take this activity and are registered only between onResume and onPause.
	      */
	     private BroadcastReceiver groupInfoReceiver = new GroupUpdateReceiver(this);
	     private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver(this);
	     
	/**
	 * Called from onCreate and from the OK and Cancel handlers. It clears history and cache first,
	 * so a file rewritten at the same path is not served from the WebView cache.
	 */
	final void reloadImage() {
	    	DebugLog.logDebug();
	    	
	    	imageWebView.clearHistory();
	    	imageWebView.clearCache(true);
	    	
	    	String data = "<html>"
		    		    		+ "<head><meta name=viewport content=\"initial-scale=1.0, user-scalable=yes \" />"
		    		    		+ "<style type='text/css'>"
		    		    		+ "body{margin:auto auto;text-align:center;height:100%;width:100%;} "
		    		    		+ "img{width:100%;} "
		    		    		+ "</style>"
		    		    		+ "</head>"
		    		    		+ "<body>"
						    		  + "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" height=\"100%\" width=\"100%\">"
								    		  + "<tr>"
								    		  + "<td align=\"center\" valign=\"middle\">"
								    		+ "";
	    	
	    	// closing tags are only added together with an image
	    	String dataEnd = "</td>"
		    		 + "</tr>"
		    		 + "</table>"
		    		 + "</body>"
		    		 + "</html>";
	    	
	    	if(imagePath!=null) {
		    		File imageFile = new File(imagePath); 
		        	
		        	DebugLog.logDebug();
		        	
		        	String extension = MimeTypeMap.getFileExtensionFromUrl((new File(imagePath)).toURI().toString());
		        	if(imageFile.exists() && imageFile.isFile() && imageFile.canRead() && (imageFile.length() > 0) && (extension.length() > 0)) {
				    	
		        		data += "<img src=\"file://"+imagePath+"\" />" + dataEnd;
					    		
					    	
		        	}
		        	else {
		        		// Only actions 1 and 2 have placeholders here; for 3 or any other value no
		        		// img and no closing tags are appended, so the cell stays empty.
		        		switch(imageAction) {
		    				case 1: {
		    					if((groupChatFk!=null) && (groupChatFk.length()!=0)) {
		    						data += "<img src=\"file:///android_asset/avatar_contact_group.png\" />" + dataEnd;
		    					}
		    					else {
		    						data += "<img src=\"file:///android_asset/avatar_contact.png\" />" + dataEnd;
		    					}
		    					break;
		    				}
		    				case 2: {
		    					data += "<img src=\"file:///android_asset/ic_loading_media.png\" />" + dataEnd;
		    					break;
		    				}
		    			}
		        	}
			}
		    else {
		    	switch(imageAction) {
	    			case 1: {
	    				if((groupChatFk!=null) && (groupChatFk.length()!=0)) {
		    				data += "<img src=\"file:///android_asset/avatar_contact_group.png\" />" + dataEnd;
		    			}
		    			else {
		    				data += "<img src=\"file:///android_asset/avatar_contact.png\" />" + dataEnd;
		    			}
	    				break;
	    			}
	    			case 2: {
	    				data += "<img src=\"file:///android_asset/ic_loading_media.png\" />" + dataEnd;
	    				break;
	    			}
			    }
			}
	    	
	    	imageWebView.loadDataWithBaseURL(null,data, "text/html", null, null);
	    }
	     
	     /**
	      * Keeps the back arrow on the left and shows online or offline status on the right; the
	      * zeros leave top and bottom empty.
	      */
	     final void setOnlineIndicator(boolean online) {
	        	if(online) {
	    			logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0, R.drawable.ic_hyppme_online, 0);
	    		}
	    		else {
	    			logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0, R.drawable.ic_hyppme_offline, 0);
	    		}
	        }
	     
	  /**
	   * Forward and Share via are added only for a valid file, otherwise the dialog has no items;
	   * ShareOptionListener gets this activity and the adapter.
	   */
	  private void showOptionsDialog() {
			imageFile = null;
			String extension = "";
			
			if(imagePath != null) {
				imageFile = new File(imagePath);
			}
				
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialog_list);
		      if(imagePath!=null) {
	        	extension = MimeTypeMap.getFileExtensionFromUrl((new File(imagePath)).toURI().toString());
	        	if(imageFile.exists() && imageFile.isFile() && imageFile.canRead() && (imageFile.length() > 0) && (extension.length() > 0)) {
	        		adapter.add(getResources().getString(R.string.forward));
	        		adapter.add(getResources().getString(R.string.share_via));
	        	}
	    	  }
		      builder.setAdapter(adapter, new ShareOptionListener(this, adapter));
		      builder.show();
		}
	     
	  @Override
	  @SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.widget_display);
	      
	        logoView = (TextView) findViewById(R.id.header_logo);
	        logoView.setOnClickListener(this);
	        titleView = (EmojiconTextView) findViewById(R.id.headerTitle);
	        menuButton = (ImageButton) findViewById(R.id.header_menu);
	        frameHeader = (FrameLayout) findViewById(R.id.frameHeader);
	        confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);
	        // Hidden at start whatever the layout sets; OK hides it again.
	        confirmationLayout.setVisibility(View.GONE);
	        okButton = (Button) findViewById(R.id.ok);
	        okButton.setOnClickListener(this);
	        cancelButton = (Button) findViewById(R.id.cancel);
	        cancelButton.setOnClickListener(this);
	        imageWebView = (WebView) findViewById(R.id.imageWebView);
	        
	        imageWebView.getSettings().setBuiltInZoomControls(true);
	        imageWebView.getSettings().setSupportZoom(true);
	        imageWebView.getSettings().setUseWideViewPort(true);
	        imageWebView.clearHistory();
	    	imageWebView.clearCache(true);
	    	
	        imageWebView.setOnLongClickListener(new ToggleVisibilityListener(this));
	    	
	    	// imagePath is required here: constructing a File from null throws
	    	// NullPointerException, so onCreate assumes the extra is set.
	    	imagePath = getIntent().getStringExtra("imagePath");
	    	fileName = (new File(imagePath)).getName();
	    	imageTitle = getIntent().getStringExtra("imageTitle");
	    	// Defaults to 2, the loading placeholder, when absent.
	    	imageAction = getIntent().getIntExtra("imageAction", 2);
	    	groupChatFk = getIntent().getStringExtra("groupChatFK");
	    	
	    	titleView.setText(imageTitle);
	       
		File imageFile_ = new File(imagePath); 
    	String extension_ = MimeTypeMap.getFileExtensionFromUrl((new File(imagePath)).toURI().toString());
    	// Same test as reloadImage and showOptionsDialog, so the menu button appears only when the
    	// dialog would offer items.
    	if(imageFile_.exists() && imageFile_.isFile() && imageFile_.canRead() && (imageFile_.length() > 0) && (extension_.length() > 0)) {
    		menuButton.setVisibility(View.VISIBLE);
	        menuButton.setOnClickListener(this);
    	}
    	else {
    		menuButton.setVisibility(View.GONE);
    	}
	        
    	// Runs last, after imageAction and groupChatFk are read, because the placeholder choice
    	// depends on them.
    	reloadImage();
	    
	}
	  
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Opens the options dialog each time the menu is prepared and returns true without adding
		// items.
		showOptionsDialog();
		return true;
	}
	
	@Override
	public void onResume() {
		// Refreshes the indicator on resume because broadcasts sent while paused reach neither
		// receiver.
		setOnlineIndicator(AppSettings.getInstance().online);
		registerReceiver(groupInfoReceiver, new IntentFilter("com.eltero.eltero.group.info"));
		registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Both unregistrations must match onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(groupInfoReceiver);
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}
	
}
