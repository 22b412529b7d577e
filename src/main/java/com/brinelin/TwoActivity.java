/*
 * Lets the user browse folders under one of two fixed roots and act on what they pick, with the
 * mode taken from the "NewOrOpen" intent extra. In new-song mode it lists folders and audio files
 * under NoteEdit.sdPath, and tapping a file starts CreateProjectActivity. In open mode it lists
 * project folders under NoteEdit.savePath: a tap opens AddLevelActivity, and a long press offers
 * to edit or delete the project. onCreate posts message 2, whose handler builds the list and calls
 * browseTo, which refills the shared directoryEntries through ListDir. clickedFile and
 * currentDirectory carry the chosen entry between the list callbacks, the edit dialog (message 0)
 * and the delete confirmation.
 */
package com.brinelin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwoActivity extends Activity {

	RelativeLayout mainViewGroup;

	// 文件和文件夹
	File clickedFile = null;

	public int xuanze = 100;
	public int shanchu = 101;
	
	String songName;

	/**
	 * Runs on the main thread. Message 0 opens the editor for the project folder in clickedFile,
	 * message 1 puts the backdrop and list back into mainViewGroup and relists clickedFile's
	 * parent, and message 2 builds the title and list for the current mode.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message m){
			if(m.what == 0){
				try {
					final LinearLayout linear = (LinearLayout) View.inflate(TwoActivity.this, R.layout.songinfo, null);
					final myDialog mydialog = new myDialog(
							TwoActivity.this, R.style.dialog).creat(false).setView(linear).showMyAlertDialog();
					linear.setMinimumWidth(240);
					linear.setAnimation(AnimationUtils.loadAnimation(
							TwoActivity.this, R.anim.alphain));
					
					// The project's info file sits inside the project folder and is named after
					// it, e.g. folder "song" holds "song.c". Its fields are read in a fixed order:
					// an unused leading string, the person name, the music type index and the
					// offset.
					File infoFile = new File(TwoActivity.this.clickedFile,
							TwoActivity.this.clickedFile.getName()+".c");
					FileInputStream fis = new FileInputStream(infoFile);
					DataInputStream dis = new DataInputStream(fis);
					dis.readUTF();
					final String oldPeopleName = dis.readUTF();
					final int oldMusicType = dis.readInt();
					final int offset = dis.readInt();
					dis.close();
					fis.close();
					
					final EditText etSongName = (EditText) linear.findViewById(R.id.e_songname);
					final EditText etPeopleName = (EditText) linear.findViewById(R.id.e_peoplename);
					final Spinner spType = (Spinner) linear.findViewById(R.id.e_musictype);
					final Button btSave = (Button) linear.findViewById(R.id.e_button);
					final EditText etOffset = (EditText)linear.findViewById(R.id.e_offset);
					
					etOffset.setText(String.valueOf(offset));
					etSongName.setText(TwoActivity.this.clickedFile.getName());
					etPeopleName.setText(oldPeopleName);
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			                TwoActivity.this, R.array.musictype, R.layout.simple_spinner_item);  
			        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);  
			        spType.setAdapter(adapter);
			        // The stored music type is used directly as the spinner position, so it must
			        // be a valid index into R.array.musictype.
			        spType.setSelection(oldMusicType);
					btSave.setText(R.string.edit_exit_save);
					btSave.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								String newName = etSongName.getText().toString();
								String newPeopleName = etPeopleName.getText().toString();
								String newOffset = etOffset.getText().toString();
								int newMusicType = spType.getSelectedItemPosition();
								// The files inside the folder are renamed before the folder
								// itself. Their old paths are built from the old folder path and
								// would not resolve once the folder has moved. An empty name, or
								// one that is taken, would leave the folder as it is: nothing moves.
								if(!newName.equals(TwoActivity.this.clickedFile.getName())){
									if(new File(TwoActivity.this.clickedFile.getParentFile(), newName).exists())
										throw new IOException(newName);
									File file = new File(TwoActivity.this.clickedFile,
											TwoActivity.this.clickedFile.getName()+"0.sav");
									if (file.isFile() && file.exists()) {
										file.renameTo(new File(TwoActivity.this.clickedFile,
												newName+"0.sav"));
									}
									file = new File(TwoActivity.this.clickedFile,
											TwoActivity.this.clickedFile.getName()+"1.sav");
									if (file.isFile() && file.exists()) {
										file.renameTo(new File(TwoActivity.this.clickedFile,
												newName+"1.sav"));
									}
									file = new File(TwoActivity.this.clickedFile,
											TwoActivity.this.clickedFile.getName()+"2.sav");
									if (file.isFile() && file.exists()) {
										file.renameTo(new File(TwoActivity.this.clickedFile,
												newName+"2.sav"));
									}
									file = new File(TwoActivity.this.clickedFile,
											TwoActivity.this.clickedFile.getName()+".c");
									file.renameTo(new File(TwoActivity.this.clickedFile,
											newName+".c"));
									TwoActivity.this.clickedFile.renameTo(
											new File(TwoActivity.this.clickedFile.getParentFile(),
													newName));
									// The File object still holds the old path after renameTo, so
									// it is rebuilt to point at the moved folder before the info
									// file is opened below.
									TwoActivity.this.clickedFile=new File(
											TwoActivity.this.clickedFile.getParentFile(),newName);
								}
								// The offset is compared as text, so "0180" counts as a change
								// from 180 and causes a rewrite with the same number.
								if(!newPeopleName.equals(oldPeopleName) || oldMusicType != newMusicType||
										!newOffset.equals(String.valueOf(offset))){
									// The info file is copied field by field into "<name>-.c",
									// replacing the name, type and offset and copying the first
									// and the two trailing strings unchanged. Only then is the
									// real file deleted and the copy renamed over it, so a failure
									// while copying leaves the original file in place.
									File tmpInfoFile = new File(TwoActivity.this.clickedFile, newName+"-.c");
									File realInfoFile = new File(TwoActivity.this.clickedFile, newName+".c");
									FileInputStream fis = new FileInputStream(realInfoFile);
										DataInputStream dis = new DataInputStream(fis);
										
									FileOutputStream fos = new FileOutputStream(tmpInfoFile);
										DataOutputStream dos = new DataOutputStream(fos);
								
										dos.writeUTF(dis.readUTF());
										dis.readUTF();
										dos.writeUTF(newPeopleName);

										dis.readInt();
										dos.writeInt(newMusicType);

										dis.readInt();
										// An emptied offset field is saved as 180. Other
										// non-numeric text makes parseInt throw, and the catch
										// below shows the error toast with the dialog still open.
										if(TextUtils.isEmpty(newOffset))
											newOffset = "180";
										dos.writeInt(Integer.parseInt(newOffset));

										dos.writeUTF(dis.readUTF());
										dos.writeUTF(dis.readUTF());
									dis.close();
									fis.close();
									dos.flush();
										dos.close();
									fos.close();
									realInfoFile.delete();
								    tmpInfoFile.renameTo(realInfoFile);
								}
								mydialog.dismiss();
								// Relisting the parent folder makes a renamed project appear under
								// its new name.
								browseTo(TwoActivity.this.clickedFile.getParentFile());
							} catch (Exception e1) {
								Log.v("M", "e 1");
								Toast.makeText(TwoActivity.this, R.string.file_0x00b1, 2000).show();
							}
						}
					});
				} catch (IOException e) {
									}
				
			}
			else if(m.what == 1){
				mainViewGroup.removeAllViews();
				mainViewGroup.addView(chenceng);
				mainViewGroup.addView(lv);
				lv.startAnimation(
						AnimationUtils.loadAnimation(TwoActivity.this, R.anim.alphain));
				
				TwoActivity.this.browseTo(clickedFile.getParentFile());
			}else if(m.what == 2){
				
				// The title is the mode's string resource. The list below is given a 40-pixel top
				// margin so it starts beneath the title.
				TextView tv_title = new TextView(TwoActivity.this);
				tv_title.setText(type);
				mainViewGroup.addView(tv_title);
				tv_title.startAnimation(AnimationUtils
						.loadAnimation(TwoActivity.this,R.anim.neworopen));
				lv = new ListView(TwoActivity.this);
				lv.setSelector(R.drawable.edit_listview_selector);
				  // type holds a string resource id, not a small code. If the extra matches
				  // neither mode, the list is created but never attached or filled.
				  if(type==R.string.sd_new){
					//创建歌曲工程  
                      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          					RelativeLayout.LayoutParams.WRAP_CONTENT,
          					RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin=40;
                    mainViewGroup.addView(lv,lp);
                  TwoActivity.this.browseTo(NoteEdit.sdPath);
                  }
					
                  else if(type==R.string.sd_open){
                	  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
              					RelativeLayout.LayoutParams.WRAP_CONTENT,
              					RelativeLayout.LayoutParams.WRAP_CONTENT);
                	  lp.topMargin=40; 
                	  lp.bottomMargin=50;
                      mainViewGroup.addView(lv,lp);
                  //打开已有歌曲工程 
                  ImageButton imageButton = new ImageButton(TwoActivity.this);
	  				imageButton.setBackgroundResource(R.color.none);
	  				imageButton.setImageResource(R.drawable.ic_menu_help);
	  				mainViewGroup.addView(imageButton);
	  				// addView without explicit params gives the button RelativeLayout params, so
	  				// this cast holds. The list's 50-pixel bottom margin leaves room for the help
	  				// button pinned bottom-right.
	  				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)imageButton.getLayoutParams();
	  				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  				imageButton.setOnClickListener(new View.OnClickListener(){
	  					public void onClick(View v) {
	  					new myDialog(TwoActivity.this, R.style.dialog).creat(true).setMessage(R.string.tips_0x00a7).showMyAlertDialog();
	  					}});
                    TwoActivity.this.browseTo(NoteEdit.savePath);
                   
                  }
			}
		}
	};
	ImageView chenceng;	
	ListView lv;
	int type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The caller passes R.string.sd_new or R.string.sd_open here. A missing extra gives 0,
		// which matches neither mode.
		type = getIntent().getIntExtra("NewOrOpen", 0);
		RelativeLayout root = (RelativeLayout) View
				.inflate(this, R.layout.main0, null);
		root.setBackgroundResource(R.drawable.ui_background);
		setContentView(root);
		
		mainViewGroup = (RelativeLayout) root.findViewById(R.id.relativeLayout1);
		RelativeLayout adContainer = (RelativeLayout) root.findViewById(R.id.relativeLayout2);
		// google Ad
		admobView1 = new AdView(this, AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		admobView1.loadAd(new AdRequest());
		adContainer.addView(admobView1);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
				mainViewGroup.getLayoutParams();
		rlp.height = midlet.SH - 50;
		mainViewGroup.setLayoutParams(rlp);
		
		
		// Added first, so this full-size coloured view is drawn beneath the title and list added
		// later by message 2.
		chenceng = new ImageView(this);
		chenceng.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		chenceng.setBackgroundResource(R.color._hei);
		mainViewGroup.addView(chenceng);
		
		// Posted rather than called directly, so the list is built after onCreate returns.
		handler.sendEmptyMessage(2);
		
	}
	public AdView admobView1;

	private File currentDirectory = new File("/");
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	
	/**
	 * Nothing happens for a non-directory. If listFiles returns null, for example when the folder
	 * cannot be read, a toast is shown and currentDirectory keeps its old value.
	 */
	private void browseTo(final File file) {
			if (file.isDirectory()) {
                final File[] fileList = file.listFiles();
                if (fileList != null) {
                        currentDirectory = file;
                        ListDir(fileList);
                } else Toast.makeText(TwoActivity.this,R.string.this_0x00aa,
                        Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Refills directoryEntries in place rather than replacing it, so the adapter created on the
	 * first call keeps working on the same list object.
	 */
	private void ListDir(File[] files) {
		directoryEntries.clear();
		if(type==R.string.sd_new){
		 
			
			// The up-one-level entry is left out at the mode's root. Its kind code is 0, folders
			// use 1 and audio files 2.
			if (!currentDirectory.equals(NoteEdit.sdPath)) {
				directoryEntries.add(new IconifiedText(
						getString(R.string.up_one_level),
						getResources().getDrawable(R.drawable.edit_uponelevel),
						null, 0));
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// The entry text is the path relative to currentDirectory. For example,
					// /sdcard/music/a.mp3 under /sdcard/music gives "a.mp3"; the +1 skips the
					// separator. Click handlers rebuild the File from this text.
					directoryEntries.add(new IconifiedText(files[i].getAbsolutePath()
							.substring(currentDirectory.getAbsolutePath().length() + 1),
							getResources().getDrawable(R.drawable.edit_folder),
							null, 1));
				} else if (checkEndsWithInStringArray(files[i].getName(),
						getResources().getStringArray(R.array.fileEndingAudio))) {
					directoryEntries.add(new IconifiedText(files[i].getAbsolutePath()
							.substring(currentDirectory.getAbsolutePath().length() + 1),
							getResources().getDrawable(R.drawable.edit_audio),
							formatSize(files[i].length()), 2));
				}
			}
		}else if(type==R.string.sd_open){

			
			if (!currentDirectory.equals(NoteEdit.savePath)) {
				directoryEntries.add(new IconifiedText(
						getString(R.string.up_one_level),
						getResources().getDrawable(R.drawable.edit_uponelevel),
						null, 0));
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					directoryEntries.add(new IconifiedText(files[i].getAbsolutePath()
							.substring(currentDirectory.getAbsolutePath().length() + 1),
							getResources().getDrawable(R.drawable.edit_project),
							null, 1));
				} 
			}
		}

		// sort once with each comparison mode
		IconifiedText.compareType = 0;
		// Collections.sort is stable, so after the second pass the entries follow mode 1, and
		// entries that tie under mode 1 keep their mode 0 order.
		Collections.sort(directoryEntries);
		IconifiedText.compareType = 1;
		Collections.sort(directoryEntries);
		
		IconifiedTextListAdapter adapter = null;
		// The adapter is created only for a fresh ListView, that is, the first listing after
		// message 2. Later listings reuse it and only notify it of the change.
		if(lv.getAdapter()==null){
			adapter = new IconifiedTextListAdapter(this);
			lv.setCacheColorHint(Color.TRANSPARENT);
			adapter.setListItems(directoryEntries);
			lv.setAdapter(adapter);
		}else{
			adapter = (IconifiedTextListAdapter)lv.getAdapter();
		}
		adapter.notifyDataSetChanged();
		
		if(type==R.string.sd_open)
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) {
					final String selectedFileString = directoryEntries.get(position)
					.getText();
			// Stored in the field so that message 0, handled later on the handler, knows which
			// project to edit.
			clickedFile = new File( currentDirectory, selectedFileString );
				final myDialog dialog = new myDialog(TwoActivity.this, R.style.dialog).creat(true);
				 ListView optionsList = new ListView(TwoActivity.this);
				 List<String> data = new ArrayList<String>();
				 data.add(getResources().getString(R.string.reb_genggai));
				 data.add(getResources().getString(R.string.delete));
				 optionsList.setSelector(R.drawable.edit_listview_selector);
					optionsList.setCacheColorHint(getResources().getColor(R.color.none));
				 optionsList.setAdapter(new ArrayAdapter<String>(TwoActivity.this, android.R.layout.simple_list_item_1, data));
				 optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Option 0 edits the project's details through the handler. Option 1 asks
						// for confirmation and then deletes the whole project folder.
						if(position == 0){
							handler.sendEmptyMessage(0);
						}else if(position == 1){
							new myDialog(TwoActivity.this, R.style.dialog).creat(true)
							.setTitleText(TwoActivity.this
									.clickedFile.getName()).setMessage(R.string.edit_delete_file)
							.addButtonDialog(myDialog.but_Right, R.string.tips_0x00a6, null).setButtonBackGroundResource(myDialog.but_Right, R.drawable.edit_btn_back_one)
							.addButtonDialog(myDialog.but_Left, R.string.tips_0x00a5, new DialogInterface.OnClickListener(){
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The path is rebuilt from the name captured at long-press
									// time, so the delete acts on that entry even if clickedFile
									// has changed since.
									clickedFile = new File(currentDirectory, selectedFileString);
							    		SPTools.deleterDir(clickedFile);
							    		browseTo(clickedFile.getParentFile());
								}})
									.setButtonBackGroundResource(myDialog.but_Left, R.drawable.edit_btn_back_one)
							.showMyAlertDialog();
						}
						
						// The options dialog closes on any choice. The edit and confirm dialogs
						// are separate dialogs and stay open.
						dialog.dismiss();
					}});
				 dialog.setView(optionsList);
				 dialog.setTitle(TwoActivity.this.clickedFile.getName());
				 dialog.show();
				return true;
		
			}});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedFileString = directoryEntries.get(position)
						.getText();
				// Matching is by the displayed label, so a folder whose name equals that label
				// would also be treated as going up a level.
				if (selectedFileString.equals(getString(R.string.up_one_level))) {
					upOneLevel();
				} else {
                  clickedFile = new File( currentDirectory,
                                selectedFileString );
                  if ( clickedFile.exists() ){
                    if ( clickedFile.isDirectory() ){
                    	// In new mode, folders are browsed into. In open mode, a folder is a
                    	// project and is handed to AddLevelActivity by its relative name.
                    	if(type==R.string.sd_new){
    						browseTo(clickedFile);
    					}else if(type==R.string.sd_open){
                    		Intent intent = new Intent(TwoActivity.this, AddLevelActivity.class);
    						intent.putExtra("type", 0);
    						intent.putExtra("NewOrOpen", selectedFileString);
    						startActivity(intent);
    					}
                          
                    }else {
                    	// Only new mode lists plain files, and only those with an audio ending, so
                    	// this branch starts a project from the chosen audio file.
                    	Intent intent = new Intent(TwoActivity.this, CreateProjectActivity.class);
                    	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
                    intent.putExtra("SongPath", clickedFile.getAbsolutePath());
                    intent.putExtra("SongName", selectedFileString);
                      startActivity(intent);
                     
                    }
                  }
					
				}
			}
		});
	}

	private void upOneLevel() {
		// At the filesystem root getParent is null and nothing happens. The mode roots only hide
		// the up entry; they do not stop this from going higher.
		if (this.currentDirectory.getParent() != null) {
			this.browseTo(this.currentDirectory.getParentFile());
		}
	}

	/**
	 * Picks the largest unit that keeps the value at 1 or more, with two decimals. For example,
	 * 500 gives "500 B" and 1536 gives "1.50 KB". The decimal mark follows the default locale.
	 */
	private String formatSize(long size) {
		final long SIZE_KB = 1024l;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		final long SIZE_GB = SIZE_MB * SIZE_KB;

		return size < SIZE_KB ? String.format("%d B", (int) size) : size < SIZE_MB ? String
				.format("%.2f KB", ((float) size / SIZE_KB)) : size < SIZE_GB ? String
				.format("%.2f MB", ((float) size / SIZE_MB)) : String.format(
				"%.2f GB", ((float) size / SIZE_GB));
	}

	/**
	 * Returns true if the name ends with any listed ending. The match is case-sensitive, and an
	 * empty array returns false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		for (int i = 0; i < fileEndings.length; i++) {
			if (checkItsEnd.endsWith(fileEndings[i])) {
				return true;
				}
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy(){
		System.gc();
		// The ad view is destroyed before the activity's own teardown in super.onDestroy.
		admobView1.destroy();
		super.onDestroy();
	}
	
}
