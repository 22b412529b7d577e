/*
 * Draws a text string at (10,110) and an optional bitmap at (40,100). Text colour and size come
 * from the userMessage styleable. The setters change the paint size or load the bitmap, but do not
 * call invalidate, so changes show only on the next redraw.
 */
package com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorverel.music_en.R;
import com.dorverel.music_en.gameBitmap;

public class SPuserMessage extends View {
    Paint paint;
    Canvas canvas;
    Bitmap bm;
    Context context;
    String text="hello";
	public SPuserMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		 this.paint=new Paint();
		this.context=context;
		// userMessage_textColor is the text colour (white by default). userMessage_a is the text
		// size, 36 by default.
		TypedArray typearr = context.obtainStyledAttributes(attrs, R.styleable.userMessage);
		int textcolor=typearr.getColor(R.styleable.userMessage_textColor, Color.WHITE);
		float textSize=typearr.getDimension(R.styleable.userMessage_a, 36);
		
		paint.setTextSize(textSize);
		paint.setColor(textcolor);
		
		typearr.recycle();
	}
    @Override
    public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            canvas.drawText(text, 10, 110, paint);
            if(bm!=null)
            canvas.drawBitmap(bm, 40, 100, null);
    }
	public void setTextSize(int size) {
		
		paint.setTextSize(size);
		
	}
	public void setBmImage(int id) {
		// An id of -1 leaves the current bitmap unchanged; it does not clear it.
		if(id!=-1)
		bm=gameBitmap.loadBitmap(context, id);
		
	}
	
}
