package com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dorverel.music_en.R;
import com.dorverel.music_en.gameBitmap;

/**
 * Check box that can draw an extra bitmap icon on top of its normal rendering.
 */
public class SPCheckButton extends CheckBox{
    public Bitmap icon;
	public SPCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		// The icon comes from the tips attribute of the SPImageButto styleable; a resource id of
		// 0 means none was given, so icon stays null and nothing extra is drawn.
		TypedArray typearr = context.obtainStyledAttributes(attrs, R.styleable.SPImageButto);
		int imageid=typearr.getResourceId(R.styleable.SPImageButto_tips,0);
		if (imageid!=0) {
			icon=gameBitmap.loadBitmap(context, imageid) ;
		}

		typearr.recycle();
	}
	

    @Override
    public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The icon is drawn after the standard check box, at the fixed offset (5, 60).
            if(icon!=null)
            	canvas.drawBitmap(icon, 5, 60, null);
    }
	public SPCheckButton setWanChengDu(int value){
		
		return this;
	}
}
