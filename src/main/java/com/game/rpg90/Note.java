/*
 * Drives one note sprite of a rhythm game, moving it along track trackID from MyCanvas.pointS
 * (progress 1) to MyCanvas.pointO (progress 0) as the song clock approaches MediaTime, and judging
 * clicks against timing windows. Step is called once per frame: it places the note through genPos,
 * reads MyCanvas.isClicked and isPressed for the track, updates scale and alpha, and returns a
 * result code. For other == 1 a held note stretches linkSprite from the head to endPosition, and
 * draw paints that link before the head. MyCanvas statics hold the clock and input, and result and
 * tempType2 are statics shared by every Note.
 */
package com.game.rpg90;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleSpriteLayout;
import com.game.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

public class Note extends AngleRotatingSprite{
	
	int MediaTime;
	int effID;
	int endMediaTime;
	int startMediaTime;
	int type;
	int trackID; 
	int other;
	/**
	 * Remaining time over preTime: 1 at pointS, 0 at pointO, negative once MediaTime has passed.
	 */
	float progress;
	float endprogress;
	float scale;
	/**
	 * Held notes only: set to 1 once a click lands in a judge window, which enables the hold
	 * checks and stops the late miss.
	 */
	int state;
	/**
	 * factTime and ghostTTS keep the last values from a non-final time segment and seed the
	 * braking curve of the final segment.
	 */
	private int factTime;
	private int ghostTTS;
	
	private float acceleration = 0;

	AngleRotatingSprite linkSprite;
	int count=0;
	
	AngleVector endPosition=new AngleVector();
	
	public Note(AngleSpriteLayout spriteLayout) {
		super(spriteLayout);
	}
	
	@Override
	public void draw(GL10 gl) {
		// other is 0 for a note judged on one click, 1 for a held note with a link sprite, and -1
		// after a miss or early release.
		if (other == 0 || other == -1) {
			super.draw(gl);
		} else if (other == 1) {
			if(linkSprite!=null){
				linkSprite.draw(gl);
			}
			super.draw(gl);
		}
	}
	
