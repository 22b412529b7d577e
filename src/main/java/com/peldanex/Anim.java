/*
 * Base of the timed sprite animations. A caller polls run() once per frame, and nothing happens
 * until the media clock reaches startTime + startOffset. At that point reActivate() places the
 * sprite, clears the pass count and, with IsOverReset, saves the property this animation changes,
 * and the subclass reset() then starts the first pass. Each later call counts recTime down, turns
 * back at the half of a reversing pass through reset_Dir(), and lets the subclass step() move the
 * property. Subclasses turn the pass length into a speed and an acceleration in init().
 */
package com.peldanex;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleVector;
import com.game.rpg90.MusicTap;
import com.game.rpg90.MyCanvas;
import com.game.rpg90.Tools;

abstract  public  class Anim
{
	/**
	 * Milliseconds left in the current pass. Subclass reset() sets it to duration plus the
	 * carried-over buffer, and a value at or below zero ends the pass.
	 */
	public long recTime;
	public static final int T_MOVE = 1,T_SCALE =2,T_ROTATE=3,T_ALPHA=4,T_COLOR=5,T_Frame=6;
	public static final int StartType_TIME = 1,StartType_ChuPengID = 2,StartType_JieDuan_ChuFa=3,StartType_GameTiaoJian=4,StartType_JieDuan_ZiDongJiHuo=5;
	public static final int repeatType_DanCheng = 1,repeatType_FanXiang=2;
	public static final int AccType_YunSu = 1,AccType_YunJiaSu=2,Acctype_YunJianSu=3;
	public static final int posType_none = -1,posType_point=1,posType_Rect=2,posType_WindowsCentre=10,posType_WindowsDown=11,posType_GuiDaoTop=12;
	
	/**
	 * Counts the passes started since reActivate() set it to zero. run() ends the animation once
	 * it goes past repeat.
	 */
	int startType,recRepeatNum;
	public int startTime=0;
	/**
	 * Its absolute value is how long run() still returns true, with IsDelay set, after the
	 * animation has ended.
	 */
	public int Delay_removed=0;
	public float[]startData;
	public int Type;
	public int startOffset;
	public int duration;
	int repeat;
	int repeatType;
	/**
	 * -1 means no end time. Any other value ends the animation once the clock reaches it, whatever
	 * the pass count.
	 */
	int endTime;
	int AccType;
	public int remainingDelay=0;
	
	public int Dir=0;
	
	public int ID=0;
	
	protected boolean IsDelay=true;
	
	int posType;
	float[] posData;		
	int mFrameIndex;
	float mRotate,mAlpha;
	float mColor[];
	
	AngleVector mVector;
	
	boolean IsOverReset;
	
	public AngleRotatingSprite sprite;
	
	protected  boolean activated;
	/*
	 * returns false once the animation has finished
	 * */
	public   boolean run()	
	{
		if(startTime + startOffset <= MyCanvas.curMediaTime)
		{
			if(!activated)
			{
				activated=true;
				remainingDelay = Math.abs(Delay_removed);
				IsDelay=false;
				reActivate();
				// The time already past the start is taken off the first pass.
				reset(startTime+startOffset-MyCanvas.curMediaTime);
			}
			
			// && binds tighter than ||, so this reads as (end time set and reached) or (more
			// passes than repeat). Example with repeat 1: activation makes recRepeatNum 1, the end
			// of that pass makes it 2, and 2 > 1 ends the animation here.
			if(endTime <= MyCanvas.curMediaTime&& endTime != -1 || recRepeatNum>repeat)
			{	
				// The linger time counts down only after the end is reached, and while it stays
				// positive the caller keeps the animation.
				remainingDelay-= MyCanvas.step*1000;
				
				if(remainingDelay>0)
				{
					IsDelay = true;
					return true;
				}
				
				if(this.startType == StartType_ChuPengID )
				{
					IsDelay = false;
				}
				
				remainingDelay = Math.abs(Delay_removed);
				
				if(activated)
				{
					activated=false;
				}
					
				// Writes back the values saved in reActivate(), for the one property that this
				// Type changes.
				if(IsOverReset)
				{
					if(this.Type == T_MOVE)
						sprite.mPosition=mVector;
					else if(this.Type==T_ALPHA)
						sprite.mAlpha=mAlpha;
					else if(this.Type==T_COLOR)
					{
						sprite.mRed=mColor[0];
						sprite.mBlue=mColor[1];
						sprite.mGreen=mColor[2];
					}
					else if(this.Type==T_Frame)
						sprite.setFrame(mFrameIndex);
					else if(this.Type==T_ROTATE)
						sprite.mRotation=mRotate;
					else if(this.Type == T_SCALE)
						sprite.mScale=mVector;
				}
				
				return false;
				
			}			
				
			recTime -= MyCanvas.step*1000;
				
			// An overshoot below zero goes into reset() as a negative buffer. The next pass is
			// then shortened by the same amount, so the timing does not drift.
			if(recTime<=0)
			{
				reset(recTime);
			}
			else if(recTime <=duration/2)
			{   	  
				// At the midpoint a reversing pass turns back. Dir becomes 1 here and reset()
				// clears it, so this happens once per pass.
				resetDir();
			}
			step();		
		}
		return true;
	}
	
