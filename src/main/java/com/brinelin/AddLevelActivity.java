/*
 * Shows the levels that exist for one project and lets the user open, delete or add a level. Every
 * screen change goes through the handler: message 3 rebuilds the layout through initListView,
 * which also refreshes the have flags from the project folder; message 0 lists the levels not yet
 * present; message 1 asks what a new level starts from; message 2 confirms deleting a level picked
 * by long press. The Level field carries the chosen index from a click listener to the later
 * message, so it is set before messages 1 and 2 are sent. Returning from the editor with request
 * code 10 sends message 3 again, so the list shows saved changes.
 */
package com.brinelin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorverel.music_en.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ui.SPTools;
import com.ui.myDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddLevelActivity extends Activity {

	/**
	 * Read from the "type" extra; the value 1 makes onKeyDown send every key press back to
	 * NoteEdit.
	 */
	int TYPE;
	/**
	 * Index into R.array.levels, set by the click listeners and read later by messages 1 and 2.
	 */
	int Level;
	
	String projectName;
	RelativeLayout main;
	
	/**
	 * One flag per level from SPTools.getMusicDIF, indexed like R.array.levels; refilled on each
	 * rebuild and read by messages 0 and 1.
	 */
	boolean[] have;
	
	myDialog myDialogXinJian,myDialogCreatMsg;
	public AdView admobView1;
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				myDialogXinJian=new myDialog(AddLevelActivity.this,R.style.dialog).creat(true);
				ListView lv=new ListView(AddLevelActivity.this);
				lv.setSelector(R.drawable.edit_listview_selector);
				List<String> missingLevelNames=new ArrayList<String>();
				myDialogXinJian.setTitleText(R.string.btnText_add);
				final String[] str=getResources().getStringArray(R.array.levels);
				// Index i of have pairs with str[i], so only names whose flag is false are
				// offered.
				for(int i=0;i<have.length;i++){
					if(!have[i])
						missingLevelNames.add(str[i]);
				}
				lv.setAdapter(new ArrayAdapter<String>(AddLevelActivity.this, android.R.layout.simple_list_item_1, missingLevelNames));
				myDialogXinJian.setView(lv);
				myDialogXinJian.showMyAlertDialog();
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long arg3) {
						String selectedName = (String)adapterView.getAdapter().getItem(position);  
						Intent intent=null;
						// The list position is not the level index because the list is filtered.
						// For example, if only level 0 exists, the list shows str[1] and str[2],
						// and position 0 must give Level 1, so the name is searched in the full
						// array.
						for(int i=0;i<str.length;i++){
							if(str[i].equals(selectedName)){
								Level=i;
								break;
							}
						}
						boolean hasExistingLevel=false;
						// hasExistingLevel is true when at least one level already exists. In that case
						// message 1 asks what to start from; otherwise the editor opens directly
						// with no readLv.
						for(int i=0;i<have.length;i++){
							if(have[i]){
								hasExistingLevel=true;
								break;
							}
						}
						if(hasExistingLevel){
							handler.sendEmptyMessage(1);
						}else{
							intent=new Intent(AddLevelActivity.this,EditActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("Level", Level);
							intent.putExtra("ProjectName", projectName);
							// Request code 10 makes onActivityResult rebuild the list when the
							// editor returns.
							startActivityForResult(intent, 10);
						}
						myDialogXinJian.dismiss();
					}
				});
				
			}else if(msg.what==1){
				myDialogCreatMsg=new myDialog(AddLevelActivity.this,R.style.dialog).creat(true);
				ListView lv=new ListView(AddLevelActivity.this);
				lv.setSelector(R.drawable.edit_listview_selector);
				List<String> choices=new ArrayList<String>();
				
				final String[] startChoices=getResources().getStringArray(R.array.creatMsg);
				// Entry 0 always stands for starting from nothing (readLv -1). Then
				// startChoices[i+1] is added for each existing level i. For example, with levels 0
				// and 2 present, the choices are startChoices[0], [1] and [3].
				choices.add(startChoices[0]);
				
				for(int i=0;i<have.length;i++){
					if(have[i]){
						choices.add(startChoices[i+1]);
					}
				}
				lv.setAdapter(new ArrayAdapter<String>(AddLevelActivity.this,android.R.layout.simple_list_item_1,choices));
				myDialogCreatMsg.setView(lv);
				myDialogCreatMsg.showMyAlertDialog();
				
				myDialogCreatMsg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back reopens the name list through message 0 instead of only closing.
						// Returning false lets the dialog handle the key as well.
						if(keyCode==KeyEvent.KEYCODE_BACK){
							handler.sendEmptyMessage(0);
							myDialogCreatMsg.dismiss();
						}
						return false;
					}
				});
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						
						Intent intent=new Intent(AddLevelActivity.this,EditActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("Level", Level);
						
						String selectedName = (String)parent.getAdapter().getItem(position);  
						
						// The name is mapped back to its startChoices index k: k 0 gives readLv
						// -1, and any other k gives readLv k-1. For example, picking
						// startChoices[3] sends readLv 2.
						for(int i=0;i<startChoices.length;i++){
							if(startChoices[i].equals(selectedName)){
								if(i==0)
									intent.putExtra("readLv", -1);
								else
									intent.putExtra("readLv", i-1);
							}
						}
						
						intent.putExtra("ProjectName", projectName);
						startActivityForResult(intent,10);
						myDialogCreatMsg.dismiss();
					}
				});
				
			}else if(msg.what==2){
				
				new myDialog(AddLevelActivity.this,R.style.dialog).creat(true).setMessage(R.string.tips_0x00a0)
				.addButtonDialog(myDialog.but_Left, R.string.tips_0x00a1, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface arg0, int arg1) {
						// The level file is named project name plus suffix[Level] inside the
						// project folder.
						File levelFile=new File(NoteEdit.savePath+"/"+projectName+"/"+projectName+getResources().getStringArray(R.array.suffix)[Level]);
						if(levelFile.exists())
							levelFile.delete();
						//用来写入到新的(没那个游戏等级)
						try {
							// time.t is rewritten into _time.t. Its leading UTF string is copied,
							// then three ints are written: 0 at position Level and, at the other
							// positions, ints read in order from time.t. One more read int is
							// written last. If time.t is missing, only the level file is removed.
							// Exceptions are printed, and the list is still rebuilt.
							File rfile=new File(NoteEdit.savePath+"/"+projectName+"/time.t");
							if(rfile.exists()){
								FileInputStream fis=new FileInputStream(rfile);
								DataInputStream dis=new DataInputStream(fis);
								File wfile=new File(NoteEdit.savePath+"/"+projectName+"/_time.t");
								wfile.createNewFile();
								FileOutputStream fos=new FileOutputStream(wfile);
								DataOutputStream dos=new DataOutputStream(fos);
								dos.writeUTF(dis.readUTF());
								for(int i=0;i<3;i++){
									if(Level==i){
										dos.writeInt(0);
									}else{
										dos.writeInt(dis.readInt());
									}
								}
								dos.writeInt(dis.readInt());
								
								dis.close();
								fis.close();
								dos.flush();
								dos.close();
								fos.close();
								
								// The original is deleted first so that renaming _time.t takes its
								// place.
								rfile.delete();
								wfile.renameTo(rfile);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Only the left button rebuilds; the right button has no listener and only
						// closes the dialog.
						handler.sendEmptyMessage(3);
					}
				}).addButtonDialog(myDialog.but_Right, R.string.tips_0x00a2, null).showMyAlertDialog();
			}else if(msg.what==3){
				
				// Message 3 rebuilds the whole screen. It clears it, adds the level layout, adds
				// the banner again (its bottom rule from onCreate is kept), then adds a help
				// button at the bottom right, 50 pixels up.
				main.removeAllViews();
				LinearLayout linearLayout=initListView();
				main.addView(linearLayout, RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				main.addView(admobView1);
				// Replaces the parameters that addView gave the layout, adding a top margin of 5.
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				lp.topMargin=5;
				linearLayout.setLayoutParams(lp);
				
				ImageButton imageButton=new ImageButton(AddLevelActivity.this);
				imageButton.setBackgroundResource(R.color.none);
				imageButton.setImageResource(R.drawable.ic_menu_help);
				main.addView(imageButton);
				// addView has already given the button RelativeLayout parameters, which are cast
				// and changed in place.
				RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)imageButton.getLayoutParams();
				rl.bottomMargin=50;
				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imageButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						new myDialog(AddLevelActivity.this,R.style.dialog).creat(true).setMessage(R.string.tips_0x00a3).showMyAlertDialog();
					}
				});
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent=getIntent();
		TYPE=intent.getIntExtra("type", 0);
		// The project name comes from the "NewOrOpen" extra.
		projectName=intent.getStringExtra("NewOrOpen");
		
		main=new RelativeLayout(this);
		
		main.setBackgroundResource(R.drawable.ui_background);
		
		admobView1=new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		admobView1.loadAd(new AdRequest());
		
		// A new banner has no layout parameters until it is added.
		RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		admobView1.setLayoutParams(rl);
		
		setContentView(main);
		// The first layout is built through message 3, so it is filled on the next pass of the
		// main loop and not inside onCreate.
		handler.sendEmptyMessage(3);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With TYPE 1, every key is consumed, including back. NoteEdit is started with CLEAR_TOP,
		// which removes the activities above an existing NoteEdit instance. Any other TYPE keeps
		// the default handling.
		if(TYPE==0){
			return super.onKeyDown(keyCode, event);
		}else if(TYPE==1){
			Intent intent=new Intent(this,NoteEdit.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner before the activity goes away.
		admobView1.destroy();
		super.onDestroy();
	}
	
	/**
	 * Builds a vertical layout: project name, heading, list of existing levels and, if fewer than
	 * three exist, an add button. As a side effect it refreshes have, which the handler messages
	 * depend on.
	 */
	public LinearLayout initListView(){
		LinearLayout linear=new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv1=new TextView(this);
		tv1.setPadding(5, 5, 0, 5);
		tv1.setTextSize(11);
		tv1.setText(projectName);
		linear.addView(tv1);
		
		TextView tv=new TextView(this);
		tv.setPadding(20, 20, 0, 10);
		tv.setTextSize(18);
		tv.setText(R.string.title_had_level);
		linear.addView(tv);
		final ListView levelList=new ListView(this);
		levelList.setSelector(R.drawable.edit_listview_selector);
		levelList.setPadding(0, 5, 0, 5);
		have=SPTools.getMusicDIF(new File(NoteEdit.savePath+"/"+projectName));
		
		List<String> existingLevelNames=new ArrayList<String>();
		
		final String[] str=getResources().getStringArray(R.array.levels);
		for(int i=0;i<have.length;i++){
			if(have[i]){
				existingLevelNames.add(str[i]);
			}
		}
		levelList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,existingLevelNames));
		levelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
					long arg3) {
				// Sets Level by name, then asks for confirmation through message 2. Returning true
				// marks the long press as handled.
				String selectedName = (String)adapterView.getAdapter().getItem(position);  
				for(int i=0;i<str.length;i++){
					if(str[i].equals(selectedName)){
						Level=i;
						break;
					}
				}
				handler.sendEmptyMessage(2);
				return true;
			}
			
		});
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				String selectedName = (String)adapterView.getAdapter().getItem(position);  
				
				// Opens an existing level with type 1. startActivity is used without a request
				// code, so coming back does not rebuild the list.
				for(int i=0;i<str.length;i++){
					if(selectedName.equals(str[i])){
						Intent intent=new Intent(AddLevelActivity.this,EditActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("Level", i);
						intent.putExtra("ProjectName", projectName);
						startActivity(intent);
						return;
					}
				}
			}
		});
		
		linear.addView(levelList);
		
		// Three levels is the most a project holds, so the add button is left out once all of them
		// exist.
		if(existingLevelNames.size()<3){
			Button button=new Button(this);
			button.setBackgroundResource(R.drawable.edit_btn_back_one);
			button.setText(R.string.btnText_add);
			button.setTextColor(0xfff9f9f9);
			linear.addView(button);
			// linear.addView has given the button LinearLayout parameters, which are reused to set
			// its margins.
			LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams)button.getLayoutParams();
			ll.setMargins(0, 5, 0, 5);
			button.setLayoutParams(ll);
			button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					handler.sendEmptyMessage(0);
				}
			});
		}
		
		return linear;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code under request 10 rebuilds, including cancel.
		if(requestCode==10){
			handler.sendEmptyMessage(3);
		}
	}
}
