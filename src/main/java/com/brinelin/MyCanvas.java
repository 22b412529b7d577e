/*
 * Runs the editor's chart. Init loads the bitmaps, places the tracks and the judgement line, and
 * posts a loop that repeats every 16 ms. That loop follows the player position, stops at the
 * song's end, nudges the selected note while a key is held, and redraws. While playing, touchDown
 * and touchUp place notes on a track, and releaseNote makes a long note of a long hold. When
 * paused, pauseTouch either selects a note or drags the time.
 */
package com.brinelin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dorverel.music_en.R;
import com.dorverel.music_en.SoundClass;
import com.dorverel.music_en.Zhen;
import com.dorverel.music_en.gameBitmap;
import com.dorverel.music_en.midlet;

import java.util.Vector;

/**
 * The editor's chart view: three tracks, the judgement line at OY and the notes, scrolled with the
 * song. A note at time t sits at y = OY - TotalLength * t / TotalTime - noteH / 2 and is drawn at
 * StartY + y, where StartY = TotalLength * curMediaTime / TotalTime, so it reaches the line when
 * the song reaches t.
 */
public class MyCanvas extends View {

	// 按住多久(ms)成为长音符
	static final int LONGTIME = 300;

	public static int OY;// 判定线
	public static float StartY;// 卷动位置
	public static float TotalLength;// 整首歌的长度(像素)
	public static int TotalTime;// 整首歌的时间(ms)
	public static int curMediaTime;// 当前播放时刻(ms)
	public static boolean isPause = true;
	public static Bitmap[] noteBmp;// 0,1:音符类型 2,3:选中的音符
	public static Bitmap[] texiao;// 特效
	public static int[] noteH, noteW;
	public static Paint paint;
	public static int[] pointO;// 轨道位置
	public static float[][] timeSegment;

	public int mode;
	public boolean isPlaying = false;
	public Note selectedNote;
	public Zhen zhenDong;
	public SoundClass Sound;
	public Vector<Note> noteV;

	EditActivity EAactivity;
	int speed = 50;
	int TouchIndex;
	float touchY;
	boolean isDrag;
	// 正在按住的音符，每个轨道一个
	Note[] touchNote = new Note[3];
	int[] touchID = { -1, -1, -1 };

	public MyCanvas(EditActivity ea) {
		super(ea);
		this.EAactivity = ea;
	}

	/**
	 * Runs even when paused, so held-key nudges and redraws keep working; only Destroy removes it.
	 */
	Runnable loop = new Runnable() {
		@Override
		public void run() {
			if (isPlaying) {
				upDateTime();
				// 播放结束
				if (curMediaTime >= TotalTime || !Sound.player.isPlaying()) {
					// A player that stops on its own also ends playback, even if curMediaTime
					// never reached TotalTime.
					Pause();
					EAactivity.mHL.sendEmptyMessage(0);
				}
			}
			// 按住上下键：LongClickedCount帧之后每帧移动一次
			if (EAactivity.btn_up_DownKey || EAactivity.btn_Down_DownKey) {
				if (EAactivity.LongClickedCount > 0) {
					EAactivity.LongClickedCount--;
				} else if (selectedNote != null) {
					selectedNote.modifyMediaTime(EAactivity.btn_up_DownKey ? -1.0F : 1.0F);
				}
			}
			invalidate();
			postDelayed(this, 16);
		}
	};

	public void Init() {// 初始化
		Sound = new SoundClass(EAactivity);
		zhenDong = new Zhen(EAactivity, Zhen.EDIT);
		paint = new Paint();
		noteBmp = new Bitmap[] { gameBitmap.loadBitmap(EAactivity, R.drawable.edit_note), gameBitmap.loadBitmap(EAactivity, R.drawable.edit_note3),
				gameBitmap.loadBitmap(EAactivity, R.drawable.edit_note_), gameBitmap.loadBitmap(EAactivity, R.drawable.edit_note3_) };
		noteW = new int[] { noteBmp[0].getWidth(), noteBmp[1].getWidth() };
		noteH = new int[] { noteBmp[0].getHeight(), noteBmp[1].getHeight() };
		texiao = new Bitmap[] { gameBitmap.loadBitmap(EAactivity, R.drawable.edit_texiao_1), gameBitmap.loadBitmap(EAactivity, R.drawable.edit_texiao_2) };
		// 三条轨道在三等分的中间，音符中心在pointO+4
		pointO = new int[3];
		for (int i = 0; i < pointO.length; i++) {
			// Example: with SW 480 this gives 76, 236 and 396, so the 8-pixel tracks drawn in
			// onDraw are centred on 80, 240 and 400.
			pointO[i] = midlet.SW * (2 * i + 1) / 6 - 4;
		}
		// Example: SH 800 puts the line at 640.
		OY = midlet.SH * 4 / 5;
		// 变速音符：前一半时间以0.4倍速移动，后一半自由移动追上
		timeSegment = new float[][] { { 0, 0.5f, 0.4f }, { 0.5f, 1f, 0 } };
		TotalTime = 0;
		TotalLength = 0;
		curMediaTime = 0;
		StartY = 0;
		isPause = true;
		isPlaying = false;
		noteV = new Vector<Note>();
		post(loop);
	}

