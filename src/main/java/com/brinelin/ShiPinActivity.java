/*
 * Plays one bundled raw video full screen, chosen by the "videoID" intent extra, with its media
 * controller hidden. Playback starts in onStart, and the activity finishes itself when the video
 * completes. onPause saves the position before stopping, and onResume seeks back to it once, then
 * marks it used with -1.
 */
package com.brinelin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorverel.music_en.R;

public class ShiPinActivity extends Activity implements  MediaPlayer.OnErrorListener  { 
    VideoView video;
    MediaController mMediaCont;
    private int index = 0;
    private int videoID ;
    private int mPositionWhenPaused = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//全屏显示
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videolayout);
        video = (VideoView) this.findViewById(R.id.videoView);
        //播放videoID指定的Video
        Intent intent = getIntent();
        if(intent.hasExtra("index")){
        	// index is read only when the extra is present, so it otherwise stays 0.
        	index = intent.getIntExtra("index", -1);
        }
        // videoID selects an entry of videoResIds by position, so it must be between 0 and 5.
        videoID =intent.getIntExtra("videoID", -1);
            
            int[] videoResIds = new int[]{
            	R.raw.a1,
            	R.raw.a2,
            	R.raw.a3,
            	R.raw.a4,
            	R.raw.a5,
            	R.raw.a6,
            };
            
            Uri uri = Uri.parse(
                    "android.resource://"+getPackageName()+"/"+videoResIds[videoID]);  
            video.setVideoURI(uri);
            mMediaCont = new MediaController(ShiPinActivity.this);
            video.setMediaController(mMediaCont);
            // The controller is attached but invisible, so playback runs without on-screen
            // controls.
            mMediaCont.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        video.stopPlayback();
        video.pause();
        video = null;
        mMediaCont = null;
        super.onDestroy();
    }


    @Override
    public void onStart() {  
        video.start();     
        // The completion listener is set after start, and completion closes this activity.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){      
            @Override      
            public void onCompletion(MediaPlayer mp) {  
                ShiPinActivity.this.finish();//结束自己的Activity
               
            }      
        });     
        super.onStart();   
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The position must be read before stopPlayback, which releases the player.
        mPositionWhenPaused = video.getCurrentPosition();
        video.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the saved position is still 0, so playback seeks to the start.
        if (mPositionWhenPaused >= 0) {
            video.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
