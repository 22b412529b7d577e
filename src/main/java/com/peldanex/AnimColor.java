/*
 * Tints the sprite's red, green and blue channels separately, each with its own speed and
 * acceleration. reset() writes the start values it has and sizes the pass, and init() solves each
 * channel's speed and acceleration from its change and the pass time. step() advances all three
 * channels each frame. For reversing passes, reset_Dir() solves again over the time left and
 * negates every speed and acceleration, so the channels head back.
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;

public class AnimColor extends Anim {
	
	/**
	 * -1 marks a channel without a start value, and reset() then leaves that channel of the sprite
	 * as it is.
	 */
	public float fromRed = -1.0f,toRed = -1.0f;
	
	public float fromGreen = -1.0f,toGreen = -1.0f;
	
	public float fromBlue = -1.0f,toBlue = -1.0f;
	
	float accRed;
	float accGreen;
	float accBlue;
	
	float speedRed;
	float speedGreen;
	float speedBlue;
	
	float offsetRed;
	float offsetGreen;
	float offsetBlue;
	
	
	public AnimColor(AngleRotatingSprite sp, int tp) {
		super(sp, tp);
	}
	
	@Override
	public void init(long BufferTime) {

		if (this.AccType == AccType_YunSu) {		
			// Units per second. Example: red 0 to 1 over 500 ms gives speedRed 2 and accRed 0.
			this.speedRed =(toRed-fromRed)/((float)BufferTime/1000f);
			this.speedBlue =(toBlue-fromBlue)/((float)BufferTime/1000f);
			this.speedGreen =(toGreen-fromGreen)/((float)BufferTime/1000f);
			
			this.accRed =0.0f;
			this.accGreen=0.0f;
			this.accBlue =0.0f;
		} else if (this.AccType == AccType_YunJiaSu) {
			// Same coefficients as the alpha and rotation animations: a quarter of the mean rate
			// with acceleration delta/T², or four times the mean rate with -6·delta/T².
			this.speedRed = ((toRed-fromRed) / ((float)BufferTime / 1000f) / 4f);
			this.accRed = ((toRed-fromRed) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
			
			this.speedGreen = ((toGreen-fromGreen) / ((float)BufferTime / 1000f) / 4f);
			this.accGreen = ((toGreen-fromGreen) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
			
			this.speedBlue = ((toBlue-fromBlue) / ((float)BufferTime / 1000f) / 4f);
			this.accBlue = ((toBlue-fromBlue) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * 1f;
			
		} else if(this.AccType==Acctype_YunJianSu) {
			this.speedRed = (((toRed-fromRed) / ((float)BufferTime / 1000f)) * 4);
			this.accRed = (((toRed-fromRed) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
			
			this.speedGreen = (((toGreen-fromGreen) / ((float)BufferTime / 1000f)) * 4);
			this.accGreen = (((toGreen-fromGreen) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
			
			this.speedBlue = (((toBlue-fromBlue) / ((float)BufferTime / 1000f)) * 4);
			this.accBlue = (((toBlue-fromBlue) / (((float)BufferTime / 1000f) * ((float)BufferTime / 1000f))) * -6f);
		}
		 
		offsetGreen=0f;
		offsetRed=0f;
		offsetBlue=0f;
	}
	
	@Override
	public boolean reset(long BufferTime) {
		if (!super.reset(BufferTime)) {
			if(this.fromRed != -1.0f)
				this.sprite.mRed=this.fromRed;		
			if(this.fromGreen != -1.0f)
				this.sprite.mGreen=this.fromGreen;
			if(this.fromBlue != -1.0f)
				this.sprite.mBlue = this.fromBlue;
			recTime=this.duration+BufferTime;
			if (this.repeatType == repeatType_DanCheng) {
				init(recTime);
			} else if (this.repeatType == repeatType_FanXiang) {
				// A reversing pass gives the outward half only half of the pass time, so the
				// return fits in the other half.
				init(recTime / 2);
			}
			
			Dir=0;
			return false;
		}
		return true;
	}
	
	
	protected void reset_Dir() {
        // recTime here is about half the pass. Solving over it and negating sends each channel
        // back in the time left.
        init(recTime);
        this.accRed*=-1;
        this.speedRed*=-1;
        
        this.accBlue*=-1;
        this.speedBlue*=-1;
        
        this.accGreen*=-1;
        this.speedGreen*=-1;
        Dir=1;
	}


	@Override
	protected void step() {
		// Each channel moves by an offset taken from its current speed, and only after that is the
		// speed advanced by its acceleration.
		this.sprite.mRed+=Acc.getOffset(this.accRed,this.speedRed);
		this.sprite.mGreen+=Acc.getOffset(this.accGreen,this.speedGreen);
		this.sprite.mBlue+=Acc.getOffset(this.accBlue,this.speedBlue);
		
		this.speedRed+=Acc.getNowSpeed(this.accRed);
		this.speedGreen+=Acc.getNowSpeed(this.accGreen);
		this.speedBlue+=Acc.getNowSpeed(this.accBlue);
	}

}
