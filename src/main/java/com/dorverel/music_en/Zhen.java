package com.dorverel.music_en;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动管理类
 */
public class Zhen{

	/** 震动 编辑状态 */
	public static final int EDIT = 240;
	/** 震动 游戏状态 */
	public static final int GAME = 241;
	
	/** 系统震动对象*/
	Vibrator vibrator;
	/** 是否开启震动 */
	public boolean isOn ;
	
	/**
	 * 震动构造
	 * @param context
	 * 			Activity对象
	 * @param mode
	 * 			震动状态 编辑或者游戏状态
	 */
	public Zhen(Context context , int mode) {

		vibrator = 
			(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Any mode other than EDIT or GAME leaves isOn false, so playVibrate never vibrates.
		if(mode == EDIT){
			isOn = Pref.loadZD(context);
		}else if(mode == GAME){
			// Game mode reads its own stored flag, separate from edit mode's.
			isOn = Pref.loadBoolean(context,"_zhen_dong");
		}
	}
	/** 开启震动*/
	public void playVibrate(){
		if(isOn){
			vibrator.vibrate(50L);//震动50ms
		}
	}
	/** 关闭震动*/
	public void Stop(){
		vibrator.cancel();
	}
}
