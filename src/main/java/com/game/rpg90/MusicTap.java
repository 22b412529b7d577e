/*
 * Hosts one play session of a three-lane note game. onCreate copies the launching intent's extras
 * into an SPprojectMessage and posts to mHL, whose message codes drive a chain: -65439 adds the GL
 * view, -65440 builds the loading panel and the canvas, and -65441 then -65442 animate the panel
 * away and start play. Codes 20, 30 and 31 show the pause dialog, end the song and save the click
 * counter. Results go back to the caller through setResult with a "type" extra: 0 when leaving
 * early, 1 with score data when the song ends. loadFile reads a note chart either from assets
 * (TYPE 1) or from a folder on external storage (TYPE 2).
 */
package com.game.rpg90;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
import com.game.angle.AngleActivity;
import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleSpriteLayout;
import com.ui.SPTools;
import com.ui.SPprojectMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicTap extends AngleActivity
{
	public static int SW;// 屏幕宽
	public static int SH;// 屏幕高
	/**
	 * Parsed from the SDK string and compared against FROYO to pick the canvas class and how
	 * onPause behaves.
	 */
	public static final int VERSION = Integer.valueOf(Build.VERSION.SDK);
	MyCanvas		mc;
	AlertDialog		pauseDialog;

	SPprojectMessage	SPMM;

	ViewGroup		load;
	ImageView		load_back;
	ViewGroup		settingView;
	ViewGroup		main;
	ViewGroup		load_message;
	File			sdPath;
	File			savePath;
	LayoutInflater	linf;
	/**
	 * IsLoadingEnd turns true only once -65442 removes the loading panel; IsLoadPause records a
	 * pause that happened while loading, so play is not started behind a paused activity.
	 */
	boolean			IsLoadingEnd;
	boolean			IsLoadPause;
	/**
	 * Built while the activity is constructed, so messages run on the UI thread's looper.
	 */
	Handler mHL = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == -65439)
			{
				MusicTap.this.main.addView(mGLSurfaceView);
				mHL.sendEmptyMessage(-65440);
				IsLoadingEnd = false;
			}
			else if (msg.what == -65440)
			{
				// Keeps child 0, the GL surface view, because onCreate emptied main before -65439
				// added it; on a restart this strips the leftover panels.
				for (int i = main.getChildCount() - 1; i > 0; i--)
				{
					main.removeViewAt(i);
				}
				IsLoadingEnd = false;
				load_message = (ViewGroup) linf.inflate(R.layout.sp_game_load, null);
				load = ((ViewGroup) load_message.findViewById(R.id.relativeLayout1));
				load_back = (ImageView) load_message.findViewById(R.id.load_back);
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				load_message.setLayoutParams(layoutparams);
				ImageView user_touxiang = (ImageView) load_message.findViewById(R.id.imageView3);
				if (SPMM.icon != null)
				{
					user_touxiang.setImageBitmap(SPMM.icon);
				}
				TextView songName = (TextView) load_message.findViewById(R.id.textView1);
				TextView songMsg = (TextView) load_message.findViewById(R.id.textView2);
				TextView songOth = (TextView) load_message.findViewById(R.id.textView3);
				songName.setText(SPMM.songName);
				songMsg.setText(SPMM.peopleName + "   " + SPMM.totalTime);
				// musicType indexes the musictype string array, so a value outside it throws here.
				songOth.setText(getResources().getStringArray(R.array.musictype)[SPMM.musicType]);
				main.addView(load_message);
				// The canvas is created only once; a restart reuses it after mc.release().
				if (mc == null)
				{
					if (MusicTap.VERSION >= Build.VERSION_CODES.FROYO)
					{
						mc = new HightCanvas(MusicTap.this);
					}
					else
					{
						mc = new LowCanvas(MusicTap.this);
					}
					setUI(mc);
					mGLSurfaceView.onWindowFocusChanged(true);
				}
				mc.isLoading = true;
			}
			else if (msg.what == -65441)
			{
				// 加载阶段
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				load_back.setVisibility(View.INVISIBLE);
				load.startAnimation(AnimationUtils.loadAnimation(MusicTap.this, R.anim.load_music_anim));
				// Play only begins from the animation's end callback, through -65442.
				load.getAnimation().setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation arg0)
					{

					}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{

					}

					@Override
					public void onAnimationEnd(Animation arg0)
					{
						mHL.sendEmptyMessage(-65442);
					}
				});
			}
			else if (msg.what == -65442)
			{
				main.removeView(load_message);
				load_message = null;
				// Five rounds of System.gc with 50 ms sleeps, about a quarter second on the UI
				// thread, run before play begins.
				for (int i = 0; i < 5; i++)
				{
					System.gc();
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				// If onPause fired during loading, the song stays stopped; the flag is reset for
				// the next load.
				if (!IsLoadPause)
				{
					mc.Play();
				}
				IsLoadingEnd = true;
				IsLoadPause = false;
			}
			else if (msg.what == 11)
			{
				if (HaveSDCard())
				{

					main.removeAllViews();

				}
			}
			else if (msg.what == 20)
			{// Pause
				// The pause layout and dialog are built once and reused on later pauses.
				if (settingView == null)
				{
					settingView = (ViewGroup) View.inflate(MusicTap.this, R.layout.paused, null);
					View.OnClickListener ocl = new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (v.getId() == R.id.game_continue)
							{
								pauseDialog.dismiss();
								mc.Play();
							}
							else if (v.getId() == R.id.game_restart)
							{
								// Restart releases the canvas and re-sends -65440, which rebuilds
								// the loading panel around the same mc.
								pauseDialog.cancel();
								mc.isLoading = true;
								IsLoadingEnd = false;
								mc.release();
								mHL.sendEmptyMessage(-65440);
							}
							else if (v.getId() == R.id.game_back)
							{
								// Leaving from the pause menu returns type 0 with only the click
								// counter.
								pauseDialog.cancel();

								Intent i = new Intent();
								i.putExtra("type", 0);
								i.putExtra("dianjici", SPMM.DianJiCounter);
								setResult(0, i);
								finish();
							}
						}
					};
					((Button) settingView.findViewById(R.id.game_continue)).setOnClickListener(ocl);
					((Button) settingView.findViewById(R.id.game_restart)).setOnClickListener(ocl);
					((Button) settingView.findViewById(R.id.game_back)).setOnClickListener(ocl);
				}
				if (pauseDialog == null)
				{
					pauseDialog = new AlertDialog.Builder(MusicTap.this).create();
					pauseDialog.setCanceledOnTouchOutside(false);
					// Back on the dialog resumes play instead of closing the activity; returning
					// true consumes every key while it shows.
					pauseDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
							{
								pauseDialog.dismiss();
								mc.Play();
							}
							return true;
						}
					});
				}
				pauseDialog.show();
				pauseDialog.setContentView(settingView);
			}
			else if (msg.what == 30)
			{
				// End of song: returns type 1 with score, precision, longest combo, best score and the
				// click counter.
				Intent i = new Intent();
				i.putExtra("type", 1);
				i.putExtra("dianjici", SPMM.DianJiCounter);
				i.putExtra("score", MyCanvas.Score.zhi);
				i.putExtra("mingzhonglv", MyCanvas.precision.zhi);
				i.putExtra("zuidalianji", mc.zuidalianjieshu);
				int zuigaofen = 0;
				int dangqianfen = MyCanvas.Score.zhi;
				// TYPE 1 keeps its best score in Pref under the project name and "_score", updated
				// only when beaten.
				if (SPMM.TYPE == 1)
				{
					zuigaofen = Pref.loadSroce(MusicTap.this, SPMM.projectName, "_score");
					if (zuigaofen < dangqianfen)
					{
						zuigaofen = dangqianfen;
						Pref.saveSroce(MusicTap.this, SPMM.projectName, "_score", zuigaofen);
					}
				}
				else if (SPMM.TYPE == 2)
				{
					// time.t holds a UTF totalTime, an int click counter and an int best score.
					// With a stored best of 800, a score of 950 rewrites it as 950, while a score
					// of 700 keeps 800.
					File f = new File(new File(SPMM.ParentPath), "time.t");
					if (!f.exists())
					{
						try
						{
							f.createNewFile();
							zuigaofen = dangqianfen;
							try
							{
								FileOutputStream fos = new FileOutputStream(f);
								DataOutputStream dos = new DataOutputStream(fos);
								dos.writeUTF(SPMM.totalTime);
								dos.writeInt(SPMM.DianJiCounter);
								dos.writeInt(zuigaofen);
								dos.flush();
								dos.close();
								fos.close();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							FileInputStream fis = new FileInputStream(f);
							DataInputStream dis = new DataInputStream(fis);
							dis.readUTF();
							dis.readInt();
							zuigaofen = dis.readInt();
							dis.close();
							fis.close();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					try
					{
						FileOutputStream fos = new FileOutputStream(f);
						DataOutputStream dos = new DataOutputStream(fos);
						if (zuigaofen < dangqianfen)
						{
							zuigaofen = dangqianfen;
						}
						dos.writeUTF(SPMM.totalTime);
						dos.writeInt(SPMM.DianJiCounter);
						dos.writeInt(zuigaofen);
						dos.flush();
						dos.close();
						fos.close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				// zuigaofen stays 0 when TYPE is neither 1 nor 2.
				i.putExtra("zuigaofen", zuigaofen);
				setResult(0, i);
				finish();
			}
			else if (msg.what == 31)
			{
				// Saves off the UI thread. For TYPE 2, time.t is rewritten keeping its best score.
				new Thread()
				{

					@Override
					public void run()
					{
						// Runs on a new thread so the file or preference write stays off the UI
						// thread.
						if (SPMM.TYPE == 2)
						{
							File f = new File(new File(SPMM.ParentPath), "time.t");
							FileOutputStream fos = null;
							DataOutputStream dos = null;
							try
							{
								// A new file gets a best of 0; an existing one keeps its stored
								// best while the time and counter are refreshed.
								int zuigaofen = 0;
								if (!f.exists())
								{
									f.createNewFile();
								}
								else
								{
									DataInputStream dis = new DataInputStream(new FileInputStream(f));
									dis.readUTF();
									dis.readInt();
									zuigaofen = dis.readInt();
									dis.close();
								}
								fos = new FileOutputStream(f);
								dos = new DataOutputStream(fos);
								dos.writeUTF(SPMM.totalTime);
								dos.writeInt(SPMM.DianJiCounter);
								dos.writeInt(zuigaofen);
								dos.flush();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							finally
							{
								try
								{
									if (dos != null)
									{
										dos.close();
									}
									if (fos != null)
									{
										fos.close();
									}
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
						}
						else if (SPMM.TYPE == 1)
						{
							// TYPE 1 stores the counter in Pref under the project name plus
							// "jishuqi".
							Pref.saveSroce(MusicTap.this, SPMM.projectName + "jishuqi", SPMM.DianJiCounter);
						}
					}
				}.start();
			}
		}
	};

	/**
	 * Called from onDestroy; clears the canvas and drops the views, handler and session data.
	 */
	private void release()
	{
		this.main = null;
		if (mc != null)
		{
			mc.clear();
			mc = null;
		}
		sdPath = null;
		savePath = null;
		mHL = null;
		pauseDialog = null;
		settingView = null;
		SPMM = null;
		load_message = null;
		load_back = null;
		linf = null;
		System.gc();
	}

	/**
	 * Returns false with a toast when external storage isn't mounted; otherwise caches its root
	 * and makes sure the NoteEdit folder exists.
	 */
	private boolean HaveSDCard()
	{
		if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, R.string.this_0x00a9, 2000).show();
			return false;
		}
		else
		{
			if (sdPath == null)
			{
				this.sdPath = android.os.Environment.getExternalStorageDirectory();
			}
			if (savePath == null)
			{
				savePath = new File(android.os.Environment.getExternalStorageDirectory() + "/NoteEdit");
				if (!savePath.exists())
				{
					savePath.mkdirs();
				}
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.IsLoadPause = false;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		this.IsLoadingEnd = false;
		linf = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// SW and SH are static so the canvases can split the lanes into thirds and find the
		// upper-half pause zone.
		MusicTap.SW = display.getWidth();
		MusicTap.SH = display.getHeight();
		Intent i = this.getIntent();
		SPMM = new SPprojectMessage(-1);
		SPMM.TYPE = i.getIntExtra("type", 0);
		SPMM.peopleName = i.getStringExtra("peopleName");
		SPMM.musicType = i.getIntExtra("musicType", 0);
		SPMM.songPath = i.getStringExtra("songPath");
		SPMM.icon = (Bitmap) i.getParcelableExtra("icon");
		SPMM.themePath = i.getStringExtra("themePath");
		SPMM.vOffset = i.getIntExtra("vOffset", 0);
		SPMM.songName = i.getStringExtra("songName");
		SPMM.totalTime = i.getStringExtra("totalTime");
		SPMM.projectName = i.getStringExtra("ParentName");
		SPMM.ParentPath = i.getStringExtra("ParentNamePath");
		SPMM.DianJiCounter = i.getIntExtra("dianjishu", 0);
		// This one project gets 20 added to vOffset; loadFile also shifts its note times back by
		// 45.
		if (SPMM.projectName.equals("dance in the rain"))
		{
			SPMM.vOffset += 20;
		}
		// A dianjici of 1 counts one more play and posts 31 to save it; that message is queued
		// ahead of -65439.
		int dianjici = i.getIntExtra("dianjici", 0);
		if (dianjici == 1)
		{
			SPMM.DianJiCounter++;
			mHL.sendEmptyMessage(31);
		}
		if (SPMM.TYPE == 2)
		{
			HaveSDCard();
		}
		this.setContentView(R.layout.main);
		this.main = (ViewGroup) this.findViewById(R.id.main);
		// Emptying main makes the GL view child 0 when -65439 adds it.
		this.main.removeAllViews();
		this.mHL.sendEmptyMessage(-65439);
		midlet.isClickAG = false;
	}

	@Override
	public void onPause()
	{
		// A pause before loading ends is remembered so -65442 skips Play.
		if (!this.IsLoadingEnd)
		{
			this.IsLoadPause = true;
		}
		// Acts only while the song is unfinished: curMediaTime differs from TotalTime, or is still
		// 0. Below FROYO the activity finishes with type 0; otherwise the pause dialog is shown.
		if (mc != null && (MyCanvas.curMediaTime != mc.TotalTime || MyCanvas.curMediaTime == 0))
		{
			mc.Pause();
			if (VERSION < Build.VERSION_CODES.FROYO)
			{
				Intent i = new Intent();
				i.putExtra("type", 0);
				i.putExtra("dianjici", SPMM.DianJiCounter);
				setResult(0, i);
				this.finish();
			}
			else
			{
				mHL.sendEmptyMessage(20);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Gives the GL view focus again, since it is told of focus by hand here and when the
		// canvas is set.
		mGLSurfaceView.onWindowFocusChanged(true);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mc != null)
			{
				// Volume keys change the canvas sound level by one step each press and are always
				// consumed.
				mc.Sound.setDecibel(1);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mc != null)
			{
				mc.Sound.setDecibel(-1);
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back opens the pause dialog only after loading ends and while it isn't already
			// showing; it is consumed in every case.
			if (IsLoadingEnd && mc != null)
			{
				if (pauseDialog == null || !pauseDialog.isShowing())
				{
					mc.Pause();
					mHL.sendEmptyMessage(20);
				}
			}
			return true;
		}
		// Once loading ends all other keys are consumed; before that they get default handling.
		return IsLoadingEnd ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Chart file projectName + gameDifficulty + ".sav" holds an int count, then six ints per note:
	 * trackID, MediaTime, endMediaTime, other, type, effID. Returns null if a TYPE 2 file is
	 * missing or for any other TYPE; if reading fails midway the array comes back with its later
	 * entries null.
	 */
	public Note[] loadFile(SPprojectMessage spmm, AngleSpriteLayout layout_ball, AngleSpriteLayout layout_link)
	{
		Note[] notes = null;
		try
		{
			DataInputStream dis = null;
			InputStream is = null;
			FileInputStream fis = null;
			if (spmm.TYPE == 1)
			{
				is = getAssets().open(
						SPTools.LoaclPath + spmm.projectName + "/" + spmm.projectName + SPTools.gameDifficulty + ".sav");
				dis = new DataInputStream(is);
			}
			else if (spmm.TYPE == 2)
			{
				File file = new File(new File(spmm.ParentPath), spmm.projectName + SPTools.gameDifficulty + ".sav");
				if (!file.exists())
				{
					return null;
				}
				fis = new FileInputStream(file);
				dis = new DataInputStream(fis);
			}
			int noteCount = dis.readInt();
			notes = new Note[noteCount];
			for (int i = 0; i < noteCount; i++)
			{
				notes[i] = new Note(layout_ball);
				notes[i].trackID = dis.readInt();
				notes[i].MediaTime = dis.readInt();
				notes[i].endMediaTime = dis.readInt();
				notes[i].other = dis.readInt();
				notes[i].type = dis.readInt();
				notes[i].effID = dis.readInt();
				notes[i].setFrame(notes[i].type);
				// 特殊处理
				if (spmm.projectName.equals("dance in the rain"))
				{
					notes[i].MediaTime -= 45;
					notes[i].endMediaTime -= 45;
				}
				// Notes with other == 1 get a link sprite turned to lie along their track's line.
				if (notes[i].other == 1)
				{
					notes[i].linkSprite = new AngleRotatingSprite(layout_link);
					notes[i].linkSprite.setFrame(0);
					notes[i].linkSprite.setFlip(false, true);
					// Rotation is 90 minus the angle of pointS to pointO in degrees: when pointO
					// sits straight below pointS, atan2 gives 90 and the rotation is 0.
					notes[i].linkSprite.mRotation = 90 - (float) Math.toDegrees(Math.atan2(MyCanvas.pointO[notes[i].trackID].mY
							- MyCanvas.pointS[notes[i].trackID].mY, MyCanvas.pointO[notes[i].trackID].mX - MyCanvas.pointS[notes[i].trackID].mX));
				}
			}
			// Streams are closed only when the whole read succeeds.
			if (is != null)
			{
				is.close();
			}
			if (fis != null)
			{
				fis.close();
			}
			if (dis != null)
			{
				dis.close();
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return notes;
	}

}