	static float tempType2;
	private boolean extraIsOn;
	/**
	 * @return 0:miss 1:Perfect 2:Good 3:Bad 4:beyond 10:无输出 -1:删除
	 */
	static int result=0;
	public int Step(){

		result=0;
		
		// Type 1 notes follow timeSegment speeds inside the last 6/7 of preTime; with preTime 1400
		// that window is the final 1200 ms before MediaTime.
		if (type == 1) {		
			if (MediaTime - MyCanvas.curMediaTime <= MyCanvas.preTime * 6 / 7
					&& MediaTime > MyCanvas.curMediaTime) {
				if (!extraIsOn) {
					extraIsOn = true;
					startMediaTime = MyCanvas.curMediaTime;
				}
			}else {
				if (extraIsOn) {
					extraIsOn = false;
				}
			}

			if (extraIsOn) {			
				// Fraction of the window already elapsed, 0 to 1, matched against each segment's
				// [column 0, column 1) range.
				tempType2 = (MyCanvas.curMediaTime - startMediaTime)
						/ ((float) (MediaTime - startMediaTime));
				for (int i = 0; i < MyCanvas.timeSegment.length; i++) {
					if (tempType2 >= MyCanvas.timeSegment[i][0]
							&& tempType2 < MyCanvas.timeSegment[i][1]) {
						if (i == MyCanvas.timeSegment.length - 1) {
							if(acceleration==0){
								// Chosen so ghostTTS - a*t*t/2 reaches 0 at t = factTime, landing
								// on pointO at MediaTime: ghostTTS 300 and factTime 200 give a =
								// 0.015, so at t = 100 the distance is 225.
								acceleration = (2 * ghostTTS / (float) (factTime*factTime));
							}
							
							tempType2 = factTime - MediaTime
									+ MyCanvas.curMediaTime;
							this.genPos(ghostTTS
									- (int) (acceleration*tempType2*tempType2/2));
							break;
						}

						// Virtual clock running at the segment's column 2 speed; ghostTTS is the
						// remaining distance measured on that clock.
						tempType2 = startMediaTime
								+ (MyCanvas.curMediaTime - startMediaTime)
								* MyCanvas.timeSegment[i][2];
						
						factTime = MediaTime - MyCanvas.curMediaTime;

						ghostTTS = MediaTime - (int) tempType2;

						this.genPos(ghostTTS);		

						break;
					}
				}
			} else {
				this.genPos(MediaTime - MyCanvas.curMediaTime);
			}		
		} else {
			this.genPos(MediaTime - MyCanvas.curMediaTime);
		}
		
		if (other == 0) {
			// Windows around MediaTime: within 50 ms gives 1, up to 100 early or 130 late gives 2,
			// up to 150 early or 210 late gives 3; a click 120 ms late returns 2, and one more
			// than 150 ms early is ignored.
			if (MyCanvas.curMediaTime >= MediaTime + 210) {
				miss();
				return 4;
			}

			if (MyCanvas.isClicked[trackID] >= 0) {
				if (MyCanvas.curMediaTime > MediaTime - 50
						&& MyCanvas.curMediaTime < MediaTime + 50) {
					return 1;
				} else if ((MyCanvas.curMediaTime <= MediaTime - 50 && MyCanvas.curMediaTime > MediaTime - 100)
						|| (MyCanvas.curMediaTime >= MediaTime + 50 && MyCanvas.curMediaTime < MediaTime + 130)) {						
					return 2;
				} else if ((MyCanvas.curMediaTime <= MediaTime - 100 && MyCanvas.curMediaTime > MediaTime - 150)
						|| (MyCanvas.curMediaTime >= MediaTime + 130 && MyCanvas.curMediaTime < MediaTime + 210)) {
					return 3;					
				}
			}
		} else if (other == 1) {
			// Only an unstarted held note can time out; once state is 1 the release checks decide
			// its end.
			if (state == 0 && MyCanvas.curMediaTime >= MediaTime + 210) {
				miss();
				return 4;
			}

			if (MyCanvas.isClicked[trackID] >= 0 ) {
				if (MyCanvas.curMediaTime > MediaTime - 50
						&& MyCanvas.curMediaTime < MediaTime + 50) {
					linkSprite.setFrame(1);
					state = 1;
					result=1;
				} else if ((MyCanvas.curMediaTime <= MediaTime - 50 && MyCanvas.curMediaTime > MediaTime - 100)
						|| (MyCanvas.curMediaTime >= MediaTime + 50 && MyCanvas.curMediaTime < MediaTime + 130)) {
					linkSprite.setFrame(1);
					state = 1;
					result=2;
				} else if ((MyCanvas.curMediaTime <= MediaTime - 100 && MyCanvas.curMediaTime > MediaTime - 150)
						|| (MyCanvas.curMediaTime >= MediaTime + 130 && MyCanvas.curMediaTime < MediaTime + 210)) {
					linkSprite.setFrame(1);
					state = 1;
					result=3;
				}
			}
			
			if (state == 1) {
				if (MyCanvas.isPressed[trackID] >= 0) {
					// While held before endMediaTime the link is restretched and 10 is returned on
					// frames without a fresh judgment; holding past the end returns -1.
					if (MyCanvas.curMediaTime <= endMediaTime) {
						if(linkSprite!=null){
							linkSprite.mPosition.mX=mPosition.mX;
							linkSprite.mPosition.mY=mPosition.mY;
							linkSprite.mScale.set(1, (mPosition.mY-endPosition.mY)/linkSprite.roLayout.roHeight);
						}
						return result!=0?result:10;
					} else {
						return -1;
					}
				} else {
					// Early release: outside theme 3 it counts as a miss with code 0, while theme
					// 3 only turns it into other -1; both restart MediaTime from now so the note
					// keeps moving from its current spot.
					if (MyCanvas.themeID != 3) {
						miss();
						MediaTime = MyCanvas.curMediaTime;
						return 0;
					} else {
						MediaTime = MyCanvas.curMediaTime;
						other = -1;
					}
				}
			}
		} else if (other == -1) {
			// Missed notes, and long notes released early, are removed once they pass SH.
			if (mPosition.mY > MusicTap.SH) {
				return -1;
			}
		}

		if (MyCanvas.trackZType == MyCanvas.track_chuizhi) {
			scale = 1;
		} else {
			// Perspective size: 0.2 at pointS, growing to 1 at pointO.
			scale = 0.2f + 0.8f * (1 - progress);
		}
		if (progress >= 0 && progress <= 0.1f) {
			// Pop near the judge point: +0.6 at progress 0, falling to 0 at 0.1 and at -0.15;
			// progress 0.05 or -0.075 both add 0.3.
			scale += (-60 * progress / 10 + 0.6f);
		} else if (progress < 0 && progress >= -0.15f) {
			scale += (60 * progress / 15 + 0.6f);
			if (MyCanvas.themeID == 3) {
				// Theme 3 fades the passed note out over that same span, and past it a finished
				// note is removed.
				mAlpha = 1 - (progress / -0.15f);
			}
		} else if(progress < -0.15f&& MyCanvas.themeID == 3){
			mAlpha = 0;		
			if(other == -1){
				return -1;
			}
		}
		mScale.set(scale, scale);

		// The link takes the head's horizontal scale and stretches vertically from head to tail.
		if (other == 1 && linkSprite != null) {
			linkSprite.mPosition.mX = mPosition.mX;
			linkSprite.mPosition.mY = mPosition.mY;
			linkSprite.mScale.set(scale, (mPosition.mY - endPosition.mY)
					/ linkSprite.roLayout.roHeight);
		}
		
		return result;
	}
	
