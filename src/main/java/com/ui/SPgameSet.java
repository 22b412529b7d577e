/*
 * Builds the settings panel from sp_gameset_, with a vibration toggle, an effects toggle and a
 * speed seek bar. The controls are initialised from the SPTools statics, and their changes are
 * written back there and persisted through Pref. Turning vibration on plays a test vibration
 * through zhend.
 */
package com.ui;

import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.Zhen;
import com.dorverel.music_en.midlet;

public class SPgameSet {

	public RelativeLayout rlv;
	public Zhen zhend;
	private midlet mid;

	public SPgameSet(midlet midlet, LayoutInflater linflater) {
		zhend = new Zhen(midlet, Zhen.EDIT);
		this.mid=midlet;
		rlv = (RelativeLayout) linflater.inflate(R.layout.sp_gameset_, null);
		SPCheckButton zhendong=(SPCheckButton)rlv.findViewById(R.id.iw_zhendong);
		SPCheckButton texiao=(SPCheckButton)rlv.findViewById(R.id.iw_texiao);
		SeekBar sudu=(SeekBar)rlv.findViewById(R.id.speedBar);
		

		
		
		// Initial states are set before the listeners are attached, so loading the panel neither
		// saves values nor vibrates.
		zhendong.setChecked(SPTools.IsZhenDong);
		texiao.setChecked(SPTools.IsTeXiao);
		// GameSpeed is a float, so its fraction is dropped when shown as progress.
		sudu.setProgress((int)SPTools.GameSpeed);
		
		zhendong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPTools.IsZhenDong=isChecked;
				Pref.saveBoolean(mid, "_zhen_dong", SPTools.IsZhenDong);
				if(SPTools.IsZhenDong){
					zhend.playVibrate();
				}
			
			}		
		});
		
		texiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPTools.IsTeXiao=isChecked;
				Pref.saveBoolean(mid, "_texiao", SPTools.IsTeXiao);
			}	
		});	
		
		sudu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SPTools.GameSpeed=progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				// Saved only when the finger lifts, so dragging does not write every step;
				// onProgressChanged already updates GameSpeed live.
				Pref.saveFloat( mid, "_game_speed", SPTools.GameSpeed);
			}
			
		});
		
	}

}
