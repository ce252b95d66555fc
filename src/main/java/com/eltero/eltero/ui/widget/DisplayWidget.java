/*
 * Shows one image full screen, chosen by the launching intent's imagePath, imageTitle, imageAction
 * and groupChatFK extras. onCreate checks that the path names a readable, non-empty file with an
 * extension. If it does, it loads that file into a zoomable WebView and shows the header menu;
 * otherwise it loads a bundled placeholder picked by imageAction. With imageAction 3 the WebView
 * is hidden, and the static imageBytes, set before launch, are decoded into an ImageView with an
 * OK/Cancel bar; OK hands those bytes to MessageActivity and finishes with RESULT_OK. onResume and
 * onPause register and unregister the availability receiver as a pair.
 */
package com.eltero.eltero.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.util.DebugLog;

import java.io.File;

public class DisplayWidget extends SherlockActivity implements View.OnClickListener{
	private ImageButton menuButton;
	private TextView logoView;
	private EmojiconTextView titleView;
	private WebView imageWebView;
    private ImageView imageView;
    FrameLayout frameHeader;
    private LinearLayout confirmationLayout;
    private Button okButton, cancelButton;
	private String imageTitle, groupChatFk;
	private int imageAction;
	/**
	 * Static, so it is shared by every instance and must be filled before this activity starts; it
	 * is read both when decoding in onCreate and when OK passes it on.
	 */
	public static byte[] imageBytes = null;
	private static String TAG = "DisplayWidget";
	/**
	 * Static and overwritten by every onCreate from the intent extra; showOptionsDialog reads it
	 * later.
	 */
	public static String imagePath;
	boolean ready = true;
	/**
	 * Reassigned each time showOptionsDialog opens; onCreate uses local File objects instead.
	 */
	File imageFile;
	
	     /**
	      * Finishes explicitly before delegating; the logo and Cancel clicks both route here.
	      */
	     public void onBackPressed() {
	    	 finish();
	    	 super.onBackPressed();
	     }  
	     
