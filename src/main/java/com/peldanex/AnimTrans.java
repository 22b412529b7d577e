/*
 * Moves the sprite's position from (fromX, fromY) toward (toX, toY). reset() writes only the
 * coordinates that are set and sizes the pass, init() solves per-axis speed and acceleration, and
 * step() adds the offset after Acc.Motion to mPosition. Reversing passes turn back halfway through
 * reset_Dir().
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleVector;

public class AnimTrans extends Anim {
	// Integer.MIN_VALUE (as a float) marks a coordinate that is not set
	public float fromX = Integer.MIN_VALUE,fromY= Integer.MIN_VALUE;
	
	public float toX = Integer.MIN_VALUE,toY= Integer.MIN_VALUE;
	
	private AngleVector acc = new AngleVector(),speed=new AngleVector(),offset=new AngleVector();
	
	public AnimTrans(AngleRotatingSprite sp, int tp) {
		super(sp, tp);		
	}

	@Override
	public void init(long bufferTime) {
		if (this.AccType == AccType_YunSu) {
			speed.mX =(toX - fromX)/(bufferTime/1000.0f);
			speed.mY = (toY - fromY)/(bufferTime/1000.0f);
			acc.mY=acc.mX =0;
		} else if (this.AccType == AccType_YunJiaSu) {
			// With T in seconds and delta the distance, speed·T + acc·T²/2 equals delta. Example,
			// 100 px over 2 s: speed 25 and acc 25 give 50 + 50 = 100.
			speed.mX = ((toX - fromX) / (bufferTime / 1000.0f) / 2);
			speed.mY = ((toY - fromY) / (bufferTime / 1000.0f) / 2);
			acc.mX = (toX - fromX) / (bufferTime / 1000.0f * bufferTime / 1000.0f);
			acc.mY = (toY - fromY) / (bufferTime / 1000.0f * bufferTime / 1000.0f);
		} else if(this.AccType==Acctype_YunJianSu) {
			// Starts fast and slows down: 100 px over 2 s gives speed 100 and acc -50, so the
			// distance is 200 - 100 = 100 and the speed reaches 0 at the end.
			speed.mX = ((toX - fromX) / (bufferTime / 1000.0f)) * 2;
			speed.mY = ((toY - fromY) / (bufferTime / 1000.0f)) * 2;
			acc.mX = (((toX - fromX) / ((bufferTime / 1000.0f) * (bufferTime / 1000.0f))) * -2);
			acc.mY = (((toY - fromY) / ((bufferTime / 1000.0f) * (bufferTime / 1000.0f))) * -2);
		}
		
		offset.mY=offset.mX =0f;
	}
	
	
	@Override
	public boolean reset(long BufferTime) {
		if (!super.reset(BufferTime)) {

			// A coordinate still at the marker keeps the sprite's current value for that axis.
			if(this.fromX != Integer.MIN_VALUE)
				this.sprite.mPosition.mX=this.fromX;
			
			if(this.fromY != Integer.MIN_VALUE)
				this.sprite.mPosition.mY=this.fromY;		
			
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
	
	
	protected void step() {
		Acc.Motion(offset,acc,speed);
		
		this.sprite.mPosition.add(offset);
	}


	
	@Override
	protected void reset_Dir() {
		// Solves again over the time left in the pass, then negates so the sprite travels back.
		init(recTime);
		speed.mul(-1);
		acc.mul(-1);
		this.Dir=1;
	}

}