	public void setMusic(String path) {
		Sound.setMusic(EAactivity, path, 2);
		TotalTime = Sound.player.getDuration();
		if (TotalTime <= 0) {// 不能播放
			EAactivity.mHL.sendEmptyMessage(10);
			return;
		}
		TotalLength = getLength();
		curMediaTime = 0;
		StartY = 0;
	}

	private float getLength() {
		// 速度0..100对应每35ms移动4..11像素
		return TotalTime / 35.0f * (4 + 7.0f * speed / 100);
	}

	void upDateTime() {
		if (Sound.player != null) {
			// Without a player the last known time is kept.
			curMediaTime = Sound.player.getCurrentPosition();
		}
		updateStartY();
	}

	/** The scroll position that puts curMediaTime on the judgement line. */
	private void updateStartY() {
		if (TotalTime > 0) {
			// Example: TotalLength 15000, TotalTime 70000 and curMediaTime 35000 give a StartY of
			// 7500. The guard avoids dividing by zero before a song is loaded.
			StartY = TotalLength * curMediaTime / TotalTime;
		}
	}

	public void setNoteV(Vector<Note> v) {
		if (v == null) {
			noteV = new Vector<Note>();
		} else {
			noteV = v;
		}
		selectedNote = null;
		invalidate();
	}

	public void Play() {
		// With no song loaded, play is refused and the activity gets message 0, the same message
		// sent when a song ends.
		if (Sound.player == null) {
			EAactivity.mHL.sendEmptyMessage(0);
			return;
		}
		if (selectedNote != null) {
			selectedNote.unSelect();
			selectedNote = null;
		}
		if (curMediaTime >= TotalTime) {
			curMediaTime = 0;
			Sound.player.seekTo(0);
		}
		isPlaying = true;
		isPause = false;
		Sound.playMusic();
	}

	public void Pause() {
		// The time is refreshed before the held notes are closed, so each hold is judged long or
		// short at the actual pause moment.
		if (isPlaying) {
			upDateTime();
			for (int i = 0; i < touchNote.length; i++) {
				releaseNote(i);
			}
		}
		isPlaying = false;
		isPause = true;
		Sound.pauseMusic();
		invalidate();
	}

	public void Destroy() {
		removeCallbacks(loop);
		isPlaying = false;
		isPause = true;
		Sound.Release();
	}

	/** 时间条 0..100 */
	public int getSeek() {
		if (TotalTime <= 0) {
			return 0;
		}
		// The long keeps curMediaTime * 100 from overflowing an int on long songs. Example: 35000
		// of 70000 gives 50.
		return (int) ((long) curMediaTime * 100 / TotalTime);
	}

	public void modifySeek(int progress) {
		// Example: TotalTime 70000 and progress 37 give 25900.
		setTime((int) ((long) TotalTime * progress / 100));
	}

	void setTime(int t) {
		if (t < 0) {
			t = 0;
		} else if (t > TotalTime) {
			t = TotalTime;
		}
		curMediaTime = t;
		if (Sound.player != null) {
			Sound.player.seekTo(t);
		}
		updateStartY();
		invalidate();
	}

	/** 音符间距 */
	public void modifySpeed(int progress) {
		speed = progress;
		// A new speed rescales the whole chart, so modifyY is called on each note and StartY is
		// recomputed from the unchanged time.
		TotalLength = getLength();
		for (int i = 0; i < noteV.size(); i++) {
			noteV.elementAt(i).modifyY();
		}
		updateStartY();
		invalidate();
	}

