/*
 * Fades the sprite's alpha from fromAlpha toward toAlpha. reset() puts fromAlpha back and sizes
 * the pass, init() turns the change and the pass time into a speed and an acceleration in the x
 * parts of two vectors, and step() adds the offset after Acc.Motion each frame.
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleVector;

public class AnimAlpha extends Anim {	
	public float fromAlpha = 0.0f;
	public float toAlpha = 0.0f;
	
	AngleVector acc=new AngleVector(),speed=new AngleVector(),offset=new AngleVector();
	
	public AnimAlpha(AngleRotatingSprite sp, int tp) {
		super(sp, tp);
		
	}
	@Override
	public void init(long BufferTime) {
		if (this.AccType == AccType_YunSu) {		
			acc.mX =0;
			// Milliseconds become seconds. Example, 0 to 1 over 2000 ms: this gives speed 0.5 per
			// second, the next branch speed 0.125 and acc 0.25, and the last speed 2 and acc -1.5.
			// A time of 0 gives an infinite or NaN speed under float division.
			speed.mX =(toAlpha - fromAlpha)/((float)BufferTime/1000f);
		} else if (this.AccType == AccType_YunJiaSu) {
			speed.mX = ((toAlpha - fromAlpha) / ((float)BufferTime / 1000f) / 4f);
			acc.mX = ((toAlpha - fromAlpha) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
		} else if(this.AccType==Acctype_YunJianSu) {
			speed.mX = (((toAlpha - fromAlpha) / ((float)BufferTime / 1000f)) * 4);
			acc.mX = (((toAlpha - fromAlpha) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
		}
	}
	
	@Override
	public boolean reset(long BufferTime) {
		if (!super.reset(BufferTime)) {
			this.sprite.mAlpha=this.fromAlpha;
			recTime=this.duration+BufferTime;
			if (this.repeatType == repeatType_DanCheng) {
				init(recTime);
			} else if (this.repeatType == repeatType_FanXiang) {
				init(recTime / 2);
			}
			
			Dir=0;
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void step(){		
		Acc.Motion(offset, acc, speed);
		this.sprite.mAlpha+=offset.mX;
	}
	
	@Override
	protected void reset_Dir() {
        // Solves again over the time still left, then negates so alpha heads back the other way.
        init(recTime);
		speed.mul(-1);
		acc.mul(-1);	
		this.Dir=1;
	}
}
