package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen player screen. Playback itself lives in VideoService; this activity binds to it for
 * seeking and position polling, and sends it commands through start intents.
 */
public class Full extends Activity implements View.OnClickListener{
	
	/**
	 * Set in onCreate so other code can reach the current instance.
	 */
	static Full mThis; 
	
	static MyDBHelper mDBHelper;
	
	static TextView textViewTitle;
	static TextView textViewTime1,textViewTime2;
	ImageView imageViewPlay;
	ImageView imageViewAsis;
	ImageView imageViewTobe;
	SurfaceView surfaceView1;
	SurfaceHolder mHolder;
	
	Timer mTimerA;
	TimerTask taskA;
	
	int procType = 0;
	
	SeekBar seekBar1;
	
	private boolean mBound = false;
	VideoService mService;
	
	/** Stops the timers and brings the play list back to the front. */
	@Override
	public void onDestroy() {
		if ( mTimerA != null )
			mTimerA.cancel();		
		if ( taskA != null )
			taskA.cancel();			
		Intent intent = new Intent(Full.this, ListPlay.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing ListPlay instead of stacking a new copy on
		// top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
				
		super.onDestroy();
		
	}	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full);
		
		mThis = this;
		
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		
		textViewTitle=findViewById(R.id.textViewTitle);
		textViewTime1=findViewById(R.id.textViewTime1);
		textViewTime2=findViewById(R.id.textViewTime2);
		imageViewPlay=findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(this);
		imageViewTobe=findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(this);
		imageViewAsis=findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(this);
		surfaceView1=findViewById(R.id.surfaceView1);
		surfaceView1.setOnClickListener(this);
		mHolder= surfaceView1.getHolder();		
	    seekBar1=findViewById(R.id.seekBar1);
	    // Progress is in milliseconds. It is passed as-is to seekTo and divided by 1000 for the
	    // time label. The poller in onStart sets the maximum to the clip's duration.
	    seekBar1.setMax(100000);
	    seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			//사용자가 Seek Bar의 Thumb을 움직이다가 놓았을 경우 호출 
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The service seeks only when the thumb is released, so dragging updates just the
				// label. Before the service is bound nothing is sought; an IllegalStateException
				// from the service is ignored.
				try{		
					int cu = seekBar.getProgress();
					if ( mService != null )
						mService.seekTo(cu);
				}catch(IllegalStateException e){
				}
			}
			//사용자가 Seek Bar의 Thumb을 Touch 했을 경우 호출
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			//Seek Bar의 Progress 의 값이 변경되었을 경우 호출 
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				// Worked example: progress 75000 gives 75 s, shown as "00:01:15". Hours get two
				// digits only when they are below 10.
				int currentPosition = progress/1000;
				int hour = currentPosition/3600;
				int minutes = (currentPosition%3600)/60;
				int seconds = (currentPosition%3600)%60;
				String time = ""+hour;			
				if(hour<10) time="0"+hour;			
				time+=":";			
				if(minutes<10) time+="0"+minutes;
				else time+=minutes;			
				time+=":";			
				if(seconds<10) time+="0"+seconds;
				else time+=seconds;			
				textViewTime1.setText(time); 	
			}
	    });			
	}

	/* The activity is about to become visible. */
	@Override
	protected void onStart() {
		super.onStart();
		// Binding is asynchronous, so mService stays null until onServiceConnected. Both timer
		// tasks below can run before that.
		bindService(new Intent(this, VideoService.class), mConnection, Context.BIND_AUTO_CREATE);
		
		// onStart can run again after onStop, so the old poller is cancelled first to keep only
		// one running.
		if ( mTimerA != null ){
			mTimerA.cancel();
		}
		if ( taskA != null ){
			taskA.cancel();
		}		
		
		// Runs on a timer thread once a second, starting at once. Until the service is bound,
		// getPos throws and the exception is only printed.
		taskA = new TimerTask(){
			public void run(){
				try{
					int pos = mService.getPos();
					if ( mService.mediaPlayer != null )
						seekBar1.setMax(mService.mediaPlayer.getDuration());
					seekBar1.setProgress(pos);
				}catch(Exception e){				
					e.printStackTrace();
				}		
			}
		};		
		mTimerA = new Timer();		
		mTimerA.schedule(taskA, 0, 1000);
		
		// One-shot task that attaches the surface 1000 ms after start. It is skipped if the
		// service is still unbound at that point. Its timer ends once the task has run.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask(){
        	public void run(){
        		try{	
		            mHolder=surfaceView1.getHolder();
		        	if ( mService != null )
		        		mService.setVideoDisplay(mHolder);
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		timer.cancel();
        	}
        };	
        timer.schedule(timerTask, 1000);

	}
	
	@Override
	protected void onStop() {
		// The display is detached and the service unbound when the screen stops; onStart attaches
		// and binds again.
		mHolder = null;
		if ( mService != null )
			mService.setVideoDisplay(null);
		if ( mTimerA != null )
			mTimerA.cancel();		
		if ( taskA != null )
			taskA.cancel();		
		unbindService(mConnection);
		mBound = false;
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewAsis:
			// Needs ListPlay.mThis to be non-null. An empty play list only shows a message.
			if ( ListPlay.mThis.listView1.getCount() == 0 ){
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				return;
			}						
			// The pressed image is shown for 100 ms, then the normal one is restored on the UI
			// thread.
			imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis2));
			Intent intent = new Intent(getBaseContext(), VideoService.class);
			// The service reads "type". The codes used here are 1 from the play button, 2 from
			// imageViewAsis and 3 from imageViewTobe.
			intent.putExtra("type", 2);
            // From Android O on, startForegroundService is used, and the service must then call
            // startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	getBaseContext().startForegroundService(intent);
            } else {
                getBaseContext().startService(intent);
            }               
            final Timer timerAsis = new Timer(); 
            TimerTask asisTimerTask = new TimerTask(){ 
				@Override
				public void run() {
					try{
						runOnUiThread(() -> imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis)));
					} catch (Exception e){
						e.printStackTrace();
					}		  	   
					timerAsis.cancel();
				}    
			};  
			timerAsis.schedule(asisTimerTask, 100); 
			break;
            
		case R.id.imageViewTobe:
			if ( ListPlay.mThis.listView1.getCount() == 0 ){
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				return;
			}
			imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe2));
			Intent intent2 = new Intent(getBaseContext(), VideoService.class);
			intent2.putExtra("type", 3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	getBaseContext().startForegroundService(intent2);
            } else {
                getBaseContext().startService(intent2);
            }             
            final Timer timerTobe = new Timer(); 
            TimerTask tobeTimerTask = new TimerTask(){ 
				@Override
				public void run() {
					try{
						runOnUiThread(() -> imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe)));
					} catch (Exception e){
						e.printStackTrace();
					}		  	   
					timerTobe.cancel();
				}    
			};  
			timerTobe.schedule(tobeTimerTask, 100); 
			break;
            
		case R.id.imageViewPlay:
			// An empty list still lets a playing video be paused; it only blocks starting
			// playback.
			if ( ListPlay.mThis.listView1.getCount() == 0 && ! Common.isPlaying() ){
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				return;
			}
			try{
				if(!Common.isPlaying()){
					// Only the pause branch changes the button image here.
					Intent intent3 = new Intent(getBaseContext(), VideoService.class);
					intent3.putExtra("type", 1);					
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    	getBaseContext().startForegroundService(intent3);
                    } else {
                        getBaseContext().startService(intent3);
                    }
				} else { 
					imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
					VideoService.mThis.pausePlayer();
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
			}					
			break;
		case R.id.imageViewEnd:
			getBaseContext().stopService(new Intent(getBaseContext(),VideoService.class));
			finish();
			break;			
		}
	}

	/**
	 * Only false changes the image. true leaves the button as it is.
	 */
	public void setPlayImg(boolean b){
		if ( !b){	
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to VideoService, cast the IBinder and get the VideoService instance
            VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
            mService = binder.getService();
            // Tracks the binding; mService itself is not cleared on disconnect.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };	
}
