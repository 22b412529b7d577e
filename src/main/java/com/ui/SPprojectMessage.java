package com.ui;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One song of the list: a built-in song (TYPE 1) or an editor project (TYPE 2).
 */
public class SPprojectMessage {

	/** Which myMusicList group holds it. */
	public int index;
	public int TYPE;
	public String projectName;
	public String songName;
	public String ParentPath;
	public String songPath;
	public String peopleName;
	public int musicType;
	public int vOffset;
	public String themePath;
	public Bitmap icon;
	public String totalTime;
	public int DianJiCounter;
	public boolean[] IsHaveDIF = new boolean[3];

	public SPprojectMessage(int index) {
		this.index = index;
	}

	public String getSongName() {
		return new File(songPath).getName();
	}
}