	/** 弹出菜单：0,1 改音符类型，2 删除 */
	public void modSelectedNote(int item) {
		if (selectedNote == null) {
			return;
		}
		if (item == 2) {
			noteV.removeElement(selectedNote);
			selectedNote = null;
		} else {
			selectedNote.changeType(item);
			selectedNote.modifyY();
		}
		invalidate();
	}

	public void ChangeTeXiao(int id) {
		if (selectedNote != null) {
			selectedNote.changeEffID(id);
		}
		invalidate();
	}

	/** 播放中按下：在轨道上放一个音符 */
	void touchDown(int px, int id) {
		// The track comes from which third of the width px falls in. Example: SW 480 and px 300
		// give 1. A px of SW or more would give 3, so it is clamped to 2.
		int t = px * 3 / midlet.SW;
		if (t > 2) {
			t = 2;
		} else if (t < 0) {
			t = 0;
		}
		upDateTime();
		// A finger already holding this track has its note closed first, so each track holds at
		// most one open note.
		releaseNote(t);
		Note n = new Note(t);
		n.changeOther(-1);// 按住时尾在判定线
		noteV.addElement(n);
		touchNote[t] = n;
		touchID[t] = id;
		zhenDong.playVibrate();
		EAactivity.isModify = true;
	}

	void touchUp(int id) {
		for (int i = 0; i < touchNote.length; i++) {
			// Unused slots hold -1, which no real pointer id matches.
			if (touchNote[i] != null && touchID[i] == id) {
				upDateTime();
				releaseNote(i);
			}
		}
	}

	/** 放开：按住够久成为长音符，尾在当前时刻 */
	private void releaseNote(int t) {
		Note n = touchNote[t];
		if (n != null) {
			// Example: pressed at 10000 ms and released at 10350 ms, the hold of 350 is at least
			// 300, so this is a long note; released at 10200 ms, it is a plain note.
			if (curMediaTime - n.MediaTime >= LONGTIME) {
				n.changeOther(1);
			} else {
				n.changeOther(0);
			}
			touchNote[t] = null;
			touchID[t] = -1;
		}
	}

	/** 暂停时：删除、特效、移动模式下选音符，否则拖动卷动时间 */
	void pauseTouch(int action, int px, float py) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchY = py;
			isDrag = true;
			if (mode == 3 || mode == 4 || mode == 5) {
				selectNote(px, py);
				// In modes 3 to 5, hitting a note selects it and suppresses dragging; missing
				// every note falls back to dragging the time.
				isDrag = selectedNote == null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDrag && TotalLength > 0) {
				// This is the inverse of updateStartY. Example: StartY 7500, a finger moving 150
				// pixels, TotalLength 15000 and TotalTime 70000 give 7650 / 15000 * 70000 = 35700
				// ms, which setTime then clamps to the song.
				setTime((int) (TotalTime * (StartY + py - touchY) / TotalLength));
				touchY = py;
				EAactivity.mHL.sendEmptyMessage(3);
			}
			break;
		}
	}

	void selectNote(int px, float py) {
		if (selectedNote != null) {
			selectedNote.unSelect();
			selectedNote = null;
		}
		// The search runs from the end, so among overlapping notes the latest added is chosen.
		for (int i = noteV.size() - 1; i >= 0; i--) {
			if (noteV.elementAt(i).CheckColl(px, py)) {
				selectedNote = noteV.elementAt(i);
				break;
			}
		}
		if (mode == 3) {
			EAactivity.mHL.sendEmptyMessage(selectedNote != null ? 1 : 2);
		} else if (mode == 5) {
			EAactivity.mHL.sendEmptyMessage(selectedNote != null ? 100 : 101);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas g) {
		g.drawColor(0xff101020);
		paint.setColor(0xff5a5a80);
		for (int i = 0; i < pointO.length; i++) {// 轨道
			g.drawRect(pointO[i], 0, pointO[i] + 8, midlet.SH, paint);
		}
		paint.setColor(0xffff4040);// 判定线
		g.drawRect(0, OY - 2, midlet.SW, OY + 2, paint);
		for (int i = 0; i < noteV.size(); i++) {
			// Notes are drawn in list order, so later notes cover earlier ones.
			noteV.elementAt(i).Paint(g);
		}
	}
}
