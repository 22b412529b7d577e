/*
 * Runs a full-screen note editor: it picks a drawing surface by platform version, lays an inflated
 * control layout over it, and wires buttons, a radio group of edit modes, two seek bars, two
 * pop-up grids and a direction pad to that surface. The surface's integer mode field is shared
 * state. The radio listener sets it, and the pause button, onPause and handler message 0 reopen
 * the tool that matches it. isModify records unsaved edits; it gates the save button and the exit
 * prompts and is cleared only by a successful saveFile. loadFile reads notes at the end of
 * onCreate, and saveFile writes them back as a count followed by six ints per note.
 */
package com.brinelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
import com.ui.SPCheckButton;
import com.ui.myDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class EditActivity extends Activity
{
    /**
     * Layout inflated from edit_ui whose children are fetched by position, so the child order in
     * that layout must match every getChildAt index used in onCreate.
     */
    ViewGroup uiView;
    MyCanvas canvas;
    /**
     * Song title read as the second string of the project's .c file; shown only in the save
     * dialog.
     */
    String peopleName = "";

    ImageButton btn_pause, btn_play, btn_setting;
    RadioButton TeXiao;
    RadioButton modify;
    RadioButton modifySpeed;
    RadioButton del;
    RadioButton time;
    RadioGroup modifyView;
    GridView popupView;
    GridView popupView1;

    SeekBar speedBar;
    SeekBar seekBar;
    /**
     * Set to 10 whenever Up or Down is pressed on the direction pad.
     */
    int LongClickedCount;

    ImageButton btn_Up, btn_Down, btn_Left, btn_Right;
    ViewGroup DirBar;
    /**
     * Up and Down hold flags: set on ACTION_DOWN of their button and both cleared together on any
     * ACTION_UP.
     */
    boolean btn_up_DownKey = false;
    boolean btn_Down_DownKey = false;
    /**
     * Difficulty index from the "Level" extra; it names the .sav file that saveFile writes and
     * indexes the levels string array in the save dialog.
     */
    int level;

    // 传递过来的参数
    int TYPE;
    /**
     * Project folder name under NoteEdit.savePath, also used as the base name of its .c and .sav
     * files.
     */
    String projectName;
    /**
     * Level whose .sav file is loaded; the default -1 makes loadFile fall back to level, so a
     * project can be opened from one level's notes and saved as another.
     */
    int readLv;
    /**
     * Index into the musictype string array, read from the .c file; it must be in range when the
     * save dialog is first built.
     */
    int musicType;
    /**
     * True once any edit touches the notes; a successful save clears it and a failed save sets it
     * again.
     */
    boolean isModify;
    /**
     * Delete confirmation, save dialog and settings dialog are each built on first use and reused
     * afterwards.
     */
    myDialog deleteDialog;
    myDialog mySaveDialog;
    AlertDialog settingDialog;
    ViewGroup settingView;
    Button btn_save;
    /**
     * Reads the launch extras, builds the surface and every control in a fixed order, and loads
     * the notes last. The listeners capture fields such as speedBar and DirBar that are assigned
     * further down. This works because none of them can fire before onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	Intent intent = getIntent();
	TYPE = intent.getIntExtra("type", 0);
	projectName = intent.getStringExtra("ProjectName");
	level = intent.getIntExtra("Level", 0);
	readLv = intent.getIntExtra("readLv", -1);
	// Chooses between two surface classes by platform version; Init runs before the surface is
	// added to the window.
	if (NoteEdit.VERSION >= Build.VERSION_CODES.FROYO) {
	    canvas = new HightMyCanvas(this);
	} else {
	    canvas = new LowMyCanvas(this);
	}
	canvas.Init();
	FrameLayout main = new FrameLayout(this);
	this.setContentView(main);
	// 创建控制组件
	uiView = (ViewGroup) View.inflate(this, R.layout.edit_ui, null);
	// Settings, play and pause are layout children 8, 1 and 7.
	btn_setting = (ImageButton) uiView.getChildAt(8);
	btn_play = (ImageButton) uiView.getChildAt(1);
	btn_pause = (ImageButton) uiView.getChildAt(7);
	// One listener serves play, pause and settings, telling them apart by identity.
	View.OnClickListener btnL = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (v == btn_pause) {
		    // Pausing is ignored unless the surface is playing. It then shows the mode column and
		    // the tool for the current mode: 2 speed bar, 4 direction pad, 6 time bar. Modes 3 and
		    // 5 show nothing here because their grids open only through handler messages 1 and
		    // 100.
		    if (canvas.isPlaying) {
			canvas.Pause();
			modifyView.setVisibility(View.VISIBLE);
			if (2 == canvas.mode) {
			    if (speedBar.getVisibility() == View.INVISIBLE) {
				speedBar.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
				speedBar.startAnimation(anim);
				// Passing a view its own layout params requests a new layout pass after it turns
				// visible.
				speedBar.setLayoutParams(speedBar.getLayoutParams());
			    }
			} else if (4 == canvas.mode) {
			    DirBar.setVisibility(View.VISIBLE);
			    btn_Up.setLayoutParams(btn_Up.getLayoutParams());
			    btn_Down.setLayoutParams(btn_Down.getLayoutParams());
			    btn_Left.setLayoutParams(btn_Left.getLayoutParams());
			    btn_Right.setLayoutParams(btn_Right.getLayoutParams());
			    DirBar.setLayoutAnimation(DirBar.getLayoutAnimation());
			} else if (6 == canvas.mode) {
			    if (seekBar.getVisibility() == View.INVISIBLE) {
				seekBar.setVisibility(View.VISIBLE);
				// The time bar is synced to the surface position before it appears, so it starts
				// at the paused point.
				seekBar.setProgress(canvas.getSeek());
				Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
				seekBar.startAnimation(anim);
				seekBar.setLayoutParams(seekBar.getLayoutParams());
			    }
			}
			btn_setting.setVisibility(View.VISIBLE);
			btn_pause.setVisibility(View.INVISIBLE);
			btn_play.setVisibility(View.VISIBLE);
		    }
		} else if (v == btn_play) {
		    // Play hides the tool of every mode, grids included, and swaps the play button for
		    // pause before the surface starts.
		    if (!canvas.isPlaying) {
			modifyView.setVisibility(View.INVISIBLE);
			if (4 == canvas.mode) {
			    DirBar.setVisibility(View.INVISIBLE);
			} else if (2 == canvas.mode) {
			    speedBar.setVisibility(View.INVISIBLE);
			} else if (3 == canvas.mode) {
			    popupView.setVisibility(View.INVISIBLE);
			} else if (5 == canvas.mode) {
			    popupView1.setVisibility(View.INVISIBLE);
			} else if (6 == canvas.mode) {
			    seekBar.setVisibility(View.INVISIBLE);
			}
			btn_setting.setVisibility(View.INVISIBLE);
			btn_play.setVisibility(View.INVISIBLE);
			btn_pause.setVisibility(View.VISIBLE);
			System.gc();
			canvas.Play();
		    }
		} else if (v == btn_setting) {
		    // The settings layout and its listeners are built once. Later presses only show the
		    // dialog again.
		    if (settingView == null) {
			settingView = (ViewGroup) View.inflate(EditActivity.this, R.layout.setting, null);
			btn_save = (Button) settingView.findViewById(R.id.edit_save);
			if (isModify) {
			    btn_save.setEnabled(true);
			} else {
			    btn_save.setEnabled(false);
			}
			SPCheckButton btn_tremble = (SPCheckButton) settingView.findViewById(R.id.edit_tremble);
			// The vibration toggle starts from the surface's current flag. Each change vibrates
			// once as feedback and is stored through Pref.
			btn_tremble.setChecked(canvas.zhenDong.isOn);
			btn_tremble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			    @Override
			    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				canvas.zhenDong.isOn = isChecked;
				canvas.zhenDong.playVibrate();
				// 永久保存
				Pref.saveZD(EditActivity.this, canvas.zhenDong.isOn);
			    }
			});
			View.OnClickListener settingListener = new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
				// Save, help and back in the settings dialog share this listener, told apart by
				// view id.
				if (v.getId() == R.id.edit_save) {
				    // The save dialog and its info text are built on first use only, so later
				    // opens show the same text.
				    if (mySaveDialog == null) {
					DialogInterface.OnClickListener savel = new DialogInterface.OnClickListener() {

					    @Override
					    public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (NoteEdit.HaveSDCard(EditActivity.this)) {
						    // Target is savePath/projectName/projectName+level+".sav", so project
						    // "song" at level 2 writes song/song2.sav.
						    final File file = new File(NoteEdit.savePath + "/" + projectName + "/" + projectName + level + ".sav");
						    // An existing file needs a second confirmation. Declining reopens the
						    // save dialog rather than dropping back to the editor.
						    if (file.exists()) {
							new myDialog(EditActivity.this, R.style.dialog).creat(true).setMessage(R.string.save_replace)
								.addButtonDialog(myDialog.but_Left, R.string.tips_0x00a4, new DialogInterface.OnClickListener() {

								    @Override
								    public void onClick(DialogInterface dialog, int which) {
									// A successful save clears isModify and disables the save
									// button; a failure keeps both set.
									isModify = !saveFile(canvas.noteV, file);
									btn_save.setEnabled(isModify);
								    }
								}).addButtonDialog(myDialog.but_Right, R.string.tips_0x00a2, new DialogInterface.OnClickListener() {

								    @Override
								    public void onClick(DialogInterface dialog, int which) {
									mySaveDialog.show();
								    }
								}).showMyAlertDialog();
						    } else {
							isModify = !saveFile(canvas.noteV, file);
							btn_save.setEnabled(isModify);
						    }
						}
					    }
					};
					mySaveDialog = new myDialog(EditActivity.this, R.style.dialog).creat(true);
					mySaveDialog.addButtonDialog(myDialog.but_Left, R.string.edit_exit_save, savel);
					mySaveDialog.addButtonDialog(myDialog.but_Right, R.string.tips_0x00a2, null);
					TextView tv = new TextView(EditActivity.this);
					// Builds the info text from four resource labels. musicType and level index
					// the string arrays directly, so out-of-range values throw here.
					String str = getResources().getString(R.string.p_projectname) + "\t" + projectName + "\n"
						+ getResources().getString(R.string.p_songname) + "\t" + peopleName + "\n"
						+ getResources().getString(R.string.p_songtype) + getResources().getStringArray(R.array.musictype)[musicType] + "\n"
						+ getResources().getString(R.string.p_nandu) + "\t" + getResources().getStringArray(R.array.levels)[level];
					tv.setText(str);
					tv.setPadding(10, 10, 10, 10);
					tv.setTextSize(20);
					mySaveDialog.setView(tv);
				    }
				    mySaveDialog.show();
				} else if (v.getId() == R.id.edit_help) {
				    // Each help title is paired with the icon at the same position, so
				    // edit_help_tile may have at most seven entries to match tipsIcon.
				    String[] helpTitles = getResources().getStringArray(R.array.edit_help_tile);
				    int[] tipsIcon = new int[] { R.drawable.y021, R.drawable.y021, R.drawable.y021, R.drawable.y021, R.drawable.y021,
					    R.drawable.y021, R.drawable.y021 };
				    String[] key = getResources().getStringArray(R.array.list_adapter_key);
				    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				    for (int i = 0; i < helpTitles.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(key[0], helpTitles[i]);
					map.put(key[1], tipsIcon[i]);
					data.add(map);
				    }
				    SimpleAdapter adapter = new SimpleAdapter(EditActivity.this, data, R.layout.help_item_01, key, new int[] {
					    R.id.help_title, R.id.help_icon });
				    ListView lv = new ListView(EditActivity.this);
				    lv.setCacheColorHint(Color.TRANSPARENT);
				    lv.setSelector(R.color.none);
				    lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				    lv.setAdapter(adapter);
				    lv.setSelector(R.drawable.listview_selector);
				    new myDialog(EditActivity.this, R.style.dialog).creat(true).setIconBackgroundResource(R.drawable.y006)
					    .setTitleText(getResources().getString(R.string.al_caozuozhinan)).setView(lv).showMyAlertDialog();
				    // Tapping a help row opens ShiPinActivity with the row position as videoID.
				    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					    if (position >= 0 && position < parent.getCount()) {
						Intent intent = new Intent(EditActivity.this, ShiPinActivity.class);
						intent.putExtra("videoID", position);
						EditActivity.this.startActivity(intent);
					    }
					}
				    });
				} else if (v.getId() == R.id.edit_back) {
				    // With no unsaved edits it returns straight to the main screen.
				    // FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above it. Otherwise
				    // it first asks whether to leave without saving.
				    if (!isModify) {
					settingDialog.cancel();
					// 退到主界面
					Intent intent = new Intent(EditActivity.this, midlet.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				    } else {
					new myDialog(EditActivity.this, R.style.dialog).creat(true).setMessage(R.string.edit_exit_title)
						.addButtonDialog(myDialog.but_Left, R.string.tips_0x00a5, new DialogInterface.OnClickListener() {

						    @Override
						    public void onClick(DialogInterface dialog, int which) {
							settingDialog.cancel();
							// 退到主界面
							Intent intent = new Intent(EditActivity.this, midlet.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						    }
						}).addButtonDialog(myDialog.but_Right, R.string.tips_0x00a6, null).showMyAlertDialog();
				    }
				}
			    }

			};
			btn_save.setOnClickListener(settingListener);
			Button btn_help = (Button) settingView.findViewById(R.id.edit_help);
			btn_help.setOnClickListener(settingListener);
			Button btn_exit = (Button) settingView.findViewById(R.id.edit_back);
			btn_exit.setOnClickListener(settingListener);
		    }
		    // The content view is set after show because AlertDialog installs its own layout when
		    // it is first shown, which would replace a view set earlier.
		    if (settingDialog == null) {
			settingDialog = new AlertDialog.Builder(EditActivity.this).create();
		    }
		    settingDialog.show();
		    settingDialog.setContentView(settingView);
		    // Refreshed on every open, because edits made since the last open change isModify.
		    btn_save.setEnabled(isModify);
		}
	    }
	};
	btn_play.setOnClickListener(btnL);
	btn_pause.setOnClickListener(btnL);
	btn_setting.setOnClickListener(btnL);

	// 创建修改，删除 选择布局
	modifyView = (RadioGroup) uiView.getChildAt(2);
	canvas.mode = 0;
	// Children of the radio group by position: 0 modify, 1 delete, 2 effect, 3 speed, 4 time.
	modify = (RadioButton) modifyView.getChildAt(0);
	modifySpeed = (RadioButton) modifyView.getChildAt(3);
	del = (RadioButton) modifyView.getChildAt(1);
	TeXiao = (RadioButton) modifyView.getChildAt(2);
	time = (RadioButton) modifyView.getChildAt(4);
	// A checked button sets the surface mode and shows its tool. An unchecked one hides its tool,
	// so switching modes in the group hides the old tool. Delete and effect only set the mode,
	// because their grids appear later next to a selected note.
	CompoundButton.OnCheckedChangeListener ccL = new CompoundButton.OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
		    if (buttonView == modifySpeed) {
			canvas.mode = 2;
			if (speedBar.getVisibility() == View.INVISIBLE) {
			    speedBar.setVisibility(View.VISIBLE);
			    Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
			    speedBar.startAnimation(anim);
			    speedBar.setLayoutParams(speedBar.getLayoutParams());
			}
		    } else if (buttonView == del) {
			canvas.mode = 3;
		    } else if (buttonView == modify) {
			canvas.mode = 4;
			DirBar.setVisibility(View.VISIBLE);
			btn_Up.setLayoutParams(btn_Up.getLayoutParams());
			btn_Down.setLayoutParams(btn_Down.getLayoutParams());
			btn_Left.setLayoutParams(btn_Left.getLayoutParams());
			btn_Right.setLayoutParams(btn_Right.getLayoutParams());
			DirBar.setLayoutAnimation(DirBar.getLayoutAnimation());
		    } else if (buttonView == TeXiao) {
			canvas.mode = 5;
		    } else if (buttonView == time) {
			// The time bar is synced to the surface before mode 6 is set.
			if (seekBar.getVisibility() == View.INVISIBLE) {
			    seekBar.setVisibility(View.VISIBLE);
			    seekBar.setProgress(canvas.getSeek());
			    Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
			    seekBar.startAnimation(anim);
			    seekBar.setLayoutParams(seekBar.getLayoutParams());
			}
			canvas.mode = 6;
		    }
		} else {
		    if (buttonView == modifySpeed) {
			if (speedBar.getVisibility() == View.VISIBLE) {
			    speedBar.setVisibility(View.INVISIBLE);
			}
		    } else if (buttonView == del) {
			popupView.setVisibility(View.INVISIBLE);
		    } else if (buttonView == modify) {
			DirBar.setVisibility(View.INVISIBLE);
		    } else if (buttonView == TeXiao) {
			popupView1.setVisibility(View.INVISIBLE);
		    } else if (buttonView == time) {
			if (seekBar.getVisibility() == View.VISIBLE) {
			    seekBar.setVisibility(View.INVISIBLE);
			}
		    }
		}
	    }
	};
	modifySpeed.setOnCheckedChangeListener(ccL);
	del.setOnCheckedChangeListener(ccL);
	modify.setOnCheckedChangeListener(ccL);
	TeXiao.setOnCheckedChangeListener(ccL);
	time.setOnCheckedChangeListener(ccL);

	// 创建一个修改音速SeekBar
	speedBar = (SeekBar) uiView.getChildAt(3);
	speedBar.setProgress(50);
	speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {

	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {

	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		canvas.modifySpeed(progress);
	    }
	});
	// 创建时间条
	seekBar = (SeekBar) uiView.getChildAt(6);
	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {

	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {

	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
		    canvas.modifySeek(progress);
		}
	    }
	});

	// 创建对音符的删除GridView菜单
	String[] Item_name = getResources().getStringArray(R.array.item_name_0);
	int[] Item_image = { R.drawable.edit_pop_item, R.drawable.edit_pop_item3, R.drawable.edit_pop_item_del };
	String[] key = getResources().getStringArray(R.array.list_adapter_key);
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	for (int i = 0; i < Item_image.length; i++) {
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put(key[0], Item_image[i]);
	    map.put(key[1], Item_name[i]);
	    data.add(map);
	}
	SimpleAdapter popAdapter = new SimpleAdapter(this, data, R.layout.item, key, new int[] { R.id.item_image, R.id.item_text });
	popupView = (GridView) uiView.getChildAt(4);
	popupView.setAdapter(popAdapter);
	popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 2 deletes only after confirmation. Positions 0 and 1 go straight to
		// modSelectedNote and mark the project modified.
		if (position == 2) {
		    // The first time the dialog is opened with showMyAlertDialog; later times with show on
		    // the saved instance.
		    if (deleteDialog == null) {
			DialogInterface.OnClickListener okl = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				popupView.setVisibility(View.INVISIBLE);
				canvas.modSelectedNote(2);
				isModify = true;
			    }
			};
			deleteDialog = new myDialog(EditActivity.this, R.style.dialog).creat(true);
			deleteDialog.setMessage(R.string.del_0);
			deleteDialog.addButtonDialog(myDialog.but_Left, R.string.sure_0, okl);
			deleteDialog.addButtonDialog(myDialog.but_Right, R.string.cancel_0, null);
			deleteDialog.showMyAlertDialog();
		    } else {
			deleteDialog.show();
		    }
		} else {
		    popupView.setVisibility(View.INVISIBLE);
		    canvas.modSelectedNote(position);
		    isModify = true;
		}
	    }
	});

	// Effect grid, built the same way as the delete grid from item_name_1, which also needs at
	// least three names.
	String[] Item_name1 = getResources().getStringArray(R.array.item_name_1);
	int[] Item_image1 = { R.drawable.edit_texiaoa, R.drawable.edit_texiaob, R.drawable.edit_pop_item_del };
	String[] key1 = getResources().getStringArray(R.array.list_adapter_key);
	ArrayList<HashMap<String, Object>> data1 = new ArrayList<HashMap<String, Object>>();
	for (int i = 0; i < Item_image1.length; i++) {
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put(key1[0], Item_image1[i]);
	    map.put(key1[1], Item_name1[i]);
	    data1.add(map);
	}

	SimpleAdapter popAdapter1 = new SimpleAdapter(this, data1, R.layout.item, key1, new int[] { R.id.item_image, R.id.item_text });
	popupView1 = (GridView) uiView.getChildAt(9);
	popupView1.setAdapter(popAdapter1);
	popupView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The grid position maps to an effect id: 0 and 1 become 1 and 2, and the last item (2)
		// becomes 0.
		if (pos == 2) {
		    canvas.ChangeTeXiao(0);
		} else {
		    canvas.ChangeTeXiao(pos + 1);
		}
		popupView1.setVisibility(View.INVISIBLE);
		isModify = true;
	    }
	});

	// 初始化上下左右按鈕
	DirBar = (ViewGroup) uiView.getChildAt(5);
	btn_Up = (ImageButton) DirBar.getChildAt(0);
	btn_Down = (ImageButton) DirBar.getChildAt(1);
	btn_Left = (ImageButton) DirBar.getChildAt(2);
	btn_Right = (ImageButton) DirBar.getChildAt(3);
	// Ignores touches while no note is selected. Otherwise any touch event, including a move or
	// release, marks the project modified. It returns false so the buttons still get their normal
	// touch handling.
	View.OnTouchListener tL = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (canvas.selectedNote != null) {
		    isModify = true;
		    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
			if (v == btn_Up) {
			    // Up moves the note 1 px up (later) and Down 1 px down (earlier). The key flags stay
			    // set until ACTION_UP clears both.
			    canvas.selectedNote.modifyMediaTime(-1.0F);
			    LongClickedCount = 10;
			    btn_up_DownKey = true;
			} else if (v == btn_Down) {
			    canvas.selectedNote.modifyMediaTime(1.0F);
			    LongClickedCount = 10;
			    btn_Down_DownKey = true;
			} else if (v == btn_Left) {
			    // Left and Right shift the note one track per press, on ACTION_DOWN only.
			    canvas.selectedNote.changeTrack(-1);
			} else if (v == btn_Right) {
			    canvas.selectedNote.changeTrack(1);
			}
			break;
		    case MotionEvent.ACTION_UP:
			btn_up_DownKey = false;
			btn_Down_DownKey = false;
			break;
		    default:
			break;
		    }
		}
		return false;
	    }
	};
	btn_Up.setOnTouchListener(tL);
	btn_Down.setOnTouchListener(tL);
	btn_Left.setOnTouchListener(tL);
	btn_Right.setOnTouchListener(tL);
	// The surface is added first so the control layer draws over it.
	main.addView(canvas);
	main.addView(uiView);
	// Loads notes last because loadFile calls setMusic on the surface. It may return null when the
	// level has no .sav file.
	canvas.setNoteV(loadFile());
    }

    /**
     * Pauses the surface only while it is attached to the window, then restores the same paused
     * controls as the pause button.
     */
    @Override
    public void onPause() {
	if (canvas != null && canvas.getParent() != null) {
	    canvas.Pause();
	    modifyView.setVisibility(View.VISIBLE);
	    if (2 == canvas.mode) {
		if (speedBar.getVisibility() == View.INVISIBLE) {
		    speedBar.setVisibility(View.VISIBLE);
		    Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
		    speedBar.startAnimation(anim);
		    speedBar.setLayoutParams(speedBar.getLayoutParams());
		}
	    } else if (4 == canvas.mode) {
		DirBar.setVisibility(View.VISIBLE);
		btn_Up.setLayoutParams(btn_Up.getLayoutParams());
		btn_Down.setLayoutParams(btn_Down.getLayoutParams());
		btn_Left.setLayoutParams(btn_Left.getLayoutParams());
		btn_Right.setLayoutParams(btn_Right.getLayoutParams());
		DirBar.setLayoutAnimation(DirBar.getLayoutAnimation());
	    } else if (6 == canvas.mode) {
		if (seekBar.getVisibility() == View.INVISIBLE) {
		    seekBar.setVisibility(View.VISIBLE);
		    seekBar.setProgress(canvas.getSeek());
		    Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
		    seekBar.startAnimation(anim);
		    seekBar.setLayoutParams(seekBar.getLayoutParams());
		}
	    }
	    btn_setting.setVisibility(View.VISIBLE);
	    btn_pause.setVisibility(View.INVISIBLE);
	    btn_play.setVisibility(View.VISIBLE);
	}
	super.onPause();
    }

    /**
     * Releases the surface before the activity is torn down.
     */
    @Override
    public void onDestroy() {
	if (canvas != null) {
	    canvas.Destroy();
	}
	super.onDestroy();
    }

    /**
     * Created during field initialisation, so it runs on the thread that built the activity.
     * Message codes: 0 restores the paused controls, 1 and 100 place and show the delete or effect
     * grid beside the selected note, 2 and 101 hide them, 3 syncs the time bar, 10 destroys the
     * surface.
     */
    Handler mHL = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    if (msg.what == 0) {
		Button bnt = new Button(EditActivity.this);
		bnt.setFocusable(false);
		modifyView.setVisibility(View.VISIBLE);
		if (2 == canvas.mode) {
		    if (speedBar.getVisibility() == View.INVISIBLE) {
			speedBar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
			speedBar.startAnimation(anim);
			speedBar.setLayoutParams(speedBar.getLayoutParams());
		    }
		} else if (4 == canvas.mode) {
		    DirBar.setVisibility(View.VISIBLE);
		    btn_Up.setLayoutParams(btn_Up.getLayoutParams());
		    btn_Down.setLayoutParams(btn_Down.getLayoutParams());
		    btn_Left.setLayoutParams(btn_Left.getLayoutParams());
		    btn_Right.setLayoutParams(btn_Right.getLayoutParams());
		    DirBar.setLayoutAnimation(DirBar.getLayoutAnimation());
		} else if (6 == canvas.mode) {
		    if (seekBar.getVisibility() == View.INVISIBLE) {
			seekBar.setVisibility(View.VISIBLE);
			seekBar.setProgress(canvas.getSeek());
			Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.seek_appear);
			seekBar.startAnimation(anim);
			seekBar.setLayoutParams(seekBar.getLayoutParams());
		    }
		}
		btn_pause.setVisibility(View.INVISIBLE);
		btn_play.setVisibility(View.VISIBLE);
		btn_setting.setVisibility(View.VISIBLE);
	    } else if (msg.what == 1) {
		// Horizontal place comes from the track. Track 0 sits right of the mode column, track 1 is
		// centred and track 2 mirrors track 0 from the right edge. Other track ids keep the old
		// margin. With SW 480, grid width 200 and column width 60, the margins are 60, 140 and
		// 220.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
		if (canvas.selectedNote.trackID == 0) {
		    lp.leftMargin = modifyView.getWidth();
		} else if (canvas.selectedNote.trackID == 1) {
		    lp.leftMargin = (midlet.SW - lp.width) / 2;
		} else if (canvas.selectedNote.trackID == 2) {
		    lp.leftMargin = midlet.SW - lp.width - modifyView.getWidth();
		}
		// When other is 1 and SelectedIndex is 2, the grid is placed against endy instead of y.
		if (canvas.selectedNote.other == 1 && canvas.selectedNote.SelectedIndex == 2) {
		    if (MyCanvas.StartY + canvas.selectedNote.endy < popupView.getHeight() + 30) {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.endy + MyCanvas.noteH[canvas.selectedNote.type]);
			if (lp.topMargin < 30) {
			    lp.topMargin = 30;
			}
		    } else {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.endy - popupView.getHeight());
		    }
		} else {
		    // If the note's top on screen lies within grid height plus 30 of the top edge, the
		    // grid goes below the note, at least 30 down. Otherwise it sits directly above the
		    // note. With grid height 150, a note at 100 (under 180) puts the grid at 100 plus the
		    // note height, and a note at 400 puts it at 250.
		    if (MyCanvas.StartY + canvas.selectedNote.y < popupView.getHeight() + 30) {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.y + MyCanvas.noteH[canvas.selectedNote.type]);
			if (lp.topMargin < 30) {
			    lp.topMargin = 30;
			}
		    } else {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.y - popupView.getHeight());
		    }
		}
		popupView.setLayoutParams(lp);
		// Made visible only if not already shown, so repeated selections just move the grid.
		if (!popupView.isShown()) {
		    popupView.setVisibility(View.VISIBLE);
		}
	    } else if (msg.what == 2) {
		popupView.setVisibility(View.INVISIBLE);
	    } else if (msg.what == 3) {
		seekBar.setProgress(canvas.getSeek());
	    } else if (msg.what == 10) {
		if (canvas != null) {
		    canvas.Destroy();
		}
	    } else if (msg.what == 100) {
		// Same placement for the effect grid, measured with its own height.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupView1.getLayoutParams();
		if (canvas.selectedNote.trackID == 0) {
		    lp.leftMargin = modifyView.getWidth();
		} else if (canvas.selectedNote.trackID == 1) {
		    lp.leftMargin = (midlet.SW - lp.width) / 2;
		} else if (canvas.selectedNote.trackID == 2) {
		    lp.leftMargin = midlet.SW - lp.width - modifyView.getWidth();
		}
		if (canvas.selectedNote.other == 1 && canvas.selectedNote.SelectedIndex == 2) {
		    if (MyCanvas.StartY + canvas.selectedNote.endy < popupView1.getHeight() + 30) {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.endy + MyCanvas.noteH[canvas.selectedNote.type]);
			if (lp.topMargin < 30) {
			    lp.topMargin = 30;
			}
		    } else {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.endy - popupView1.getHeight());
		    }
		} else {
		    if (MyCanvas.StartY + canvas.selectedNote.y < popupView1.getHeight() + 30) {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.y + MyCanvas.noteH[canvas.selectedNote.type]);
			if (lp.topMargin < 30) {
			    lp.topMargin = 30;
			}
		    } else {
			lp.topMargin = (int) (MyCanvas.StartY + canvas.selectedNote.y - popupView1.getHeight());
		    }
		}
		popupView1.setLayoutParams(lp);
		if (!popupView1.isShown()) {
		    popupView1.setVisibility(View.VISIBLE);
		}
	    } else if (msg.what == 101) {
		popupView1.setVisibility(View.INVISIBLE);
	    }
	}
    };

    /**
     * Back is handled in three ways. While settings are open it goes to the default handling. With
     * no edits, TYPE 0 or 1 returns RESULT_CANCELED, TYPE 2 reopens AddLevelActivity with type 1
     * and finishes, and any other TYPE is consumed without effect. With edits, it asks before
     * leaving. The volume keys change the surface's sound level by one step and are consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
	boolean processed = true;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    if (settingDialog != null && settingDialog.isShowing()) {
		processed = super.onKeyDown(keyCode, msg);
	    } else if (!isModify) {
		if (TYPE == 0 || TYPE == 1) {
		    Intent intent = new Intent();
		    setResult(RESULT_CANCELED, intent);
		    processed = super.onKeyDown(keyCode, msg);
		} else if (TYPE == 2) {
		    Intent intent = new Intent(EditActivity.this, AddLevelActivity.class);
		    intent.putExtra("type", 1);
		    intent.putExtra("NewOrOpen", projectName);
		    startActivity(intent);
		    finish();
		}
	    } else {
		new myDialog(EditActivity.this, R.style.dialog).creat(true).setMessage(R.string.edit_exit_title)
			.addButtonDialog(myDialog.but_Left, R.string.tips_0x00a1, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				// After confirming, TYPE 2 reopens AddLevelActivity with the project but without
				// the type extra. Every TYPE then finishes.
				if (TYPE == 2) {
				    Intent intent = new Intent(EditActivity.this, AddLevelActivity.class);
				    intent.putExtra("NewOrOpen", projectName);
				    startActivity(intent);
				}
				finish();
			    }
			}).addButtonDialog(myDialog.but_Right, R.string.tips_0x00a2, null).showMyAlertDialog();
	    }
	    break;
	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    if (canvas != null) {
		canvas.Sound.setDecibel(-1);
	    }
	    break;
	case KeyEvent.KEYCODE_VOLUME_UP:
	    if (canvas != null) {
		canvas.Sound.setDecibel(1);
	    }
	    break;
	default:
	    processed = super.onKeyDown(keyCode, msg);
	    break;
	}
	return processed;
    }

    /** Returns false, after saying so, when the notes could not be written. */
    public boolean saveFile(Vector<Note> noteV, File file) {
	if (NoteEdit.HaveSDCard(EditActivity.this)) {
	    // time.t is written only when missing. It holds the total time as minutes:seconds with
	    // two-digit seconds, then two zero ints. A total of 125000 ms becomes "2:05".
	    File timeFile = new File(NoteEdit.savePath + "/" + projectName + "/" + "time.t");
	    if (!timeFile.exists()) {
		try {
		    timeFile.createNewFile();
		    FileOutputStream fos = new FileOutputStream(timeFile);
		    DataOutputStream dos = new DataOutputStream(fos);
		    int[] minSec = getFM(MyCanvas.TotalTime);
		    if (minSec[1] < 10) {
			dos.writeUTF(minSec[0] + ":0" + minSec[1]);
		    } else {
			dos.writeUTF(minSec[0] + ":" + minSec[1]);
		    }
		    dos.writeInt(0);
		    dos.writeInt(0);
		    dos.flush();
		    dos.close();
		    fos.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    // An existing file is deleted before writing, so a write that fails part-way leaves only
	    // the partial file.
	    if (file.exists()) {
		file.delete();
	    }
	    // sort
	    for (int i = 0; i < noteV.size(); i++) {
		for (int j = 0; j < noteV.size() - i - 1; j++) {
		    Note current = noteV.elementAt(j);
		    Note next = noteV.elementAt(j + 1);
		    if (current.MediaTime > next.MediaTime) {

			noteV.setElementAt(next, j);
			noteV.setElementAt(current, j + 1);
		    }
		}
	    }// ends of sort
	    try {
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream dos = new DataOutputStream(fos);
		// File layout: a note count, then trackID, MediaTime, endMediaTime, other, type and effID
		// per note.
		dos.writeInt(noteV.size());
		for (int i = 0; i < noteV.size(); i++) {
		    Note note = noteV.elementAt(i);
		    dos.writeInt(note.trackID);
		    dos.writeInt(note.MediaTime);
		    dos.writeInt(note.endMediaTime);
		    dos.writeInt(note.other);
		    dos.writeInt(note.type);
		    dos.writeInt(note.effID);
		}
		dos.flush();
		dos.close();
		fos.close();
	    } catch (IOException e) {
		e.printStackTrace();
		// On a write error the user sees a toast and false is returned. With no SD card, false is
		// returned with no message.
		Toast.makeText(this, R.string.file_0x00b1, 2000).show();
		return false;
	    }
	    return true;
	}
	return false;
    }

    /**
     * Reads the project's .c file, which holds a UTF song path, a UTF title and an int music type.
     * It then reads the .sav file for readLv into new Note objects with screen positions. It
     * returns null when that .sav file does not exist.
     */
    public Vector<Note> loadFile() {
	File file = new File(NoteEdit.savePath + "/" + projectName + "/" + projectName + ".c");
	if (file.exists()) {
	    try {
		FileInputStream fis = new FileInputStream(file);
		DataInputStream dis = new DataInputStream(fis);
		String songPath = dis.readUTF();
		File tempFile = new File(songPath);
		if (tempFile.exists()) {
		    canvas.setMusic(songPath);
		} else {
		    // When the stored song path is gone, the same file name is looked up inside the
		    // project folder: "/x/y/b.mp3" becomes projectFolder/b.mp3. A path with no slash is
		    // used whole.
		    tempFile = new File(file.getParentFile(), songPath.substring(songPath.lastIndexOf("/") + 1));
		    if (tempFile.exists()) {
			canvas.setMusic(tempFile.toString());
		    } else {
			Toast.makeText(this, R.string.file_0x00b0, 2000).show();
		    }
		}
		peopleName = dis.readUTF();
		musicType = dis.readInt();
		dis.close();
		fis.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	// Fallback for the -1 default; later loads reuse the resolved value.
	if (readLv == -1) {
	    readLv = level;
	}
	File savFile = new File(NoteEdit.savePath + "/" + projectName + "/" + projectName + readLv + ".sav");
	Vector<Note> vector = null;
	if (savFile.exists()) {
	    vector = new Vector<Note>();
	    try {
		FileInputStream fis = new FileInputStream(savFile);
		DataInputStream dis = new DataInputStream(fis);
		int num = dis.readInt();
		for (int i = 0; i < num; i++) {
		    Note note = new Note();
		    // Fields are read in exactly the order saveFile writes them: trackID, MediaTime,
		    // endMediaTime, other, type, effID. Both methods must change together. The note is
		    // added once its fields are read, so an IOException part-way leaves only the notes
		    // read in full in the returned vector.
		    note.trackID = dis.readInt();
		    note.MediaTime = dis.readInt();
		    note.endMediaTime = dis.readInt();
		    note.other = dis.readInt();
		    note.type = dis.readInt();
		    note.effID = dis.readInt();
		    vector.addElement(note);
		    // Screen place follows the stored time. x is the track's column origin plus 4. y moves
		    // up from OY in proportion to MediaTime over TotalTime across TotalLength, then by
		    // half the note height. With TotalLength 10000, TotalTime 100000 and MediaTime 5000,
		    // the note sits 500 above OY. trackID and type index MyCanvas arrays directly, so
		    // out-of-range values throw an exception that the IOException handler does not catch.
		    note.x = MyCanvas.pointO[note.trackID] + 4;
		    note.y = -(MyCanvas.TotalLength * note.MediaTime / MyCanvas.TotalTime) + MyCanvas.OY - MyCanvas.noteH[note.type] / 2;
		    note.endy = -(MyCanvas.TotalLength * note.endMediaTime / MyCanvas.TotalTime) + MyCanvas.OY - MyCanvas.noteH[note.type] / 2;
		}
		dis.close();
		fis.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return vector;
    }

    /**
     * Converts milliseconds to {minutes, seconds}; 125000 gives {2, 5}.
     */
    private int[] getFM(long l) {
	l = l / 1000;
	int[] dataM = new int[] { (int) l / 60, (int) l % 60 };
	return dataM;
    }

}
