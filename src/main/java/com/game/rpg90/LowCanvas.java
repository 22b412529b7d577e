/*
 * Handles touches one pointer at a time: a press in the upper half of the screen pauses the game
 * and asks the activity's handler to show the pause dialog, while a press in the lower half marks
 * one of three equal-width lanes as pressed and clicked. Any lift clears all three lanes.
 */
package com.game.rpg90;

import android.view.MotionEvent;

public class LowCanvas extends MyCanvas
{

	public LowCanvas(MusicTap mact)
	{
		super(mact);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		touchX = (int) event.getX();
		touchY = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!isPause)
			{
				if (touchY < MusicTap.SH / 2)
				{
					Pause();
					MTactivity.mHL.sendEmptyMessage(20);
					return false;
				}
				if (touchX < MusicTap.SW / 3)
				{
					// 轨道1
					isPressed[0] = 1;
					isClicked[0] = 1;
				}
				else if (touchX < MusicTap.SW * 2 / 3)
				{
					// 轨道2
					isPressed[1] = 1;
					isClicked[1] = 1;

				}

				else
				{
					// 轨道3
					isPressed[2] = 1;
					isClicked[2] = 1;
				}

			}
			else
			{
				if (!isPlaying)
				{
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isPause)
			{

				isPressed[0] = -1;
				isPressed[1] = -1;
				isPressed[2] = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPause)
			{

			}
			break;
		}
		return true;

	}
}
