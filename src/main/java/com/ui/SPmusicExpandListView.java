package com.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.gameBitmap;
import com.dorverel.music_en.midlet;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The song list's adapter. Group 0 holds the built-in songs (TYPE 1, assets under
 * SPTools.LoaclPath), group 1 the user's projects (TYPE 2, the NoteEdit folder on external
 * storage). Only groups with songs are shown.
 */
public class SPmusicExpandListView extends BaseExpandableListAdapter {
	midlet mid;
	ExpandableListView explist;
	LayoutInflater linf;
	/** One list per shown group; group_Bitmap_Array holds the group's bitmap at the same index. */
	public ArrayList<ArrayList<SPprojectMessage>> child_MusicMessage_Array;
	public ArrayList<Bitmap> group_Bitmap_Array;
	/** Every song of each group, shown or not; SPprojectMessage.index is the group. */
	public Vector<SPprojectMessage>[] myMusicList;
	/** Best score of each song, for its row. */
	HashMap<SPprojectMessage, Integer> bestScore;
	int[] groupBitmapID = new int[] { R.drawable.ui_g001, R.drawable.ui_g002 };

	public SPmusicExpandListView(midlet midlet, ExpandableListView explist) {
		this.mid = midlet;
		this.explist = explist;
		linf = LayoutInflater.from(midlet);
	}

	@SuppressWarnings("unchecked")
	public void initMusicListView() {
		myMusicList = new Vector[2];
		myMusicList[0] = new Vector<SPprojectMessage>(0, 1);
		myMusicList[1] = new Vector<SPprojectMessage>(0, 1);
		bestScore = new HashMap<SPprojectMessage, Integer>();
		loadLocalMusic();
		loadProjectMusic();

		child_MusicMessage_Array = new ArrayList<ArrayList<SPprojectMessage>>();
		group_Bitmap_Array = new ArrayList<Bitmap>();
		for (int i = 0; i < myMusicList.length; i++) {
			if (myMusicList[i].size() > 0) {
				child_MusicMessage_Array.add(new ArrayList<SPprojectMessage>(myMusicList[i]));
				group_Bitmap_Array.add(gameBitmap.loadBitmap(mid, groupBitmapID[i]));
			}
		}
		explist.setAdapter(this);
		for (int i = 0; i < getGroupCount(); i++) {
			explist.expandGroup(i);
		}
	}

