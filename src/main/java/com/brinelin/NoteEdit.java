/*
 * Full-screen start screen that shows two buttons, new and open. A click stores the matching title
 * string id in twoTitle and posts message 11. The handler then checks external storage and, if it
 * is mounted, starts TwoActivity with that id as the "NewOrOpen" extra. HaveSDCard caches the
 * storage root and creates the NoteEdit save folder once per process. A banner ad is added at the
 * bottom and destroyed together with the activity.
 */
package com.brinelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorverel.music_en.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

public class NoteEdit extends Activity {
    ViewGroup main;
    ViewGroup one;
	
	/**
	 * Parses the SDK level from the string field Build.VERSION.SDK.
	 */
	public static final int VERSION=Integer.valueOf(Build.VERSION.SDK);
	public static AdView _admobView;
	
	int twoTitle;
	/**
	 * Created during construction, so its messages are handled on the activity's main thread.
	 * twoTitle is read when a message is handled, so the latest click sets the title.
	 */
	Handler mHL=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==11){
				if(HaveSDCard(NoteEdit.this)){
					Intent open = new Intent(NoteEdit.this,TwoActivity.class);
					open.putExtra("NewOrOpen", twoTitle);
					NoteEdit.this.startActivity(open);
				}
			}
		}
	};
    /* 判断是否存在SDCard */
	static File sdPath;
	static File savePath;//"/NoteEdit"
	/**
	 * Returns false and shows a toast only when storage is not mounted. It returns true even if
	 * creating the folder fails. Both paths are cached in static fields, so they are set only on
	 * the first mounted call.
	 */
	static boolean HaveSDCard(Context c){  
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {//有SD卡
			if(sdPath==null)
				sdPath=Environment.getExternalStorageDirectory();
			if(savePath==null){
				savePath=new File(Environment.getExternalStorageDirectory()+"/NoteEdit");
				if(!savePath.exists())
					savePath.mkdirs();//只创建一次			
			}
		}else{
			Toast.makeText(c, R.string.this_0x00a9, 2*1000).show();
			return false;
		}
		return true;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		// The result is ignored here; this call only creates the folder early or shows the warning
		// toast. Starting TwoActivity checks storage again.
		HaveSDCard(this);
		setContentView(R.layout.main);
		
		main = (ViewGroup) this.findViewById(R.id.main);

		//---------------------------one
		one = (ViewGroup)View.inflate(this, R.layout.one, null);
		main.addView(one,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		View.OnClickListener onecl=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.btn_one_new){
					twoTitle=R.string.sd_new;
					mHL.sendEmptyMessage(11);
				}else if(v.getId()==R.id.btn_one_load){
					twoTitle=R.string.sd_open;
					mHL.sendEmptyMessage(11);
				}
			}
		};
		one.findViewById(R.id.btn_one_new).setOnClickListener(onecl);
		one.findViewById(R.id.btn_one_load).setOnClickListener(onecl);
		
		
		//广告
		RelativeLayout.LayoutParams layoutParams;
		_admobView = new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		_admobView.loadAd(new AdRequest());
		// A new banner has no layout parameters until it is added.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		main.addView(_admobView, layoutParams);
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Releases the static banner before the activity is torn down.
		_admobView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	return super.onKeyDown(keyCode, msg);
	}
}
