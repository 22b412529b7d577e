package com.game.rpg90;

import android.view.MotionEvent;

public class HightCanvas extends MyCanvas
{

	public HightCanvas(MusicTap mact)
	{
		super(mact);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isPause)
		{
			// Touches with more than three pointers are ignored, one per lane at most; a lift
			// still releases its lane.
			if (event.getPointerCount() > 3 && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP)
			{
				return false;
			}
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// 比赛阶段
				// 确认点击的是哪个屏幕
				TouchIndex = event.getActionIndex();
				touchX = (int) event.getX(TouchIndex);
				touchY = event.getY(TouchIndex);
				// A lane keeps the pointer's id, which stays the same while other fingers lift.
				TouchIndex = event.getPointerId(TouchIndex);
				// A touch in the upper half pauses the game and opens the pause dialog (message
				// 20) instead of hitting a lane.
				if (touchY < MusicTap.SH / 2)
				{
					Pause();
					MTactivity.mHL.sendEmptyMessage(20);
					return false;
				}
				// The lanes are equal thirds of the width. For example, SW=480 splits at 160 and
				// 320.
				if (touchX < MusicTap.SW / 3)
				{
					// 轨道1
					isPressed[0] = TouchIndex;
					isClicked[0] = TouchIndex;
				}
				else if (touchX < MusicTap.SW * 2 / 3)
				{
					// 轨道2
					isPressed[1] = TouchIndex;
					isClicked[1] = TouchIndex;

				}

				else
				{
					// 轨道3
					isPressed[2] = TouchIndex;
					isClicked[2] = TouchIndex;
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// 手指离开
				TouchIndex = event.getPointerId(event.getActionIndex());
				// Only the first lane whose stored pointer id matches the lifted pointer is
				// released.
				if (isPressed[0] == TouchIndex)
				{
					isPressed[0] = -1;
				}
				else if (isPressed[1] == TouchIndex)
				{
					isPressed[1] = -1;
				}
				else if (isPressed[2] == TouchIndex)
				{
					isPressed[2] = -1;
				}
				break;
			}
		}
		else
		{
			touchX = (int) event.getX();
			touchY = event.getY();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (isPause && !isPlaying)
				{
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isPause)
				{

				}
				break;
			}
		}
		return true;
	}
}
