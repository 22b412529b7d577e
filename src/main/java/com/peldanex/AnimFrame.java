/*
 * Shows the sprite's frames from FrameData rows in order. Each row holds a 1-based frame number
 * and a hold time in milliseconds, and a row advances once the media clock reaches Frametime.
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;
import com.game.rpg90.MyCanvas;

public class AnimFrame extends Anim {
	public long Frametime;
	public int[][] FrameData={{1,0}};
	int index=0;
	
	public AnimFrame(AngleRotatingSprite sp, int tp) {
		super(sp, tp);
		 
	}
	@Override
	protected void reset_Dir() {
		
	}
	@Override
	protected void step() {
		if(MyCanvas.curMediaTime >= Frametime){
			init(0);
		}
		 
	}
	 
	@Override
	public void init(long bufferTime) {
		if(FrameData.length>index)
		{
			// Example: row {3,100} shows frame index 2 and moves the next switch 100 ms later.
			// After the last row, calls change nothing.
			sprite.setFrame(FrameData[index][0]-1);
			Frametime+=FrameData[index][1];
			index++;
		}
	}
	
	
	@Override
	public boolean reset(long bufferTime) {
		if (!super.reset(bufferTime)) {
			index=0;
			recTime=this.duration+bufferTime;
			Frametime+=bufferTime;
			init(0);
			Dir=0;
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public void reActivate(){
		super.reActivate();
		Frametime=startTime+startOffset;
	}
}