	public void resetDir()
	{
		if(this.Dir == 0&&repeatType==repeatType_FanXiang)
			 reset_Dir();
	}
	
	protected abstract void step();
	
	public abstract void init(long bufferTime);
	
    public Anim(AngleRotatingSprite sp,int tp)
    {
    	Type = tp ;
    	
    	startType = StartType_TIME;
    	startTime = 0;
    	startOffset=0;
    	
    	
    	// The default pass length is Integer.MAX_VALUE milliseconds, and its half is the turning
    	// point for reversing passes.
    	duration =Integer.MAX_VALUE;
    	repeat = 1;
    	repeatType=repeatType_DanCheng;
    	
    	endTime = -1;
    	AccType = AccType_YunSu;
    	
    	posType=posType_none;
    	posData=null;
    	
    	IsOverReset=false;
    	
    	sprite=sp;
    	Dir = 0;
    	
    	activated=false;
    	
    	Delay_removed=0;
    	
    	IsDelay=false;

    }
    protected abstract void reset_Dir();
    
    //return is is over repeat
	public boolean reset(long BufferTime)	
	{
		if(recRepeatNum>=repeat)
		{
			recRepeatNum++;


			return true;
		}
		
		recRepeatNum++;
		return false;
	}
	
	/**
	 * Places the sprite by posType before the first pass. For posType_Rect, X comes from
	 * Tools.GetRandom over posData[0] and posData[1], and Y over posData[2] and posData[3].
	 */
	protected void reActivate()
	{
		if(posType == posType_point)
		{
			sprite.mPosition.mX=posData[0];
			sprite.mPosition.mY=posData[1];
		}
		else if(posType == posType_Rect)
		{
			sprite.mPosition.mX=Tools.GetRandom(posData[0],posData[1]);
			sprite.mPosition.mY=Tools.GetRandom(posData[2],posData[3]);
		}
		else if(posType == posType_WindowsCentre)
		{
			// Centres the layout: with SW 480 and roWidth 80, x is (480-80)/2 = 200.
			sprite.mPosition.mX=(float)((MusicTap.SW-sprite.roLayout.roWidth)/2);
			sprite.mPosition.mY=(float)((MusicTap.SH-sprite.roLayout.roHeight)/2);
		}
		else if(posType == posType_WindowsDown)
		{
			// When both values are zero, the sprite's bottom edge sits on the screen's bottom.
			// Otherwise posData[1] is taken relative to the screen's bottom edge.
			if(posData[0]==0&&posData[1]==0){
			sprite.mPosition.mX=posData[0];
			sprite.mPosition.mY=(float)(MusicTap.SH-sprite.roLayout.roHeight);
			}else{
				sprite.mPosition.mX=posData[0];
				sprite.mPosition.mY=MusicTap.SH+posData[1];
			}
		}else if(posType == posType_GuiDaoTop){
			sprite.mPosition.mX=posData[0]+MyCanvas.PointXY.mX;
			sprite.mPosition.mY=posData[1]+MyCanvas.PointXY.mY;
		 
		}
		
		recRepeatNum =0;
        if(IsOverReset)
        {
	        if(this.Type == T_MOVE)
			{
				mVector=sprite.mPosition;
			}else if(this.Type == T_SCALE)
			{
				mVector=sprite.mScale;
			}
			else if(this.Type == T_ROTATE)
			{
				mRotate=sprite.mRotation;
			}
			else if(this.Type == T_Frame)
			{
				mFrameIndex=sprite.roFrame;
			}
			else if(this.Type == T_COLOR)
			{
				// Saved in red, blue, green order, the same order run() reads back.
				mColor=new float[]{sprite.mRed,sprite.mBlue,sprite.mGreen};
			}
			else if(this.Type == T_ALPHA)
			{
				mAlpha=sprite.mAlpha;
			}
        }
	}
	
	
}
