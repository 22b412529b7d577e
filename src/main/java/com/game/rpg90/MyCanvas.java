/*
 * Runs one song of a three-track tap game on an AngleUI screen. step() keeps a millisecond song
 * clock (curMediaTime) from wall time, moves notes from the notes array into aliveNoteV ahead of
 * their time, and turns each note's Step() code into score, combo, hit-rate and multiplier
 * changes; draw() renders the theme, effects and HUD. step() runs through loading (isLoading
 * builds Sound, theme and sprites, then Init), a three-second countdown started by Play(), a wait
 * for the player to catch up after gameGo(), and the running state until TotalTime, when message
 * 30 goes to the activity handler. Many counters are static, so every instance shares them.
 */
package com.game.rpg90;

import android.util.Log;

import com.peldanex.Effect;
import com.peldanex.Hash;
import com.peldanex.ReadEffectTxt;
import com.dorverel.music_en.R;
import com.dorverel.music_en.SoundClass;
import com.dorverel.music_en.Zhen;
import com.game.angle.AngleSprite;
import com.game.angle.AngleSpriteLayout;
import com.game.angle.AngleUI;
import com.game.angle.AngleVector;
import com.ui.SPTools;
import com.ui.SPprojectMessage;

import java.io.File;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class MyCanvas extends AngleUI {

	// 阶段倍数
	public static final int jd_1x = 1, jd_2x = 2, jd_4x = 4, jd_8x = 8, jd_16x = 16;
	// 轨道颜色类型
	public static final int track_danSe = 1, track_duoSe = 2;
	// 轨道形状类型
	public static final int track_chuizhi = 1, track_qingxie = 2;

	public static AngleVector PointXY;
	public static AngleVector[] pointO, pointS;
	/**
	 * Seconds elapsed between the two most recent running frames, recomputed in step().
	 */
	public static float step;
	/**
	 * Picks the note frame sets in noteLoop and setStage; the initial 0 matches neither constant,
	 * so no frame is set.
	 */
	public static int trackColorType = 0;
	public static int trackZType = 0;
	public static int jieduan = jd_1x;

	/**
	 * HUD counters; their zhi field holds the current value and is read back for every increment.
	 */
	static Number LianJiShu, Score, precision;
	/**
	 * Lead time in ms: a note enters aliveNoteV once its MediaTime minus curMediaTime drops below
	 * this.
	 */
	static int preTime;
	static int themeID;
	static float[][] timeSegment;
	/**
	 * Current multiplier, from 1 to 16; it scales every score change in step().
	 */
	static int XiShuOfScore = jd_1x;
	/**
	 * Per-track flags where -1 means none; a non -1 isClicked entry left at the end of a running
	 * frame is penalised like a miss.
	 */
	static int[] isPressed = { -1, -1, -1 };
	static int[] isClicked = { -1, -1, -1 };

	/**
	 * effID of the note hit on each track during this frame; zeroed after themeLayout.run() each
	 * running frame.
	 */
	public int[] QiuID = new int[3];
	/**
	 * Set to 1..4 by setStage for 2x..16x, and to 4 after 15 hits in a row on effID 3 notes;
	 * nothing here resets it.
	 */
	public int TiaoJianID = 0;

	final int EXIT = 1, DESTROY = 2, yuliu = 500;

	// 程序运行需要的变量
	AngleSprite sprite_ui, sprite_Count_Down, obj_acc, obj_beilevel, sprite_progressBall;
	/**
	 * Reusable effect pools: spritePro holds 4 and spriteText 10, cycled by proIndex and
	 * textIndex.
	 */
	ClickEffect[] spriteClickEffect, spritePro, spriteText;
	int textIndex, proIndex;
	public Effect NumCheng;
	Vector<Effect> effectV;
	SoundClass Sound;

	/**
	 * reCount numbers the next hit-rate checkpoint; t_OkCount and t_NotCount count hits and misses
	 * since the last one.
	 */
	public int reCount = 0, t_MZ = 0, t_OkCount = 0, t_NotCount = 0;

	Zhen zhenDong;
	public static int curMediaTime;
	int saveMediaTime, vSizeOfCanvas;
	float TotalLength;
	boolean isLoading = false;
	/**
	 * Starts true, so step() begins in the loading and countdown branches rather than the running
	 * one.
	 */
	boolean isPause = true;// 是否暂停
	boolean isPlaying = false;
	boolean isCountDown;
	long RecCountDownTime;
	long curTime, startTime;
	int playerTime;
	int action;
	int GuiDaoType;
	int TouchIndex;
	int touchX;
	float touchY;
	int tempInt;
	Note tempNOfCanvas;
	int curNote_16;
	/**
	 * Whole-song totals behind the precision percentage; zuidalianjieshu keeps the best combo and
	 * is updated whenever the combo resets and at song end.
	 */
	int okCount, notOkCount;
	int zuidalianjieshu;

	int curNoteIndex, TotalTime;
	MusicTap MTactivity;
	Vector<Note> aliveNoteV;
	Note[] notes;
	ThemeLayout themeLayout;

	/**
	 * True until the first draw() call, which only loads textures and renders nothing.
	 */
	boolean IsLoadTexture;

	public MyCanvas(MusicTap mt) {
		super(mt);
		this.MTactivity = mt;
		IsLoadTexture = true;
	}

	// 释放资源
	public void release() {
		timeSegment = null;
		Sound.Release();
	}

	/**
	 * Nulling themeLayout here makes the next load in step() rebuild the theme and UI through
	 * InitTheme and InitMoRen instead of calling reset().
	 */
	public void clear() {
		pointO = null;
		pointS = null;
		obj_acc = null;
		obj_beilevel = null;
		sprite_ui = null;
		sprite_progressBall = null;
		PointXY = null;

		// 释放effectV、spriteClickEffect、spritePro、spriteText数组中的对象
		if (effectV != null) {
			effectV.clear();
			effectV = null;
		}
		if (spriteClickEffect != null) {
			for (int i = 0; i < spriteClickEffect.length; i++) {
				spriteClickEffect[i].clear();
				spriteClickEffect[i] = null;
			}
			spriteClickEffect = null;
		}
		if (spritePro != null) {
			for (int i = 0; i < spritePro.length; i++) {
				spritePro[i].clear();
				spritePro[i] = null;
			}
			spritePro = null;
		}
		if (spriteText != null) {
			for (int i = 0; i < spriteText.length; i++) {
				spriteText[i].clear();
				spriteText[i] = null;
			}
			spriteText = null;
		}

		precision = null;
		LianJiShu = null;
		Score = null;

		if (Sound != null) {// 释放音乐数据
			Sound.Release();
			Sound = null;
		}

		zhenDong = null;

		if (aliveNoteV != null) {// 释放aliveNoteV
			aliveNoteV.clear();
			aliveNoteV = null;
		}

		if (notes != null) {// 释放notes
			notes = null;
		}

		if (themeLayout != null) {// 释放themeLayout
			themeLayout.clear();
			themeLayout = null;
		}

	}

	/**
	 * Reads a bitmap name and an int array from the Hash: data[0..1] and data[2..7] go to the
	 * layout constructor, data[8..9] set the pivot. parentPath is joined by plain string
	 * concatenation, so it must end with a separator.
	 */
	AngleSpriteLayout getAngleSpriteLayout(Hash hs, int at,
			String parentPath) {
		String bitmapPath = hs.readString(R.string.hd_bitmapname);
		int[] data = hs.readInt1Array(R.string.hd_bitmapdata);
		if (parentPath != null) {
			bitmapPath = parentPath + bitmapPath;
		}
		AngleSpriteLayout angleSpriteLayout = new AngleSpriteLayout(
				MTactivity.mGLSurfaceView, data[0], data[1], bitmapPath, at, data[2],
				data[3], data[4], data[5], data[6], data[7]);
		angleSpriteLayout.setPivot(data[8], data[9]);
		return angleSpriteLayout;
	}

	/**
	 * Builds the HUD sprites from regions of ui.png and ui2.png, then fills the spritePro and
	 * spriteText pools from pro.txt and text.txt.
	 */
	public void InitMoRen() {
		ReadEffectTxt effectTxt;
		Hash hash;
		AngleSpriteLayout layout;
		int at = 1;
		String bmpPath = "ui/ui/ui.png";
		AngleSpriteLayout tempLayout;
		tempLayout = new AngleSpriteLayout(mActivity.mGLSurfaceView, 92, 46, bmpPath, 1, 0, 144, 92, 46, 4, 4);
		tempLayout.setPivot(92, 23);
		obj_acc = new AngleSprite(320,80, tempLayout);

		tempLayout = new AngleSpriteLayout(
				mActivity.mGLSurfaceView, MusicTap.SW, 58, bmpPath, 1, 0, 0, MusicTap.SW, 64);
		tempLayout.setPivot(0, 0);
		sprite_ui = new AngleSprite(tempLayout);

		tempLayout = new AngleSpriteLayout(
				mActivity.mGLSurfaceView, 12, 13, bmpPath, 1, 325, 2, 12, 13);
		sprite_progressBall = new AngleSprite(tempLayout);
		sprite_progressBall.mPosition.mY = 40;

		tempLayout = new AngleSpriteLayout(mActivity.mGLSurfaceView, 92, 54,bmpPath, 1, 0, 90, 92, 54, 5, 5);
		tempLayout.setPivot(2, 27);
		obj_beilevel = new AngleSprite(0,82, tempLayout);

		tempLayout = new AngleSpriteLayout(mActivity.mGLSurfaceView, 16, 26, bmpPath, 1, 0, 64, 16, 26, 11, 11);
		tempLayout.setPivot(0, 0);
		// Score is placed at mid-screen; LianJiShu and precision below share one digit layout at
		// the left and right edges.
		Score = new Number(MusicTap.SW/2, 5, tempLayout);// 得分
		
		tempLayout = new AngleSpriteLayout(mActivity.mGLSurfaceView, 14, 18, bmpPath, 1, 0, 204, 14, 18, 11, 11);
		tempLayout.setPivot(0, 0);
		LianJiShu = new Number(30, 5, tempLayout);// 连击
		precision = new Number(MusicTap.SW-30, 5, tempLayout);// 命中率

		tempLayout = new AngleSpriteLayout(mActivity.mGLSurfaceView, 64, 64,"ui/ui/ui2.png", 1, 0, 0, 64, 64, 4, 4);
		tempLayout.setPivot(26, 26);
    	sprite_Count_Down = new AngleSprite(MusicTap.SW/2,MusicTap.SH/2, tempLayout);// 倒计时

		// 创建效果
		effectV = new Vector<Effect>(20);
		effectTxt = new ReadEffectTxt(MTactivity);
		effectTxt.clear();

		// 进度条效果
		spritePro = new ClickEffect[4];
		effectTxt.loadAssets("ui/ui/pro.txt");
		hash = effectTxt.getChild(R.string.ha_head);
		layout = getAngleSpriteLayout(hash, at, null);
		int[] data = hash.readInt1Array(R.string.re_jieduan);
		for (int i = 0; i < spritePro.length; i++) {
			spritePro[i] = new ClickEffect(layout, data, 3);
			// Adds getSize()-1 anim entries, indices 0 to getSize()-2; for example, a size of 5
			// adds anims 0..3. Every pool element shares the same layout.
			for (int k = 0; k < effectTxt.getSize() - 1; k++) {
				spritePro[i].addAnim(effectTxt.getChild(R.string.ha_anim, k), k);
			}
		}
		effectTxt.clear();

		// 文字效果
		spriteText = new ClickEffect[10];
		effectTxt.loadAssets("ui/ui/text.txt");
		hash = effectTxt.getChild(R.string.ha_head);
		layout = getAngleSpriteLayout(hash, at, null);
		data = hash.readInt1Array(R.string.re_jieduan);
		for (int i = 0; i < spriteText.length; i++) {
			spriteText[i] = new ClickEffect(layout, data, 2);
			for (int k = 0; k < effectTxt.getSize() - 1; k++) {
				spriteText[i].addAnim(effectTxt.getChild(R.string.ha_anim, k), k);
			}
		}
		effectTxt.clear();

		System.gc();
	}

	/**
	 * musicType is not used; the theme only receives this canvas.
	 */
	public void InitTheme(int musicType) {
		themeLayout = new ThemeLayout(this);
	}

	public void setNoteV(Note[] ns) {
		if (ns != null && notes != null) {
			notes = null;
		}
		notes = ns;
	}

	/**
	 * Resets per-song state. It needs Sound to exist already (LoadMusic calls Sound.setMusic) and
	 * the Number counters from InitMoRen, which is why the loading branch of step() creates them
	 * first.
	 */
	public void Init(int TYPE) {// 初始化属性、变量的值
		themeID = MTactivity.SPMM.musicType;

		jieduan = jd_1x;

		for (int i = 0; i < spriteClickEffect.length; i++) {
			isPressed[i] = -1;
			isClicked[i] = -1;
		}
		if (aliveNoteV == null) {
			aliveNoteV = new Vector<Note>(20);
		} else {
			aliveNoteV.removeAllElements();
		}
		// Both clocks start at 500 ms, the same offset the progress-bar formula in draw()
		// subtracts.
		saveMediaTime = 500;
		curMediaTime = 500;
		curNoteIndex = 0;

		if (zhenDong == null) {
			zhenDong = new Zhen(mActivity, Zhen.GAME);
		}

		if (timeSegment == null) {
			timeSegment = new float[][] { { 0, 0.5f, 0.4f }, { 0.5f, 1f, 10f } };
		}

		LoadMusic(MTactivity.SPMM);

		zuidalianjieshu = 0;
		notOkCount = 0;
		okCount = 0;

		LianJiShu.setNum(0);// 连击数
		Score.setNum(0);// 清空总分
		precision.setNum(0);

		XiShuOfScore = jd_1x;

		QiuID = new int[3];

		// Starting at 1 puts the first checkpoint at one tenth of the song, or at 6000 ms for
		// songs longer than 60 s.
		reCount = 1;
		t_OkCount = 0;
		t_NotCount = 0;

		isCountDown = false;

		System.gc();

		if (obj_beilevel != null) {
			obj_beilevel.setFrame(0);
		}
		if (obj_acc != null) {
			obj_acc.setFrame(0);
		}

		jieduan = jd_1x;
	}

	/**
	 * TYPE 1 passes songPath straight through; TYPE 2 tries songPath, then ParentPath plus the
	 * song name. If both are missing it only logs, so TotalTime and preTime keep their previous
	 * values.
	 */
	public void LoadMusic(SPprojectMessage spmm) {
		if (spmm.TYPE == 1) {
			setMusic(spmm.songPath, spmm.TYPE);
		} else if (spmm.TYPE == 2) {
			File file = new File(spmm.songPath);
			if (file.exists()) {
				setMusic(spmm.songPath, spmm.TYPE);
			} else {
				file = new File(spmm.ParentPath, spmm.getSongName());
				if (file.exists()) {
					setMusic(file.getPath(), spmm.TYPE);
				} else {
					Log.v("M", "error : 音乐不存在");
				}
			}
		}
	}

	/**
	 * speed runs from 4 at GameSpeed 0 to 11 at 100, and preTime reduces to vOffset*35/speed.
	 * Example: GameSpeed 50 gives speed 7.5; with TotalTime 120000, TotalLength is about 25714,
	 * and vOffset 300 gives preTime 1400 ms.
	 */
	public void setMusic(String path, int TYPE) {
		Sound.setMusic(mActivity, path, TYPE);
		TotalTime = Sound.player.getDuration();
		float speed = 4 + 7.0f * SPTools.GameSpeed / 100;
		TotalLength = TotalTime / 35.0f * speed;
		preTime = (int) (MTactivity.SPMM.vOffset * TotalTime / TotalLength);
	}

	/**
	 * Exactly one branch runs per frame: running (isPause false), catching up (isPlaying), or
	 * loading and countdown.
	 */
	@Override
	public void step() {
		if (!isPause) {
			curTime = System.currentTimeMillis();
			saveMediaTime = curMediaTime;
			curMediaTime = (int) (curTime - startTime);
			step = (curMediaTime - saveMediaTime) / 1000f;

			if (curMediaTime < TotalTime) {
				noteLoop();
				// Iterates backwards so that removeElementAt(i) does not skip the next note.
				for (int i = aliveNoteV.size()-1; i >= 0; i--) {
					tempNOfCanvas = aliveNoteV.elementAt(i);
					// Step() codes: 1, 2 and 3 are hits worth 100, 50 and 20 times the multiplier;
					// 4 is a miss; -1 only removes the note; 10 adds 1 times the multiplier.
					tempInt = tempNOfCanvas.Step();

					// 连续命中15个effID为3的音符则进入bonus
					if (tempInt != 0) {
						if (tempInt == 1 || tempInt == 2 || tempInt == 3) {
							if (tempNOfCanvas.effID == 3) {
								++curNote_16;
								if (curNote_16 >= 15) {
									TiaoJianID = 4;
									curNote_16 = 0;
								}
							} else {
								curNote_16 = 0;
							}
						} else if (tempInt == 4) {
							curNote_16 = 0;
						}
					}

					if (tempInt != 0) {
						if (tempInt == 1) {// 命中
							spriteClickEffect[tempNOfCanvas.trackID]
									.ActivateAnim(0, tempNOfCanvas.trackID);

							QiuID[tempNOfCanvas.trackID] = tempNOfCanvas.effID;
							isClicked[tempNOfCanvas.trackID] = -1;

							obj_acc.setFrame(3);
							Score.setNum(Score.zhi + XiShuOfScore * 100);
							okCount++;
							t_OkCount++;
							// Integer percentage whose denominator is at least 1, since okCount
							// was just incremented; 7 hits and 3 misses give 70.
							precision.setNum(okCount * 100
									/ (okCount + notOkCount));
							LianJiShu.setNum(LianJiShu.zhi + 1);
							// Notes with other == 1 stay in the list after a hit, so their later
							// Step() codes are still handled.
							if (tempNOfCanvas.other != 1) {
								aliveNoteV.removeElementAt(i);
							}

						} else if (tempInt == 2) {
							spriteClickEffect[tempNOfCanvas.trackID]
									.ActivateAnim(1, tempNOfCanvas.trackID);
							isClicked[tempNOfCanvas.trackID] = -1;
							obj_acc.setFrame(2);

							QiuID[tempNOfCanvas.trackID] = tempNOfCanvas.effID;
							Score.setNum(Score.zhi + XiShuOfScore * 50);
							okCount++;
							t_OkCount++;
							precision.setNum(okCount * 100
									/ (okCount + notOkCount));
							LianJiShu.setNum(LianJiShu.zhi + 1);
							if (tempNOfCanvas.other != 1) {
								aliveNoteV.removeElementAt(i);
							}

						} else if (tempInt == 3) {
							spriteClickEffect[tempNOfCanvas.trackID]
									.ActivateAnim(2, tempNOfCanvas.trackID);
							QiuID[tempNOfCanvas.trackID] = tempNOfCanvas.effID;
							isClicked[tempNOfCanvas.trackID] = -1;
							obj_acc.setFrame(1);
							Score.setNum(Score.zhi + XiShuOfScore * 20);
							okCount++;
							t_OkCount++;
							precision.setNum(okCount * 100
									/ (okCount + notOkCount));
							LianJiShu.setNum(LianJiShu.zhi + 1);
							if (tempNOfCanvas.other != 1) {
								aliveNoteV.removeElementAt(i);
							}

						} else if (tempInt == 4) {// miss
							// The multiplier drops to 1 before the penalty line runs, so a miss
							// always costs exactly 50 points.
							setStage(jd_1x);
							obj_acc.setFrame(0);
							addMiss(tempNOfCanvas.trackID);
							notOkCount++;
							t_NotCount++;
							precision.setNum(okCount * 100
									/ (okCount + notOkCount));

							if (zuidalianjieshu < LianJiShu.zhi) {
								zuidalianjieshu = LianJiShu.zhi;
							}
							LianJiShu.setNum(0);// 连击数
							Score.setNum(Score.zhi - XiShuOfScore * 50);
							zhenDong.playVibrate();

						} else if (tempInt == -1) {
							aliveNoteV.removeElementAt(i);
						} else if (tempInt == 10) {
							if (spriteClickEffect[tempNOfCanvas.trackID].AliveAnimList
									.size() == 0) {
								spriteClickEffect[tempNOfCanvas.trackID]
										.ActivateAnim(0, tempNOfCanvas.trackID);
							}
							Score.setNum(Score.zhi + XiShuOfScore * 1);
						}
					}
				}

				// 百分比
				if (TotalTime <= 60000) {
					if (curMediaTime >= (reCount / 10f) * TotalTime) { // 命中率
						if (t_OkCount + t_NotCount > 0) {
							t_MZ = t_OkCount * 100
									/ (t_OkCount + t_NotCount);
							if (t_MZ > 70) {
								setStage(XiShuOfScore * 2);
							} else {
								setStage(jd_1x);
							}
							t_OkCount = 0;
							t_NotCount = 0;
						}
						reCount++;
					}
				} else {
					if (curMediaTime >= reCount * 6000) { // 命中率
						if (t_OkCount + t_NotCount > 0) {
							t_MZ = t_OkCount * 100
									/ (t_OkCount + t_NotCount);
							if (t_MZ > 70) {
								setStage(XiShuOfScore * 2);
							} else {
								setStage(jd_1x);
							}
							t_OkCount = 0;
							t_NotCount = 0;
						}
						reCount++;
					}
				}

				for (int i = 0; i < spriteClickEffect.length; i++) {
					spriteClickEffect[i].run();
				}
				// Unlike a code-4 miss, this resets the combo and subtracts points but does not
				// change notOkCount or the hit rate.
				for (int i = 0; i < isClicked.length; i++) {
					if (isClicked[i] != -1) {// note miss
						isClicked[i] = -1;
						obj_acc.setFrame(0);
						if (zuidalianjieshu < LianJiShu.zhi) {
							zuidalianjieshu = LianJiShu.zhi;
						}
						setStage(jd_1x);
						LianJiShu.setNum(0);
						Score.setNum(Score.zhi - XiShuOfScore * 50);
					}
				}
				themeLayout.run();

				// Because QiuID is zeroed after themeLayout.run(), values written this frame are
				// visible only during that call.
				for (int i = QiuID.length - 1; i >= 0; i--) {
					QiuID[i] = 0;
				}
			} else {
				// On song end the clock is clamped to TotalTime and isPlaying is cleared, so the
				// next frames fall through to the idle branch.
				if (zuidalianjieshu < LianJiShu.zhi) {
					zuidalianjieshu = LianJiShu.zhi;
				}
				curMediaTime = TotalTime;
				isPause = true;
				isPlaying = false;
				MTactivity.mHL.sendEmptyMessage(30);
			}
		} else if (isPlaying) {
			// Waits until the player reaches the saved clock, then back-dates startTime to match
			// it. Example: playerTime 520 at wall time 10000 gives startTime 9480, so the next
			// curMediaTime continues from about 520.
			playerTime = Sound.player.getCurrentPosition();
			if (playerTime >= curMediaTime) {
				// 播放进度追上后开始计时
				startTime = System.currentTimeMillis() - playerTime;
				isPause = false;
			}
		}else {
			if(isLoading){
				// A new SoundClass is made on every load, after the last one's player is released.
				// The theme and UI sprites are built only on the first load and reset afterwards.
				if (Sound != null) {
					Sound.Release();
				}
				Sound = new SoundClass(mActivity);
				if (themeLayout == null) {
					InitTheme(MTactivity.SPMM.musicType);
					InitMoRen();
				}else{
					themeLayout.reset();
				}
				Init(MTactivity.SPMM.TYPE);
				themeLayout.run();
				// Sent once per load, after Init and the first theme run.
				MTactivity.mHL.sendEmptyMessage(-65441);
				
				isLoading = false;
			}
			if(isCountDown){
				// Shows frames 3, 2 and 1 for 0, 1 and 2 elapsed seconds, then starts play at 3 s.
				tempInt = (int) ((System.currentTimeMillis() - RecCountDownTime)/1000);
				if(tempInt < 3){
					sprite_Count_Down.setFrame(3-tempInt);
				}else{
					gameGo();
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if(!IsLoadTexture){
			themeLayout.draw(gl);
			// Effects with no live animation are dropped; the rest advance once per frame here,
			// not in step().
			for (int i = effectV.size()-1; i >= 0; i--) {
				if (effectV.elementAt(i).AliveAnimList.size() == 0) {
					effectV.removeElementAt(i);
				} else {
					effectV.elementAt(i).run();
				}
			}
			// Drawing from the end toward index 0 puts the newest effect, which is inserted at
			// index 0, on top.
			for (int i = effectV.size()-1; i >= 0; i--) {
				effectV.elementAt(i).draw(gl);
			}
			sprite_ui.draw(gl);
			obj_acc.draw(gl);
			// Maps the 500..TotalTime clock onto x 61..260 in integer arithmetic. Example:
			// TotalTime 100500 and curMediaTime 50500 give 50000*199/100000 + 61 = 160.
			sprite_progressBall.mPosition.mX = ((curMediaTime - 500) * 199)
					/ (TotalTime - 500) + 61;
			sprite_progressBall.draw(gl);
			obj_beilevel.draw(gl);

			LianJiShu.Draw(gl);
			
			Score.Draw(gl);
			precision.Draw(gl);
			if(isCountDown){
				sprite_Count_Down.draw(gl);
			}
		}else{
			MTactivity.mGLSurfaceView.mTextureEngine.loadTextures(gl);
			IsLoadTexture = false;
		}
		
	}

	@Override
	public void onDeactivate() {
		// The sound player is released before the base class deactivates.
		action = DESTROY;
		release();
		super.onDeactivate();
	}

	public void Exit() {
		action = EXIT;
	}
	
	/**
	 * The countdown runs only while isPause is true and isPlaying is false, the state left after
	 * loading or Pause().
	 */
	public void Play(){
		isCountDown = true;
		RecCountDownTime = System.currentTimeMillis();
		System.gc();
	}
	public void gameGo(){
		isCountDown = false;
		isPlaying = true;
		// isPlaying makes step() wait for the player position before the clock resumes.
		Sound.playMusic();
	}

	/**
	 * The clock stops at its current curMediaTime; a later gameGo resumes once the player reaches
	 * that time again.
	 */
	public void Pause() {
		isPlaying = false;
		isPause = true;
		isCountDown = false;
		Sound.pauseMusic();
	}

	/**
	 * Adds at most one note per frame, at the front of aliveNoteV. In the 16x stage, type 0 notes
	 * use frame 1 in single-colour mode or trackID+3 in multi-colour mode; effID 3 and type 1
	 * notes use frame 2 or 6 in every stage.
	 */
	private void noteLoop() {
		if (curNoteIndex < notes.length
				&& notes[curNoteIndex].MediaTime - curMediaTime < preTime) {
			aliveNoteV.insertElementAt(notes[curNoteIndex], 0);

			if (notes[curNoteIndex].type == 0) {
				if (jieduan == jd_16x) {// 16倍阶段

					if (trackColorType == track_danSe) {// 锁的模式是单色
						if (notes[curNoteIndex].effID == 3) {// 如果是长条触碰，则换为滑条单色触碰
							notes[curNoteIndex].setFrame(2);
						} else {
							notes[curNoteIndex].setFrame(1);// 变成单色
						}
					} else if (trackColorType == track_duoSe) {// 锁的模式是多色
						if (notes[curNoteIndex].effID == 3) {// 换为滑条多色触碰
							notes[curNoteIndex].setFrame(6);
						} else {
							notes[curNoteIndex]
									.setFrame(notes[curNoteIndex].trackID + 3);// 多色模式，依次为第3,4,5帧
						}
					}
				} else {
					if (trackColorType == track_danSe) {// 锁的模式是单色
						if (notes[curNoteIndex].effID == 3) {// 如果是长条触碰，则换为滑条单色触碰
							notes[curNoteIndex].setFrame(2);
						} else {
							notes[curNoteIndex].setFrame(0);// 单色模式，帧为第0帧
						}

					} else if (trackColorType == track_duoSe) {// 多色模式
						if (notes[curNoteIndex].effID == 3) {// 换为滑条多色触碰
							notes[curNoteIndex].setFrame(6);
						} else {
							notes[curNoteIndex]
									.setFrame(notes[curNoteIndex].trackID);
						}
					}
				}
			} else if (notes[curNoteIndex].type == 1) {
				if (trackColorType == track_danSe) {// 锁的模式是单色，长锁帧为第2帧
					notes[curNoteIndex].setFrame(2);
				} else if (trackColorType == track_duoSe) {// 锁的模式是多色，长锁帧为第6帧
					notes[curNoteIndex].setFrame(6);
				}
			}

			curNoteIndex++;
		}
	}

	/**
	 * Reuses the 10 text effects round-robin, so an eleventh miss reactivates the first entry.
	 */
	private void addMiss(int trackID) {
		spriteText[textIndex].ActivateAnim(-1, trackID);
		effectV.insertElementAt(spriteText[textIndex], 0);
		textIndex++;
		if (textIndex >= spriteText.length) {
			textIndex = 0;
		}

	}

	/**
	 * Values above 16 do nothing, and 1x while already at 1x returns early. Leaving 16x shifts the
	 * live type-0 notes back (frame 0, or roFrame-3), and entering it shifts them forward (frame
	 * 1, or roFrame+3). Example: a good window at 4x calls setStage(8), giving TiaoJianID 3,
	 * beilevel frame 3 and a progress effect on frame 2.
	 */
	private void setStage(int xs) {
		if (xs <= jd_16x) {
			if (xs == jd_1x) {
				if (XiShuOfScore == jd_1x) {
					return;
				} else if (XiShuOfScore > jd_1x) {
					obj_beilevel.setFrame(0);
					if (jieduan == jd_16x) {
						for (int i = aliveNoteV.size()-1; i >= 0; i--) {
							if (aliveNoteV.elementAt(i).type != 1) {
								if (trackColorType == track_danSe) {// 锁的模式是单色
									aliveNoteV.elementAt(i).setFrame(0);
								} else if (trackColorType == track_duoSe) {// 锁的模式是多色
									aliveNoteV
											.elementAt(i)
											.setFrame(
													aliveNoteV
															.elementAt(i).roFrame - 3);

								}
							}
						}
					}
				}

			} else {
				if (xs == jd_2x) {
					TiaoJianID = 1;
					obj_beilevel.setFrame(1);
					spritePro[proIndex].setFrame(0);
				} else if (xs == jd_4x) {
					TiaoJianID = 2;
					obj_beilevel.setFrame(2);
					spritePro[proIndex].setFrame(1);
				} else if (xs == jd_8x) {
					TiaoJianID = 3;
					obj_beilevel.setFrame(3);
					spritePro[proIndex].setFrame(2);
				} else if (xs == jd_16x) {
					TiaoJianID = 4;
					obj_beilevel.setFrame(4);
					spritePro[proIndex].setFrame(3);
					for (int i = aliveNoteV.size()-1; i >= 0; i--) {
						if (aliveNoteV.elementAt(i).type != 1) {
							if (trackColorType == track_danSe) {// 锁的模式是单色
								aliveNoteV.elementAt(i).setFrame(1);
							} else if (trackColorType == track_duoSe) {// 锁的模式是多色
								aliveNoteV
										.elementAt(i)
										.setFrame(
												aliveNoteV
														.elementAt(i).roFrame + 3);
							}
						}
					}
				}
				spritePro[proIndex].ActivateAnim(0, -1);
				effectV.insertElementAt(spritePro[proIndex], 0);
				proIndex++;

				if (proIndex >= spritePro.length) {
					proIndex = 0;
				}
			}
			XiShuOfScore = xs;
			jieduan = xs;
		}
	}
}
