package com.ui;

import java.io.File;

/**
 * Settings shared by the screens, and folder helpers.
 */
public class SPTools {

	public static boolean IsZhenDong = true;
	public static boolean IsTeXiao = true;
	public static float GameSpeed;
	public static int gameDifficulty;
	/** 内置歌曲在 assets 中的目录 */
	public static String LoaclPath = "music/";

	/** Deletes a folder with all it holds. */
	public static void deleterDir(File dir) {
		deleterDirAll(dir);
		dir.delete();
	}

	/** Empties a folder. */
	public static void deleterDirAll(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleterDir(f);
				} else {
					f.delete();
				}
			}
		}
	}

	/** Which of the levels folder/&lt;name&gt;0.sav, 1.sav and 2.sav exist. */
	public static boolean[] getMusicDIF(File folder) {
		boolean[] have = new boolean[3];
		for (int i = 0; i < have.length; i++) {
			have[i] = new File(folder, folder.getName() + i + ".sav").exists();
		}
		return have;
	}
}
