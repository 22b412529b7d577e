/*
 * Activity that runs the menu side of a rhythm game by swapping screens inside one container,
 * driven by a Handler keyed on message codes. A gameState integer records which screen is showing,
 * and the Back key and the menu buttons read it to decide what to do. Heavy screens are shown as a
 * progress spinner first, then built on a worker thread, which posts an "add" message so the built
 * view is attached on the UI thread. Picking a song starts MusicTap for a result, and
 * onActivityResult shows either the song list or a score screen; replay from the score screen
 * waits for the previous game surface to clear. Settings are copied from Pref into SPTools at
 * startup, and an AdMob banner sits in its own container.
 */
package com.dorverel.music_en;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brinelin.NoteEdit;
import com.game.angle.AngleSurfaceView;
import com.game.rpg90.MusicTap;
import com.game.rpg90.Tools;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ui.SPLocalMusicList;
import com.ui.SPTools;
import com.ui.SPgameSet;
import com.ui.SPprojectMessage;
import com.ui.myDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the home, song list, settings, help, about and score screens; its fields are shared
 * between the UI thread and the worker threads the handler starts.
 */
public class midlet extends Activity {

	/**
	 * Set in onCreate and handed to SPLocalMusicList and SPgameSet so they inflate their own
	 * layouts.
	 */
	LayoutInflater linf;
	/**
	 * Single screen container: each branch that shows a full screen clears it first, except
	 * M_GameOver, which relies on onActivityResult having already cleared it.
	 */
	ViewGroup mainViewGroup;
	/**
	 * Built on a worker thread; M_load_game and onActivityResult read its spMusicMsg, so both need
	 * the list to have been opened at least once.
	 */
	SPLocalMusicList spLocalMusicList;
	/**
	 * Shared centering params for every progress spinner; built in onCreate before the first
	 * queued message runs.
	 */
	RelativeLayout.LayoutParams RelaLayoutCenter=null;
	public static int SW,SH;
	public AdView admobView;// 谷歌广告
	/**
	 * Sent to MusicTap as the "dianjici" extra; it is 0 until the score screen's replay button
	 * sets it to 1, and the code here never sets it back.
	 */
	public int DianJiType=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requestWindowFeature only takes effect before
		// content is added.
		setFullSrceen();
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Static because other classes read midlet.SW/SH; initHomePage matches SH against 533 and 569.
		SW = display.getWidth();
		SH = display.getHeight();
		