	/** Built-in songs: each folder music/&lt;name&gt;/ with &lt;name&gt;.c, its levels and time.t. */
	private void loadLocalMusic() {
		String[] names = null;
		try {
			names = mid.getAssets().list(SPTools.LoaclPath.substring(0, SPTools.LoaclPath.length() - 1));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (names == null) {
			return;
		}
		// Each entry is a song folder. Some hosts list the files inside the folders instead
		// ("demo/demo.c"), so the folder is the part before the first "/".
		TreeSet<String> folders = new TreeSet<String>();
		for (String name : names) {
			folders.add(name.split("/")[0]);
		}
		for (String name : folders) {
			String folder = SPTools.LoaclPath + name + "/";
			SPprojectMessage spmm = new SPprojectMessage(0);
			spmm.TYPE = 1;
			spmm.projectName = name;
			spmm.songName = name;
			spmm.ParentPath = SPTools.LoaclPath + name;
			String iconPath;
			try {
				iconPath = readHeader(spmm, mid.getAssets().open(folder + name + ".c"));
			} catch (IOException e) {
				// Not a song folder.
				continue;
			}
			try {
				InputStream is = mid.getAssets().open(folder + "time.t");
				DataInputStream dis = new DataInputStream(is);
				spmm.totalTime = dis.readUTF();
				dis.close();
			} catch (IOException e) {
				spmm.totalTime = "";
			}
			for (int i = 0; i < spmm.IsHaveDIF.length; i++) {
				try {
					mid.getAssets().open(folder + name + i + ".sav").close();
					spmm.IsHaveDIF[i] = true;
				} catch (IOException e) {
					spmm.IsHaveDIF[i] = false;
				}
			}
			if (iconPath.length() > 0) {
				try {
					InputStream is = mid.getAssets().open(iconPath);
					spmm.icon = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			spmm.DianJiCounter = Pref.loadSroce(mid, name + "jishuqi", "");
			bestScore.put(spmm, Pref.loadSroce(mid, name, "_score"));
			myMusicList[0].add(spmm);
		}
	}

	/** The editor's projects: each folder NoteEdit/&lt;name&gt;/ with &lt;name&gt;.c, as the editor writes them. */
	private void loadProjectMusic() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File[] folders = new File(Environment.getExternalStorageDirectory(), "NoteEdit").listFiles();
		if (folders == null) {
			return;
		}
		Arrays.sort(folders);
		for (File folder : folders) {
			String name = folder.getName();
			File head = new File(folder, name + ".c");
			if (!folder.isDirectory() || !head.exists()) {
				continue;
			}
			SPprojectMessage spmm = new SPprojectMessage(1);
			spmm.TYPE = 2;
			spmm.projectName = name;
			spmm.songName = name;
			spmm.ParentPath = folder.getPath();
			String iconPath;
			try {
				iconPath = readHeader(spmm, new FileInputStream(head));
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			if (iconPath.length() > 0) {
				spmm.icon = BitmapFactory.decodeFile(iconPath);
			}
			spmm.IsHaveDIF = SPTools.getMusicDIF(folder);
			// time.t: UTF song length, int click counter, int best score. The editor writes it
			// with the first saved level.
			int best = 0;
			spmm.totalTime = "";
			File time = new File(folder, "time.t");
			if (time.exists()) {
				try {
					DataInputStream dis = new DataInputStream(new FileInputStream(time));
					spmm.totalTime = dis.readUTF();
					spmm.DianJiCounter = dis.readInt();
					best = dis.readInt();
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bestScore.put(spmm, best);
			myMusicList[1].add(spmm);
		}
	}

	/**
	 * The .c header: UTF song path, UTF performer, int music type, int offset, UTF icon path, UTF
	 * theme path. Returns the icon path ("" when none).
	 */
	private String readHeader(SPprojectMessage spmm, InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		try {
			spmm.songPath = dis.readUTF();
			spmm.peopleName = dis.readUTF();
			spmm.musicType = dis.readInt();
			spmm.vOffset = dis.readInt();
			String iconPath = dis.readUTF();
			spmm.themePath = dis.readUTF();
			return iconPath;
		} finally {
			dis.close();
		}
	}

	public SPprojectMessage getExpandableAdapterChild(int groupPosition, int childPosition) {
		return child_MusicMessage_Array.get(groupPosition).get(childPosition);
	}

	@Override
	public int getGroupCount() {
		return child_MusicMessage_Array.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child_MusicMessage_Array.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_Bitmap_Array.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getExpandableAdapterChild(groupPosition, childPosition);
	}

	/** Ids are the positions, so that the list's packed positions give group and child back. */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = linf.inflate(R.layout.sp_music_list_index, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.mli_index)).setImageBitmap(group_Bitmap_Array.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = linf.inflate(R.layout.sp_music_list_masterplate, parent, false);
		}
		SPprojectMessage spmm = getExpandableAdapterChild(groupPosition, childPosition);
		ImageView icon = (ImageView) convertView.findViewById(R.id.music_icon);
		if (spmm.icon != null) {
			icon.setImageBitmap(spmm.icon);
		} else {
			icon.setImageResource(R.drawable.ui_music_moren);
		}
		((TextView) convertView.findViewById(R.id.music_name)).setText(spmm.songName);
		((TextView) convertView.findViewById(R.id.song_message)).setText(spmm.peopleName + "   " + spmm.totalTime);
		((TextView) convertView.findViewById(R.id.song_other))
				.setText(mid.getResources().getStringArray(R.array.musictype)[spmm.musicType]);
		((TextView) convertView.findViewById(R.id.dianjishu))
				.setText(mid.getString(R.string.dianjici, bestScore.get(spmm), spmm.DianJiCounter));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
