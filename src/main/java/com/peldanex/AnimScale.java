/*
 * Scales the sprite on each axis from the from values toward the to values. reset() writes both
 * start scales and sizes the pass, init() solves per-axis speed and acceleration vectors, and
 * step() adds the offset after Acc.Motion to mScale. Reversing passes negate both vectors halfway,
 * through reset_Dir().
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleVector;

public class AnimScale extends Anim {
	/**
	 * Unlike the colour and position animations, reset() writes these start values without
	 * checking for -1.
	 */
	public float fromXScale = -1.0f,toXScale = -1.0f;
	
	public float fromYScale = -1.0f,toYScale = -1.0f;
	
	private AngleVector acc = new AngleVector(),speed=new AngleVector(),offset=new AngleVector();

	public AnimScale(AngleRotatingSprite sp, int tp) {
		super(sp, tp);
	
	}
	
	@Override
	public void init(long BufferTime) {
		// The pass time in seconds. Example: 1 to 2 in X over 250 ms gives speed.mX 4 per second
		// in the constant-speed branch.
		float tempBufferTime=((float)BufferTime)/1000f;
		if (this.AccType == AccType_YunSu) {		
			speed.mX =(toXScale - fromXScale)/tempBufferTime;
			speed.mY = (toYScale - fromYScale)/tempBufferTime;
			acc.mY=acc.mX =0;
		} else if (this.AccType == AccType_YunJiaSu) {
			speed.mX = ((toXScale - fromXScale) / ((float)BufferTime / 1000f) / 4);
			speed.mY = ((toYScale - fromYScale) / ((float)BufferTime / 1000f) / 4);
			acc.mX = ((toXScale - fromXScale) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
			acc.mY = ((toYScale - fromYScale) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
		} else if(this.AccType==Acctype_YunJianSu) {
			speed.mX = (((toXScale - fromXScale) / ((float)BufferTime / 1000f)) * 4);
			speed.mY = (((toYScale - fromYScale) / ((float)BufferTime / 1000f)) * 4);
			acc.mX = (((toXScale - fromXScale) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
			acc.mY = (((toYScale - fromYScale) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
		}
		
		// Clears the offset so no leftover from a previous pass is added.
		offset.mY=offset.mX =0f;
	}
	
	
	@Override
	public boolean reset(long BufferTime) {
		if (!super.reset(BufferTime)) {
			this.sprite.mScale.mX=this.fromXScale;
			this.sprite.mScale.mY=this.fromYScale;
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
	
	
	protected void reset_Dir() {
		init(recTime);
		// init(recTime) has just solved for the time left, and negating sends the scale back
		// toward the start values.
		speed.mul(-1);
		acc.mul(-1);
		this.Dir=1;
	}
	
	
	@Override
	protected void step() {
		Acc.Motion(offset,acc,speed);
		
		this.sprite.mScale.add(offset);
	}

}