	public void genPos(int dis){
		// Linear interpolation: dis 700 with preTime 1400 gives progress 0.5, halfway between
		// pointO and pointS.
		progress = dis / (float) MyCanvas.preTime;
		if (progress < 0) {
			// Theme 3 pins any passed head on pointO instead of letting it run past.
			if (MyCanvas.themeID == 3) {
				if (other == 0 || other == -1) {
					mPosition.mX = MyCanvas.pointO[trackID].mX;
					mPosition.mY = MyCanvas.pointO[trackID].mY;
				} else if (other == 1) {
					mPosition.mX = MyCanvas.pointO[trackID].mX;
					mPosition.mY = MyCanvas.pointO[trackID].mY;

					// Tail progress is clamped to 1, so the tail waits at pointS until
					// endMediaTime is within preTime.
					endprogress = (dis + endMediaTime - MediaTime)
							/ (float) MyCanvas.preTime;
					if (endprogress > 1) {
						endprogress = 1.0f;
					}

					endPosition.mX = MyCanvas.pointO[trackID].mX
							- (endprogress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
					endPosition.mY = MyCanvas.pointO[trackID].mY
							- (endprogress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));
				}
			} else {
				if (other == 0 || other == -1) {
					mPosition.mX = MyCanvas.pointO[trackID].mX
							- (progress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
					mPosition.mY = MyCanvas.pointO[trackID].mY
							- (progress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));
				} else if (other == 1) {
					// A held head stays on pointO while the tail keeps approaching.
					if (state == 1 && progress < 0) {
						progress = 0;
					}
					mPosition.mX = MyCanvas.pointO[trackID].mX
							- (progress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
					mPosition.mY = MyCanvas.pointO[trackID].mY
							- (progress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));

					endprogress = (dis + endMediaTime - MediaTime)
							/ (float) MyCanvas.preTime;
					if (endprogress > 1) {
						endprogress = 1.0f;
					}

					endPosition.mX = MyCanvas.pointO[trackID].mX
							- (endprogress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
					endPosition.mY = MyCanvas.pointO[trackID].mY
							- (endprogress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));
				}
			}
		} else {
			if (other == 0 || other == -1) {
				mPosition.mX = MyCanvas.pointO[trackID].mX
						- (progress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
				mPosition.mY = MyCanvas.pointO[trackID].mY
						- (progress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));
			} else if (other == 1) {
				if (state == 1 && progress < 0) {
					progress = 0;
				}
				mPosition.mX = MyCanvas.pointO[trackID].mX
						- (progress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
				mPosition.mY = MyCanvas.pointO[trackID].mY
						- (progress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));

				endprogress = (dis + endMediaTime - MediaTime)
						/ (float) MyCanvas.preTime;
				if (endprogress > 1) {
					endprogress = 1.0f;
				}

				endPosition.mX = MyCanvas.pointO[trackID].mX
						- (endprogress * (MyCanvas.pointO[trackID].mX - MyCanvas.pointS[trackID].mX));
				endPosition.mY = MyCanvas.pointO[trackID].mY
						- (endprogress * (MyCanvas.pointO[trackID].mY - MyCanvas.pointS[trackID].mY));
			}
		}
	}
	
	private void miss(){
		// Marks the note finished and applies the same size rules as Step, leaving alpha as it is.
		other = -1;
		if (MyCanvas.trackZType == MyCanvas.track_chuizhi) {
			scale = 1;
		} else {
			scale = 0.2f + 0.8f * (1 - progress);
		}
		if (progress >= 0 && progress <= 0.1f) {
			scale += (-60 * progress / 10 + 0.6f);
		} else if (progress < 0 && progress >= -0.15f) {
			scale += (60 * progress / 15 + 0.6f);
		}
		mScale.set(scale, scale);
	}
}
