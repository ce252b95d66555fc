/*
 * Activity that either records a microphone clip into an .m4a file or plays an existing file,
 * depending on the attributePlay extra. In recording mode, toggleRecording is called twice. The
 * first call starts the MediaRecorder. The second stops it, registers the file with MediaStore and
 * prepares the MediaPlayer for a preview. Playback moves between preparePlayback, pausePlayback
 * and finishRecordingPreview, which share player, paused, pausePosition, playTimer and the enabled
 * state of the play, pause and stop buttons. returnRecording passes the file path back as the
 * activity result. Back press and onDestroy stop whichever of recording or preview is running.
 */
package com.eltero.eltero.ui.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.api.ExternalStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class AudioWidget extends Activity {

    /**
     * Created in onCreate. The stop branch of toggleRecording stops and releases it.
     */
    private MediaRecorder recorder = null;
    
    private Timer recordTimer = new Timer();
    
    /**
     * 120000 ms is two minutes, the same 120 seconds shown as the maximum when recording starts.
     */
    private final int recordingLimitMillis = 120000;
    
	private Button uploadButton;
	
	private Button cancelButton = null;
    
    private ProgressBar progressBar;
    
    private TextView lengthText;
    
    ImageButton recordIndicator;
    
    private ImageButton startButton;
    
    Button stopButton;
    
    Button playButton;
    
    Button pauseButton;
    
    /**
     * True between the start and stop branches of toggleRecording. onBackPressed and onDestroy
     * read it to choose what to stop.
     */
    private boolean recording = false;
    
    /**
     * Set by pausePlayback and cleared by preparePlayback or finishRecordingPreview. It tells
     * preparePlayback to resume from pausePosition instead of starting from the beginning.
     */
    boolean paused;
      
    /**
     * Created on the first recording, or set to the played file in play mode. returnRecording
     * reports its path to the caller.
     */
    File recordingFile;
    
	private TextView titleText;
	
    /**
     * Value of the attributePlay extra. "play" in any case selects playback mode and anything else
     * selects recording. It must not be null, because onCreate calls equalsIgnoreCase on it.
     */
    String mode;
    
    RelativeLayout playLayout;
    
    private LinearLayout processLayout;
    
    /**
     * Clip length in whole seconds, truncated from the player's milliseconds. Used as the progress
     * bar maximum.
     */
    int durationSeconds;
	
    Timer playTimer = new Timer();
    
    MediaPlayer player = new MediaPlayer();
    
    /**
     * Playback position in milliseconds, saved by pausePlayback and sought to on resume.
     */
    int pausePosition;
    
    int playSeconds;
    
    /**
     * Each call flips recording: the first call starts capture and the next stops it and builds
     * the preview. An IOException from prepare propagates to the caller.
     */
    final void toggleRecording() throws IOException {       
    	if (!recording) {
 		   
    		startButton.setImageResource(R.drawable.ic_media_stop);
    		
    		recordIndicator.setVisibility(View.VISIBLE);
    		
    		recording = true;
    		startButton.requestFocus();
    		
    		// Shows 00:00:00/00:02:00, because 120 seconds is the recording limit.
    		updateProgress(0, 120);
   		              
            // MediaRecorder needs the source, then the output format, then the encoder, and the
            // output file before prepare. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // A failure to set the encoder is only logged, and setup carries on.
            try {
            	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
       	    } catch (Exception e) {
       	       String error = "setAudioEncoder Exception: " + e.getMessage();
    	       DebugLog.logError();   	       
    	    }
            recorder.setMaxDuration(recordingLimitMillis);
        		
            // The file is made only once per instance. In play mode it already names the played
            // file.
            if (recordingFile == null) {
            	try {            		
            		DebugLog.logDebug();

                	// The pattern gives a name such as AUD_20240101_093000_ before the generated
                	// suffix.
                	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                	String fileName = "AUD_" + timeStamp + "_";

                	File mediaStorageDir = new File(ExternalStorage.externalDir, "/HyppMe/Media/HyppMe Audio/");
            		if (! mediaStorageDir.exists()) {
            			mediaStorageDir.mkdirs();
            		}           		
            		// createTempFile inserts a generated number between the "AUD_<timestamp>_"
            		// prefix and ".m4a", so names do not clash.
            		recordingFile = File.createTempFile(fileName, ".m4a", mediaStorageDir);
				} catch (Exception e) {
					String error = "startRecording Exception: " + e.getMessage();
		    	    DebugLog.logError();
		    	    // Without a file there is nothing to record into, so the user is told and the
		    	    // screen is left without starting the recorder.
		    	    PopupWidget.showToast(getApplicationContext(), getResources().getString(R.string.cant_create_file));
		    	    onBackPressed();
		    	    return;
				}
            	
            }
            
            
            String file = recordingFile.getAbsolutePath();
            DebugLog.logDebug();
            recorder.setOutputFile(file);
            
            recorder.prepare();
            recorder.start();
            // Ticks start at once and repeat every 1000 ms until the stop branch cancels the
            // timer.
            recordTimer.scheduleAtFixedRate(new AudioTimerTask(this), 0, 1000);            
        } else {
        	recordIndicator.setVisibility(View.INVISIBLE);
    		startButton.removeCallbacks(null);
    		// With startButton gone there is no way to start a second recording. recordTimer could
    		// not time one anyway, since a cancelled Timer takes no new tasks.
    		startButton.setVisibility(View.GONE);
            
    		recordTimer.cancel();    		
        	recording = false;

        	if (recorder != null) {
        		// stop must come before release, and stop finalizes the MPEG-4 file that the
        		// player reads below.
        		recorder.stop();
        		recorder.release();
        	}
			
            // Insert recording into MediaStore
        	ContentValues values = new ContentValues(4);
    		long current = System.currentTimeMillis();
    		// The title is the file name prefixed with "audio".
    		values.put(MediaStore.Audio.Media.TITLE, "audio" + recordingFile.getName());
    		// DATE_ADDED is stored in seconds since the epoch, hence the division by 1000.
    		values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
    		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
    		values.put(MediaStore.Audio.Media.DATA, recordingFile.getAbsolutePath());
    		// Size of the recorded file in bytes.
    		values.put(MediaStore.Audio.Media.SIZE, recordingFile.length());
    		
    		// insert returns the new row's content URI, which the media scan broadcast then
    		// carries.
    		Uri url = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
       	 
            Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url);
            this.sendBroadcast(scanner);
            
            // Switch to preview: Play is enabled, Pause and Stop are disabled, and Cancel and
            // Upload are shown.
            playLayout.setVisibility(View.VISIBLE);
            processLayout.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.btnshape_green_center_box);
 		   	pauseButton.setBackgroundResource(R.drawable.btnshape_grays_left);
 		   	stopButton.setBackgroundResource(R.drawable.btnshape_grays_right);
 		   	playButton.setEnabled(true);
		    pauseButton.setEnabled(false);
			stopButton.setEnabled(false);
			cancelButton.setVisibility(View.VISIBLE);
			uploadButton.setVisibility(View.VISIBLE);
			player.setDataSource(recordingFile.toString());
			player.prepare();
			// Duration comes back in milliseconds. For example, 7900 ms gives durationSeconds 7.
			durationSeconds = player.getDuration() / 1000;
	    	
		    progressBar.setMax(durationSeconds);
            updateProgress(0, durationSeconds);
		}	    	
    }
    
    /**
     * Formats value and max as 00:MM:SS. value % 3600 / 60 gives minutes within the hour and value
     * % 60 gives seconds, so 125 becomes 00:02:05. The hour part is always printed as 00, so a
     * value of 3600 or more wraps back to 00:00:00.
     */
    final void updateProgress(int value, int max) {
    	int hour = value % 3600 / 60;
		int min = value % 60;
		int maxhour = max % 3600 / 60;
		int maxmin = max % 60;
		String aux = String.format(Locale.getDefault(), "00:%02d:%02d", hour, min);
		String error = "setProgressIndicator: " + aux + " value: " + value + " min: " + hour + " sec: " + min;
		DebugLog.logDebug();	
		String aux2 = String.format(Locale.getDefault(), "00:%02d:%02d", maxhour, maxmin);
		lengthText.setText(aux + "/" + aux2);
		progressBar.setProgress(value);
    }
    
    /**
     * Starts or resumes playback and sets the playing state: Play disabled, Pause and Stop
     * enabled. Any exception is only logged.
     */
    final void preparePlayback() {
    	try {
    		if (mode.equalsIgnoreCase("play")) {
	   	 		playLayout.setVisibility(View.VISIBLE);
	   	 	}
 		   	playButton.setBackgroundResource(R.drawable.btnshape_grays_center_box);
 		   	pauseButton.setBackgroundResource(R.drawable.btnshape_orange_left);
 		   	stopButton.setBackgroundResource(R.drawable.btnshape_orange_right);
 		   	playButton.setEnabled(false);
		   	pauseButton.setEnabled(true);
			stopButton.setEnabled(true);
			// -1 unless resuming. On resume it is set from pausePosition, so 4500 ms gives 4.
			playSeconds = -1;
		       
		   	if (!paused) {
    		   player.start();    
    	   	} else if (paused) {
    		   paused = false;
    		   player.seekTo(this.pausePosition);
    		   playSeconds = (this.pausePosition/1000);
    		   player.start();
    		   
    	   } else {
    		   paused = false;
    	   }
		   
		   // The completion listener is set again each time playback starts.
		   player.setOnCompletionListener(new PlayerCompletionListener(this));

		   // A new Timer is needed because pausePlayback and finishRecordingPreview cancel the old
		   // one, and a cancelled Timer takes no new tasks.
		   playTimer = new Timer();
		   playTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 1000);		   

    	} catch (Exception e) {
    		String error = "preparePlayRecording Exception: " + e.getMessage();
    	    DebugLog.logError();
    	}
    }
       
    /**
     * Ends playback and rewinds. A released MediaPlayer cannot be reused, so a new one is created
     * and prepared on the same file, ready for Play again. Progress then resets to 0 out of
     * durationSeconds.
     */
    final void finishRecordingPreview() {
		
		playTimer.cancel();   		
		paused = false;   		
		player.stop();
		player.release();
		player = new MediaPlayer();
		
		try {
			player.setDataSource(recordingFile.toString());
	   		player.prepare();
    	} catch (Exception e) {
	       String error = "prepareStopRecording Exception: " + e.getMessage();
	       DebugLog.logError();   	       
	    }
	
		// Both branches set the same button states. Only play mode hides processLayout.
		if (mode.equalsIgnoreCase("play")) {
			playLayout.setVisibility(View.VISIBLE);
		   	processLayout.setVisibility(View.GONE);

		   	playButton.setBackgroundResource(R.drawable.btnshape_green_center_box);
		   	pauseButton.setBackgroundResource(R.drawable.btnshape_grays_left);
		   	stopButton.setBackgroundResource(R.drawable.btnshape_grays_right);
		   	playButton.setEnabled(true);
		    pauseButton.setEnabled(false);
			stopButton.setEnabled(false);
		} else {
			playLayout.setVisibility(View.VISIBLE);
	   		processLayout.setVisibility(View.VISIBLE);
	   		
		   	playButton.setBackgroundResource(R.drawable.btnshape_green_center_box);
		   	pauseButton.setBackgroundResource(R.drawable.btnshape_grays_left);
		   	stopButton.setBackgroundResource(R.drawable.btnshape_grays_right);
		   	playButton.setEnabled(true);
		    pauseButton.setEnabled(false);
			stopButton.setEnabled(false);
		}    		
		progressBar.setMax(durationSeconds);				            	
		updateProgress(0, durationSeconds);
	}

    // Stops playback and hands the recorded file path back to the caller.
    static void returnRecording(AudioWidget widget) {
    	// Ending the preview first releases the player before the activity closes.
    	widget.finishRecordingPreview();
    	if (widget.recordingFile != null) {
    		Intent intent = widget.getIntent();
    		intent.putExtra("CurrentFilePath", widget.recordingFile.getAbsolutePath());
    		// The launching intent is reused as the result data, with the path under
    		// CurrentFilePath.
    		widget.setResult(RESULT_OK, intent);
    	} else {
    		// With no file no result is set, so the caller gets the default RESULT_CANCELED.
    		PopupWidget.showToast(widget.getApplicationContext(), widget.getResources().getString(R.string.media_not_exist));
    	}
    	widget.finish();
    }

    // Pauses playback and remembers the position to resume from.
    static void pausePlayback(AudioWidget widget) {
    	widget.playTimer.cancel();
    	widget.paused = true;
    	widget.player.pause();
    	// Read after pause, so a later preparePlayback seeks to the exact stop point.
    	widget.pausePosition = widget.player.getCurrentPosition();
    	if (widget.mode.equalsIgnoreCase("play")) {
    		widget.playLayout.setVisibility(View.VISIBLE);
    	}
    	widget.playButton.setBackgroundResource(R.drawable.btnshape_green_center_box);
    	widget.pauseButton.setBackgroundResource(R.drawable.btnshape_grays_left);
    	// Stop stays enabled while paused, so the preview can still be ended.
    	widget.stopButton.setBackgroundResource(R.drawable.btnshape_orange_right);
    	widget.playButton.setEnabled(true);
    	widget.pauseButton.setEnabled(false);
    	widget.stopButton.setEnabled(true);
    }
    
    @Override
    public void onBackPressed() {
    	try {
    		// A running recording is stopped and saved. Otherwise the preview is ended. Failures
    		// are logged so the activity still closes.
    		if (recording) {
	    		toggleRecording();
    		} else {
    			finishRecordingPreview();
    		}
    	} catch (Exception e) {
    		String error = "onBackPressed Exception: " + e.getMessage();
    	    DebugLog.logError();
    	}
    	super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // Setup window properties
        Window window = getWindow();
        // Keeps the display awake for the whole recording or playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        
        setContentView(R.layout.widget_audio);
        
        recorder = new MediaRecorder();
        
        progressBar = (ProgressBar)findViewById(R.id.ui_audio_recordingTimer);
        
        lengthText = (TextView)findViewById(R.id.ui_audio_length);
        
        recordIndicator = (ImageButton)findViewById(R.id.recordIndicator);
		
		startButton = (ImageButton)findViewById(R.id.startRecording);
		

		stopButton = (Button)findViewById(R.id.stopRecording);
		
		playButton = (Button)findViewById(R.id.playRecording);
		
		pauseButton = (Button)findViewById(R.id.pauseRecording);

		uploadButton = (Button)findViewById(R.id.uploadRecording);
		
		playLayout = (RelativeLayout)findViewById(R.id.play);
		
		processLayout = (LinearLayout)findViewById(R.id.process);
	
		cancelButton = (Button) findViewById(R.id.cancelRecording);

		titleText =  (TextView) findViewById(R.id.audioTitle);
		
		mode = getIntent().getStringExtra("attributePlay");		
		String filePlay = getIntent().getStringExtra("filePlay");
		if (mode.equalsIgnoreCase("play")) {
			titleText.setText(getResources().getString(R.string.play_audio));
			
			playLayout.setVisibility(View.VISIBLE);
	   		processLayout.setVisibility(View.GONE);
	   		
		   	playButton.setBackgroundResource(R.drawable.btnshape_green_center_box);
		   	pauseButton.setBackgroundResource(R.drawable.btnshape_grays_left);
		   	stopButton.setBackgroundResource(R.drawable.btnshape_grays_right);
		   	playButton.setEnabled(true);
		    pauseButton.setEnabled(false);
			stopButton.setEnabled(false);
			try {
		    	String error = "playFile: " + filePlay;
		    	DebugLog.logDebug();
		    	// recordingFile names the played file, so finishRecordingPreview and
		    	// returnRecording can use it.
		    	recordingFile = new File(filePlay);
		    	player.setDataSource(filePlay);
		    	player.prepare();
		    	durationSeconds = player.getDuration() / 1000;
		    	
			    progressBar.setMax(durationSeconds);
			    updateProgress(0, durationSeconds);
		    	// Play mode starts playback at once, after the duration is shown.
		    	preparePlayback();
		   	} catch (Exception e) {
		       	String error = "onCreate playFile Exception: " + e.getMessage();
		       	DebugLog.logError();
		   	}
		} else {
		   	playLayout.setVisibility(View.GONE);
		   	processLayout.setVisibility(View.VISIBLE);
		   	// Recording mode shows only the start control. Cancel and Upload appear once the first
		   	// recording stops.
		   	startButton.setVisibility(View.VISIBLE);
		    cancelButton.setVisibility(View.INVISIBLE);
			uploadButton.setVisibility(View.INVISIBLE);
		}
		
		recording = false;
              
        // Buttons

		cancelButton.setOnClickListener(new AudioCancelListener(this));

		startButton.setOnClickListener(new StartRecordingListener(this));

		uploadButton.setOnClickListener(new RecordingButtonListener(this));
		
		playButton.setOnClickListener(new PlayRecordingListener(this));
		
		pauseButton.setOnClickListener(new PauseRecordingListener(this));

		stopButton.setOnClickListener(new StopRecordingListener(this));

        
        MediaRecorder.OnInfoListener listener = new RecorderInfoListener(this);
        
        // The listener is set here, after the recorder was created in this method.
        recorder.setOnInfoListener(listener);
    }
	
	@Override
	public void onDestroy() {
    	try {
    		// Same cleanup as onBackPressed, so a recording or player is also stopped when the
    		// activity is destroyed another way.
    		if (recording) {
	    		toggleRecording();
    		} else {
    			finishRecordingPreview();
    		}
    	} catch (Exception e) {
    		String error = "onBackPressed onDestroy: " + e.getMessage();
    	    DebugLog.logError();
    	}
		super.onDestroy();
	}
}
