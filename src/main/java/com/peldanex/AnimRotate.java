/*
 * Turns the sprite's rotation from fromDegrees toward toDegrees. reset() sets the start angle and
 * sizes the pass, init() solves the angular speed and acceleration, and step() adds the frame's
 * offset and then updates the speed. reset_Dir() negates both for the way back.
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;

public class AnimRotate extends Anim {
	public AnimRotate(AngleRotatingSprite sp, int tp) {
		super(sp, tp);	
	}
	
	float fromDegrees = 0.0f;
	float toDegrees =0.0f;
	float acc,speed;
	
	@Override
	public void init(long BufferTime) {
		if (this.AccType == AccType_YunSu) {
			acc =0f;
			// Degrees per second. Example, 0 to 90 over 1000 ms: this gives speed 90, the next
			// branch speed 22.5 and acc 90, and the last speed 360 and acc -540.
			speed =(toDegrees - fromDegrees)/((float)BufferTime/1000f);
		} else if (this.AccType == AccType_YunJiaSu) {
			speed = ((toDegrees - fromDegrees) / ((float)BufferTime / 1000f) / 4f);
			acc = ((toDegrees - fromDegrees) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
		} else if(this.AccType==Acctype_YunJianSu) {
			speed = (((toDegrees - fromDegrees) / ((float)BufferTime / 1000f)) * 4);
			acc = (((toDegrees - fromDegrees) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
		}
	}


	
	@Override
	public boolean reset(long BufferTime) {
		if (!super.reset(BufferTime)) {
			this.sprite.mRotation=this.fromDegrees;
			recTime=this.duration+BufferTime;
			if (this.repeatType == repeatType_DanCheng) {
			
				init(recTime);
			} else if (this.repeatType == repeatType_FanXiang) {
			
				init(recTime / 2);
			}
			Dir=0;
			
			return false;
		}
		//is over
		return true;
	}
	
	@Override
	protected void step() {
		 this.sprite.mRotation+=Acc.getOffset(acc,speed);
		 speed+=Acc.getNowSpeed(acc);
	}


	
	@Override
	protected void reset_Dir() {
		// Solves again over the time left in the pass and flips the sign, so the angle goes back
		// toward fromDegrees.
		init(recTime);
		acc*=-1;
		speed*=-1;
		Dir=1;
		
	}
}
