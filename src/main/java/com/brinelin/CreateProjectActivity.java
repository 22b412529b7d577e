/*
 * Collects the details of a chosen song and writes them into a new project folder, then asks which
 * level to edit first. onCreate reads the song path and file name from the intent, finds the form
 * fields in the songinfo layout by child position and wires the create button. The button needs
 * storage and a non-empty name, asks before replacing an existing folder, and then calls
 * createProject. createProject clears the folder, writes the .c settings file and shows a level
 * picker that starts EditActivity with type 2.
 */
package com.brinelin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverel.music_en.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ui.SPTools;
import com.ui.myDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateProjectActivity extends Activity {
	
	
	String songPath;
	String projectName;
	String songName;
	
	String iconPath,themePath; //暂不使用
	
	EditText et_projectName,et_peopleName,et_offset;
	Spinner s_musicType;
	
	public AdView admobView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  
		Intent intent=getIntent();
		songPath=intent.getStringExtra("SongPath");
		songName=intent.getStringExtra("SongName");
		// Cuts the extension: "song.mp3" becomes "song". A name with no dot gives lastIndexOf -1,
		// and substring throws.
		songName=songName.substring(0, songName.lastIndexOf("."));
		
		ViewGroup main=(ViewGroup)View.inflate(this, R.layout.songinfo, null);
		
		main.setBackgroundResource(R.drawable.ui_background);
		
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		main.setLayoutParams(llp);
		
		RelativeLayout rvl=new RelativeLayout(this);
		rvl.addView(main, llp);
		
		admobView1=new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		admobView1.loadAd(new AdRequest());
		
		// A new banner has no layout parameters until it is added.
		RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rvl.addView(admobView1,rl);
		
		setContentView(rvl);
		// Fields are taken by child position in songinfo: 1 name, 3 author, 5 music type, 7
		// offset, 8 button. Reordering that layout breaks these casts.
		et_projectName=(EditText)main.getChildAt(1);
		et_projectName.setText(songName);
		et_peopleName=(EditText)main.getChildAt(3);
		s_musicType=(Spinner)main.getChildAt(5);
		et_offset=(EditText)main.getChildAt(7);
		
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.musictype, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		s_musicType.setAdapter(adapter);
		
		Button btn_Create=(Button)main.getChildAt(8);
		btn_Create.setText(R.string.btnText_create);
		btn_Create.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Kept in the field because createProject builds the .c path from projectName, not
				// from its File argument.
				projectName=et_projectName.getText().toString();
				boolean createNow=true;
				// With no name the path is the save folder itself, which must not be replaced.
				if(NoteEdit.HaveSDCard(CreateProjectActivity.this) && !TextUtils.isEmpty(projectName)){
					final File file=new File(NoteEdit.savePath+"/"+projectName);
					// An existing project is overwritten only after the user confirms. createNow keeps
					// createProject from also running at once.
					if(file.exists()){
						createNow=false;
						new myDialog(CreateProjectActivity.this,R.style.dialog).creat(true).setMessage(R.string.save_pro_replace)
						.addButtonDialog(myDialog.but_Left, getResources().getString(R.string.tips_0x00a4), new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int which) {
								createProject(file);
							}
						}).addButtonDialog(myDialog.but_Right, getResources().getString(R.string.tips_0x00a2), null).showMyAlertDialog();
					}
					if(createNow){
						createProject(file);
					}
				}
			}
		});
	}
	
	public boolean createProject(File projectDir){
		if(NoteEdit.HaveSDCard(CreateProjectActivity.this)){
			if(!projectDir.exists()){
				projectDir.mkdir();
			}
			// Runs after mkdir, so the folder of a replaced project goes through
			// SPTools.deleterDirAll before the settings file is written.
			SPTools.deleterDirAll(projectDir); //记得清除
			File file=new File(NoteEdit.savePath+"/"+projectName+"/"+projectName+".c");
			try{
				// The .c layout is: song path UTF, author UTF, music type int (spinner position),
				// offset int, icon UTF, theme UTF. Any reader must follow this order.
				file.createNewFile();
				FileOutputStream fileOutputStream=new FileOutputStream(file);
				DataOutputStream dos=new DataOutputStream(fileOutputStream);
				dos.writeUTF(songPath);
				dos.writeUTF(et_peopleName.getText().toString());
				dos.writeInt(s_musicType.getSelectedItemPosition());
				String offsetText=et_offset.getText().toString();
				if(TextUtils.isEmpty(offsetText)){
					// An empty offset is stored as 180. Text that is not an integer makes parseInt
					// throw, and nothing is opened.
					offsetText="180";
				}
				dos.writeInt(Integer.parseInt(offsetText));
				// writeUTF throws on null, so unset paths are stored as empty strings.
				if(iconPath==null)
					iconPath="";
				if(themePath==null)
					themePath="";
				dos.writeUTF(iconPath);
				dos.writeUTF(themePath);
				dos.flush();
				dos.close();
				fileOutputStream.close();
			}catch(Exception e){
				e.printStackTrace();
				// On any write failure, a toast is shown and false is returned before the level
				// picker is built.
				Toast.makeText(CreateProjectActivity.this, R.string.file_0x00b1, 2000).show();
				return false;
			}
			
			final myDialog levelDialog=new myDialog(CreateProjectActivity.this,R.style.dialog).creat(true);
			ListView levelList=new ListView(CreateProjectActivity.this);
			final List<String> data=new ArrayList<String>();
			
			String[] levelNames=getResources().getStringArray(R.array.levels);
			// A new project has no levels yet, so all three are offered.
			data.add(levelNames[0]);
			data.add(levelNames[1]);
			data.add(levelNames[2]);
			
			levelList.setAdapter(new ArrayAdapter<String>(CreateProjectActivity.this,android.R.layout.simple_list_item_1,data));
			levelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked row's text is matched against data to find the index. Here it
					// equals the position, because the list is not filtered.
					CharSequence name=((TextView)view).getText();
					
					levelDialog.dismiss();
					Intent intent=new Intent(CreateProjectActivity.this,EditActivity.class);
					// Type 2 tells EditActivity the project is new. No result is requested.
					intent.putExtra("type", 2);
					intent.putExtra("ProjectName", projectName);
					for(int i=0;i<data.size();i++){
						if(name.equals(data.get(i))){
							intent.putExtra("Level", i);
							break;
						}
					}
					
					startActivity(intent);
				}
			});
			
			levelDialog.setTitleText(R.string.btnText_add);
			levelDialog.setView(levelList);
			levelDialog.show();
			return true;
		}
		// Without storage nothing is written, and false is returned.
		return false;
	}
	
	@Override
	public void onDestroy() {
		admobView1.destroy();
		super.onDestroy();
	}
}