	     /**
	      * Single listener for the logo, menu, OK and Cancel views, dispatched by view id.
	      */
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
			 			onBackPressed();
			 			break;
	             }
	             case R.id.ok: {
	            	 confirmationLayout.setVisibility(View.GONE);
	            	 frameHeader.setVisibility(View.VISIBLE);
	            	 
	            	 // RESULT_OK is set without a result Intent, so the image reaches the next
	            	 // screen only through this static field.
	            	 MessageActivity.pendingImageBytes = imageBytes;
	            	 setResult(Activity.RESULT_OK);
	            	 finish();
			 			break;
	             }
	         }  
	     }
	     
	     /**
	      * Created with this activity and registered only between onResume and onPause.
	      */
	     private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver2(this);
	     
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
	        okButton = (Button) findViewById(R.id.ok);
	        okButton.setOnClickListener(this);
	        cancelButton = (Button) findViewById(R.id.cancel);
	        cancelButton.setOnClickListener(this);
	        imageView = (ImageView) findViewById(R.id.imageView);
	        imageWebView = (WebView) findViewById(R.id.imageWebView);
	        
	        // Pinch zoom stays available while the on-screen zoom buttons are hidden; the wide
	        // viewport lets the page's viewport meta tag set the initial scale.
	        imageWebView.getSettings().setDisplayZoomControls(false);
	        imageWebView.getSettings().setBuiltInZoomControls(true);
	        imageWebView.getSettings().setSupportZoom(true);
	        imageWebView.getSettings().setUseWideViewPort(true);
	        imageWebView.clearHistory();
	    	imageWebView.clearCache(true);
	    	
	        imageWebView.setOnLongClickListener(new ToggleVisibilityListener2(this));
	    	
	    	// imageAction defaults to 2 when the extra is absent, which selects the loading
	    	// placeholder below.
	    	imagePath = getIntent().getStringExtra("imagePath");
	    	imageTitle = getIntent().getStringExtra("imageTitle");
	    	imageAction = getIntent().getIntExtra("imageAction", 2);
	    	groupChatFk = getIntent().getStringExtra("groupChatFK");
	    	
	    	titleView.setText(imageTitle);
	       
		// Same validity test as showOptionsDialog, so the menu button is shown only when the
		// dialog would offer Forward and Share. Example: .../photo.jpg gives extension "jpg" and
		// passes if the file is non-empty, while a name with no dot gives an empty extension and
		// hides the button. When imagePath is null the button keeps its layout visibility and gets
		// no click listener.
		if(imagePath!=null) {
			File imageFile_ = new File(imagePath); 
        	String extension_ = MimeTypeMap.getFileExtensionFromUrl((new File(imagePath)).toURI().toString());
        	if(imageFile_.exists() && imageFile_.isFile() && imageFile_.canRead() && (imageFile_.length() > 0) && (extension_.length() > 0)) {
        		menuButton.setVisibility(View.VISIBLE);
    	        menuButton.setOnClickListener(this);
        	}
        	else {
        		menuButton.setVisibility(View.GONE);
        	}
		}
        	
        	DebugLog.logDebug();
	    	
	    	imageWebView.clearHistory();
	    	imageWebView.clearCache(true);
	
	    	// The page opens a full-size table cell centred both ways, so the image sits in the
	    	// middle of the WebView, and img width 100% fits it to the width.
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
		        		// Action 1 shows a group avatar when groupChatFK is non-empty and a
		        		// single-contact avatar otherwise; 2 and 3 show the loading image; any
		        		// other value adds no image and no closing tags.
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
		    				case 2:
		    				case 3: {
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
	    			case 2:
	    			case 3: {
	    				data += "<img src=\"file:///android_asset/ic_loading_media.png\" />" + dataEnd;
	    				break;
	    			}
			    }
			}
	    	
	    	// A null base URL and null encoding are passed; the content is the string built above.
	    	imageWebView.loadDataWithBaseURL(null,data, "text/html", null, null);
    	
    	// Runs after the page load, so for action 3 the WebView still gets content but is hidden.
    	// Actions 1 and 2 show only the WebView. Action 3 shows the ImageView and the confirmation
    	// bar and hides the menu button, even if the file check above made it visible. Other
    	// values leave the layout defaults.
    	switch(imageAction) {
    		case 1:
    		case 2: {
    			imageWebView.setVisibility(View.VISIBLE);
    	        imageView.setVisibility(View.GONE);
    	        confirmationLayout.setVisibility(View.GONE);
    			break;
    	    }
    		case 3: {
    			imageWebView.setVisibility(View.GONE);
    	        imageView.setVisibility(View.VISIBLE);
    	        menuButton.setVisibility(View.GONE);
    	        confirmationLayout.setVisibility(View.VISIBLE);
    	        
    	        // Without bytes the ImageView stays empty; decodeByteArray returns null for
    	        // undecodable data, which also leaves it blank.
    	        if(imageBytes != null) {
	    	        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					imageView.setImageBitmap(imageBitmap);
		    	    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	        }
    	        
    			break;
    	    }
    	}
	    
	}
	
	/**
	 * Builds a list dialog whose only items, Forward and Share via, are added when imagePath
	 * passes the readable, non-empty, has-extension test; otherwise the dialog opens with no
	 * items. The listener receives this activity and the adapter.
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
	      builder.setAdapter(adapter, new ForwardShareListener(this, adapter));
	      builder.show();
	}
	
	/**
	 * Keeps the back arrow on the left and swaps only the right-hand drawable; the zeros mean no
	 * top or bottom drawable.
	 */
	final void setOnlineIndicator(boolean online) {
		if(online) {
			logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0, R.drawable.ic_hyppme_online, 0);
		}
		else {
			logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0, R.drawable.ic_hyppme_offline, 0);
		}
	}
	  
	@Override
	public void onResume() {
		// Reads the stored state on resume because broadcasts sent while paused are not delivered
		// to the unregistered receiver.
		setOnlineIndicator(AppSettings.getInstance().online);
		registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Must mirror the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		showOptionsDialog();
		return true;
	}
	
}