		// The layout supplies relativeLayout1 as the screen container and relativeLayout2 as the
		// banner container.
		setContentView(R.layout.main);
		mainViewGroup=(ViewGroup)findViewById(R.id.relativeLayout1);
		adContainer=(ViewGroup)findViewById(R.id.relativeLayout2);
		linf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		//  Create an ad.
		admobView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); //admob 发布者 ID

	    // Create an ad request.
	    AdRequest adRequest = new AdRequest();
	    
	    // Start loading the ad in the background.
	    
	    admobView.loadAd(adRequest);
	   
	    // The banner lives outside mainViewGroup, so removeAllViews on screen changes never
	    // removes it.
	    adContainer.addView(admobView);
	    
	    
	    adContainer.setLayoutParams(adContainer.getLayoutParams()); 
	    
		
		// WRAP_CONTENT plus CENTER_IN_PARENT places each spinner in the middle of the container.
		RelaLayoutCenter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelaLayoutCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		
		// The home page is queued directly, skipping the spinner step; the handler only runs it
		// after onCreate returns, because both run on the main thread.
		gameState=CTS_Meun;
		handler.sendEmptyMessage(M_add__game_HomePage);
		
		// These are read before the queued home page message is handled, since that message waits
		// until onCreate has finished.
		SPTools.IsZhenDong=Pref.loadBoolean(this, "_zhen_dong");
		SPTools.IsTeXiao=Pref.loadBoolean(this, "_texiao");
		SPTools.GameSpeed=Pref.loadFloat(this, "_game_speed");
		
		
	}
	
	
	/**
	 * Each code matches one handler branch. "init" codes show a spinner and build on a worker
	 * thread, and "add" codes attach the result; they are compared with ==, so they only need to
	 * be distinct.
	 */
	public static final int M_init_music_local_search_interface = 0x00a00000+0x00000000;//初始化本地歌曲浏览界面
	public static final int M_add_music_local_search_interface = 0x00a00000+0x00000001;//添加本地歌曲浏览界面
	public static final int M_add_seek_music = 0x00a00000+0x00000002;//添加搜索界面
	public static final int M_init_game_HomePage = 0x00a00000+0x00000003;//初始化主页
	public static final int M_add__game_HomePage = 0x00a00000+0x00000004;//添加主页
	public static final int M_init_game_set = 0x00a00000+0x00000005;//初始化游戏设置界面
	public static final int M_add_game_set = 0x00a00000+0x00000006;//添加游戏设置界面
	public static final int M_userMessage = 0x00a00000+0x00000007;//用户反馈信息
	public static final int M_GameHelp = 0x00a00000+0x00000008;//游戏说明
	public static final int M_load_game_message = 0x00a00000+0x00000009;//载入游戏数据
	public static final int M_load_game = 0x00a00000+0x0000000a;//载入游戏
	public static final int M_GAME_RUN = 0x00a00000+0x0000000b;//游戏运行
	public static final int M_GameOver = 0x00a00000+0x0000000c;//游戏结束
	public static final int M_gameAbout = 0x00a00000+0x0000000e;//关于游戏
	
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread;
	 * worker threads only post to it and never touch views.
	 */
	@SuppressWarnings("deprecation")
	public Handler handler = new Handler(){
		
		public void handleMessage(Message m){
			
			
			// Shows the loading animation, then a worker thread sleeps 1 ms and sends the app back
			// to the home page in the menu state.
			if(m.what==M_load_game_message){
				mainViewGroup.removeAllViews();
				RelativeLayout nlv = (RelativeLayout)linf.inflate(R.layout.sp_load_anim, null);
				mainViewGroup.addView(nlv);
				new Thread(){public void run() {
					
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					gameState=CTS_Meun;
					handler.sendEmptyMessage(M_add__game_HomePage);
					
				};}.start();
				
				
			}else if(m.what==M_init_music_local_search_interface){
				
				mainViewGroup.removeAllViews();
				ProgressBar propBar = new ProgressBar(midlet.this);
				propBar.setLayoutParams(RelaLayoutCenter);
				mainViewGroup.addView(propBar);
				
				// The banner is hidden while the song list is shown; M_add__game_HomePage and
				// M_GameOver make it visible again.
				admobView.setVisibility(AdView.INVISIBLE);
				new Thread(){public void run() {
					// Construction and scanning happen off the UI thread; only the finished
					// linLayout is attached later by M_add_music_local_search_interface.
					spLocalMusicList=new SPLocalMusicList(midlet.this,linf);
					spLocalMusicList.initSPLocalMusicList();
					// The state changes before the add message is posted, so Back already treats
					// the screen as the song list when it appears.
					gameState=CTS_music_list;
					handler.sendEmptyMessage(M_add_music_local_search_interface);
				};}.start();
				
				
			}else if(m.what==M_add_music_local_search_interface){
				
				mainViewGroup.removeAllViews();
				mainViewGroup.addView(spLocalMusicList.linLayout);
				mainViewGroup.startAnimation(AnimationUtils.loadAnimation(midlet.this, R.anim.alphain));
				
				// Listeners are wired only after the list view is attached to the container.
				spLocalMusicList.setEcpandListViewListener();
				
			}else if(m.what==M_init_game_HomePage){
				
				mainViewGroup.removeAllViews();
				ProgressBar propBar = new ProgressBar(midlet.this);
				propBar.setLayoutParams(RelaLayoutCenter);
				mainViewGroup.addView(propBar);
				// The worker does no loading; it only sets the menu state and posts, so the home
				// page replaces the spinner on a later handler turn.
				new Thread(){public void run() {
					gameState=CTS_Meun;
					handler.sendEmptyMessage(M_add__game_HomePage);
				};}.start();
				
				
			}else if(m.what==M_add__game_HomePage){
				mainViewGroup.removeAllViews();
				// The home page is inflated fresh on every visit, which also restarts its button
				// animations.
				View HomePage = initHomePage();
				mainViewGroup.addView(HomePage);
				admobView.setVisibility(AdView.VISIBLE);
				HomePage.startAnimation(AnimationUtils.loadAnimation(midlet.this, R.anim.alphain));
				
				
				
				
			}else if(m.what==M_init_game_set){
				
				mainViewGroup.removeAllViews();
				
				ProgressBar propBar = new ProgressBar(midlet.this);
				propBar.setLayoutParams(RelaLayoutCenter);
				mainViewGroup.addView(propBar);
				
				new Thread(){public void run() {
					// The settings view is built off the UI thread; its rlv is attached by
					// M_add_game_set.
					sp_gameSet=new SPgameSet(midlet.this,linf);
					gameState=CTS_Set;
					handler.sendEmptyMessage(M_add_game_set);
				};}.start();
				
				
			}else if(m.what==M_add_game_set){
				mainViewGroup.removeAllViews();
				mainViewGroup.addView(sp_gameSet.rlv);
				mainViewGroup.startAnimation(AnimationUtils.loadAnimation(midlet.this, R.anim.alphain));
			}else if(m.what==M_gameAbout){
				// A dialog over the current screen; the menu click has set CTS_about, so the menu
				// buttons that check for CTS_Meun ignore taps until Back here restores it.
				myDialog myd=new myDialog(midlet.this,R.style.dialog).creat(true);
				myd.setTitleText(R.string.about_title);
				myd.setIconBackgroundResource(R.drawable.y004);
				myd.setMessage(R.string.about_msg);
				myd.showMyAlertDialog();
				myd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							gameState=CTS_Meun;
						}
						// Returning false leaves the key to the dialog's default handling, so Back
						// both closes it and resets the state.
						return false;
					}
				});
				
			}else if(m.what==M_load_game){
				// The selected song's details come from the list's spMusicMsg; the game's result
				// returns through onActivityResult under INTENT_GAME.
				SPprojectMessage spmm=spLocalMusicList.spMusicMsg;
				
				Intent intent = new Intent(midlet.this,MusicTap.class);
				intent.putExtra("dianjici", DianJiType);
				intent.putExtra("type", spmm.TYPE);
				intent.putExtra("peopleName", spmm.peopleName);
				intent.putExtra("musicType", spmm.musicType);
				intent.putExtra("songPath", spmm.songPath);
				intent.putExtra("themePath", spmm.themePath);
				intent.putExtra("vOffset", spmm.vOffset);
				intent.putExtra("icon", spmm.icon);
				intent.putExtra("totalTime", spmm.totalTime);
				intent.putExtra("songName", spmm.songName);
				intent.putExtra("ParentName", spmm.projectName);
				intent.putExtra("ParentNamePath", spmm.ParentPath);
				// The "dianjici" extra returned by the game is written back into DianJiCounter in
				// onActivityResult, so the next launch passes on the updated count.
				intent.putExtra("dianjishu", spmm.DianJiCounter);
				
				startActivityForResult(intent, INTENT_GAME);
				
			}else if(m.what==M_GameOver){
				
				// Added without clearing the container, because onActivityResult removed all views
				// before posting this message.
				ViewGroup vgroup=SPgameOverView(gameOver);
				mainViewGroup.addView(vgroup);
				admobView.setVisibility(AdView.VISIBLE);
				vgroup.startAnimation(AnimationUtils.loadAnimation(midlet.this, R.anim.alphain));
				
				boolean askForRating=Pref.loadBoolean(midlet.this, "pinglunyouxi");
				int baifen=Tools.GetRandom(0, 100);
				
				// The prompt appears only while the stored flag is true and the random draw is at
				// most 40; tapping "rate" clears the flag, while "not now" leaves it set, so the
				// prompt can come back after later games.
				if(askForRating&&baifen<=40){
					new myDialog(midlet.this, R.style.dialog)
					.creat(true)
					.setMessage("Do you like it?  Please give us feedback, so that we in the subsequent version provide better service for you.")
					.addButtonDialog(myDialog.but_Left, "rate", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Pref.saveBoolean(midlet.this, "pinglunyouxi", false);
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://market.android.com/details?id=com.dorverel.music_en")));
						}
					})
					.addButtonDialog(myDialog.but_Right, "not now", null)
					.showMyAlertDialog();
				}
			}else if(m.what==M_GameHelp){
				
				String[] help_msg=getResources().getStringArray(R.array.game_help);
				String[] help_title=getResources().getStringArray(R.array.game_help_tile);
				
				String[] key=getResources().getStringArray(R.array.list_adapter_key);
				// Six icons: the loop below indexes this array and help_title by help_msg's
				// length, so both need at least as many entries as help_msg.
				int []help_icon=new int[]{
						R.drawable.help_00,
						R.drawable.help_01,
						R.drawable.help_02,
						R.drawable.help_03,
						R.drawable.help_04,
						R.drawable.help_05};
				
				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
				
				for(int i=0;i<help_msg.length;i++)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(key[0], help_title[i]);
					map.put(key[1], help_msg[i]);
					map.put(key[2], help_icon[i]);
					data.add(map);
				}
				
				// The key array serves both as the map keys and as SimpleAdapter's from-list,
				// matched in order to the title, message and icon views.
				SimpleAdapter adapter=new SimpleAdapter(midlet.this, data, R.layout.help_item,
														key,
														new int[]{
															R.id.help_title,
															R.id.help_msg,
															R.id.help_icon});
				
				ListView lv = new ListView(midlet.this);
				// A transparent hint keeps the list background transparent while scrolling.
				lv.setCacheColorHint(Color.TRANSPARENT);
				lv.setSelector(R.color.none);
				lv.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
				lv.setAdapter(adapter);
				
				
				myDialog myd=new myDialog(midlet.this,R.style.dialog).creat(true);
				myd.setTitleText(R.string.help_title);
				myd.setIconBackgroundResource(R.drawable.y006);
				myd.setView(lv);
				myd.showMyAlertDialog();
				myd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// As with the about dialog, Back returns the state to the menu so the
						// guarded menu buttons work again.
						if(keyCode==KeyEvent.KEYCODE_BACK){gameState=CTS_Meun;}
						return false;
					}
				});
				
				
			}
		}
	};
	@Override
	public void onDestroy() {
		linf=null;
		mainViewGroup=null;
		spLocalMusicList=null;
		RelaLayoutCenter=null;
		sp_gameSet=null;
		// Releases the banner before the activity is torn down.
		admobView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Final instance ints with constant initializers, which lets onKeyDown use them as switch case
	 * labels.
	 */
	public final int CTS_Logo=-45056;//启动画面
	public final int CTS_initMeun=-45057;//初始化菜单
	public final int CTS_Meun=-45058;//菜单
	public final int CTS_initMusicList=-45059;//初始化本地歌曲列表
	public final int CTS_music_list=-45060;//本地歌曲列表
	public final int CTS_initSet=-45061;//初始化设置
	public final int CTS_Set=-45062;//设置
	public final int CTS_MeunToUserMessage=-45063;
	public final int CTS_SetToUserMessage=-45064;
	public final int CTS_MusicListToUserMessage=-45065;
	public final int CTS_help=-45066;
	public final int CTS_Load_GAME_Message=-45067;
	public final int CTS_GAME_RUN=-45068;
	public final int CTS_GameOver=-45069;
	public final int CTS_about=-45070;
	public final int INTENT_GAME=49152;//游戏界面请求码
	/**
	 * Starts at 0, which matches no state, until onCreate sets CTS_Meun.
	 */
	public int gameState=0;
	SPgameSet sp_gameSet;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back ends the app only from the menu or logo states. The transitional "init" states
			// have no case, so Back does nothing while a screen is loading.
			switch (gameState) {
			case CTS_Meun:
				finish();
				break;
			case CTS_Logo:
				finish();
				break;
			case CTS_music_list:
				// The transitional state holds until the worker thread sets CTS_Meun, so a second
				// Back during loading falls to default.
				gameState=CTS_initMeun;
				handler.sendEmptyMessage(M_init_game_HomePage);
				break;
			case CTS_Set:
				gameState=CTS_initMeun;
				handler.sendEmptyMessage(M_init_game_HomePage);
				break;
			case CTS_MeunToUserMessage:
				gameState=CTS_initMeun;
				handler.sendEmptyMessage(M_init_game_HomePage);
				break;
			case CTS_SetToUserMessage:
				gameState=CTS_initSet;
				handler.sendEmptyMessage(M_init_game_set);
				break;
			case CTS_MusicListToUserMessage:
				gameState=CTS_initMusicList;
				handler.sendEmptyMessage(M_init_music_local_search_interface);
				break;
				
			case CTS_GameOver:
				// While a replay is pending, Back on the score screen is ignored; otherwise it
				// returns to the song list.
				if(!isClickAG){
					gameState=CTS_initMusicList;
					handler.sendEmptyMessage(M_init_music_local_search_interface);
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	ViewGroup adContainer;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DianJiCounter is updated for any result type. Type 0 goes back to the song list, type 1
		// shows the score screen, and any other type only updates the counter.
		if(requestCode==INTENT_GAME){
			int type=data.getIntExtra("type", 0);
			SPprojectMessage spm=spLocalMusicList.spMusicMsg;
			spm.DianJiCounter=data.getIntExtra("dianjici", 0);
			if(type==0){
				mainViewGroup.removeAllViews();
				handler.sendEmptyMessage(M_init_music_local_search_interface);
				// Setting the state after posting still takes effect first, because the message
				// waits for this method to return on the same thread.
				gameState=CTS_initMusicList;
			}else if(type==1){
				// Order is score, mingzhonglv, zuidalianji, zuigaofen; SPgameOverView depends on
				// these slot positions.
				gameOver=new int[]{
						data.getExtras().getInt("score", 0),
						data.getExtras().getInt("mingzhonglv", 0),
						data.getExtras().getInt("zuidalianji", 0),
						data.getExtras().getInt("zuigaofen", 0)
				};
				mainViewGroup.removeAllViews();
				handler.sendEmptyMessage(M_GameOver);
				gameState=CTS_GameOver;
			}
		}
	}

	/**
	 * The menu is a fixed 320x569 box centered in the container. The inner 320x480 area gets a top
	 * margin of 53 when SH is 533 and 60 when SH is 569; for any other height it keeps the params
	 * from its layout.
	 */
	private RelativeLayout initHomePage(){
		RelativeLayout menuLayout=(RelativeLayout) linf.inflate(R.layout.sp_menu,null);
		RelativeLayout.LayoutParams menuParams=new RelativeLayout.LayoutParams(320,569);
		menuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		menuLayout.setLayoutParams(menuParams);
		initMeun(menuLayout);
		RelativeLayout innerLayout=(RelativeLayout) menuLayout.findViewById(R.id.relativeLayout1);
		RelativeLayout.LayoutParams innerParams=new RelativeLayout.LayoutParams(320,480);
		if(SH ==533){
			innerParams.topMargin=53;
			innerLayout.setLayoutParams(innerParams);
		}else if(SH==569){
			innerParams.topMargin=60;
			innerLayout.setLayoutParams(innerParams);
		}
		return menuLayout;
	}
	
	/**
	 * One shared listener tells the buttons apart by view identity. The player, set, about and
	 * promo buttons act only in CTS_Meun, so taps during a transition or under a dialog are
	 * ignored; help and edit do not check the state.
	 */
	private void initMeun(RelativeLayout rlv){
		final ImageButton
		_player=(ImageButton) rlv.findViewById(R.id.btn_0_player),
		_help=(ImageButton) rlv.findViewById(R.id.btn_2_music),
		_edit=(ImageButton)rlv.findViewById(R.id.btn_3_edit),
		_set=(ImageButton)rlv.findViewById(R.id.btn_4_set),
		_about=(ImageButton)rlv.findViewById(R.id.btn_5_about);
		ImageView _zhuanquan=(ImageView) rlv.findViewById(R.id.imageView2);
		final ImageView _tuiguang=(ImageView) rlv.findViewById(R.id.imageButton1);
		
		_zhuanquan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.edit));
		_tuiguang.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button));
		
		View.OnClickListener ocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v==_player){
					if(gameState==CTS_Meun){
						gameState=CTS_initMusicList;
						handler.sendEmptyMessage(M_init_music_local_search_interface);
					}
				}else if(v==_help){
					// The state is set after posting, but it still precedes the help dialog
					// because both run on the UI thread.
					handler.sendEmptyMessage(M_GameHelp);
					gameState=CTS_help;
				}else if(v==_edit){
					// The note editor opens as a separate activity, and gameState stays unchanged.
					Intent intent = new Intent(midlet.this, NoteEdit.class);
					startActivity(intent);
				}else if(v==_set){
					if(gameState==CTS_Meun){
						gameState=CTS_initSet;
						handler.sendEmptyMessage(M_init_game_set);
					}
				}else if(v==_about){
					
					if(gameState==CTS_Meun){
						gameState=CTS_about;
						handler.sendEmptyMessage(M_gameAbout);
					}
				}else if(v==_tuiguang){
					if(gameState==CTS_Meun){
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://market.android.com/details?id="
										+ "com.dorverel.music_xmas")));
					}
				}
			}
		};
		_player.setOnClickListener(ocl);
		_help.setOnClickListener(ocl);
		_edit.setOnClickListener(ocl);
		_set.setOnClickListener(ocl);
		_about.setOnClickListener(ocl);
		_tuiguang.setOnClickListener(ocl);
		
	}
	
	//游戏结束显示界面
	int gameOver[];
	
	private void setFullSrceen(){
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	 /**
	  * Reads four entries of results: slot 0 goes to gott_00, slot 3 to gott_01, slot 2 to gott_02,
	  * and slot 1 with a "%" to gott_03. With {1200, 87, 45, 3000} the texts are "1200", "3000",
	  * "45" and "87%".
	  */
	 public RelativeLayout SPgameOverView(int[] results){
			RelativeLayout transcript = (RelativeLayout)linf.inflate(R.layout.sp_transcript, null);
			((TextView)transcript.findViewById(R.id.gott_00)).setText(String.valueOf(results[0]));
			((TextView)transcript.findViewById(R.id.gott_01)).setText(String.valueOf(results[3])); 
			((TextView)transcript.findViewById(R.id.gott_02)).setText(String.valueOf(results[2])); 
			((TextView)transcript.findViewById(R.id.gott_03)).setText(results[1] + "%");
			ImageView promoButton=((ImageView)transcript.findViewById(R.id.imageButton1));
			promoButton.startAnimation(AnimationUtils.loadAnimation(midlet.this, R.anim.button));
			promoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://market.android.com/details?id="
									+ "com.dorverel.music_xmas")));
				}
			});
			
			((Button)transcript.findViewById(R.id.gott_04)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isClickAG blocks further taps, so only one waiting thread starts per score
					// screen.
					DianJiType=1;
					if(!isClickAG){
						isClickAG=true;
						new Thread(){public void run() {
							
							// 等待上一局的游戏界面释放后再重新开始
							while(AngleSurfaceView.mContext!=null){

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							// M_load_game reuses spLocalMusicList.spMusicMsg, so the same song
							// starts again, now with DianJiType 1.
							handler.sendEmptyMessage(M_load_game);
							
						};}.start();
						
					}
				}
			});
			
			return transcript;
		}

	 /**
	  * Static and set only by the replay button in the shown code; while it is true, Back on the
	  * score screen and further replay taps do nothing.
	  */
	 public static boolean isClickAG=false;
}
