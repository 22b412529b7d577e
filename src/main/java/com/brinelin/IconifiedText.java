package com.brinelin;

import android.graphics.drawable.Drawable;

/**
 * One entry of TwoActivity's list: text, icon, info (a size, or null) and kind (0 the up entry,
 * 1 a folder, 2 a song file).
 */
public class IconifiedText implements Comparable<IconifiedText> {
	/** 0 compares by text, 1 by kind. */
	public static int compareType = 0;

	private String mText;
	private Drawable mIcon;
	private String mInfo;
	private int mKind;

	public IconifiedText(String text, Drawable bullet, String info, int kind) {
		mText = text;
		mIcon = bullet;
		mInfo = info;
		mKind = kind;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public String getInfo() {
		return mInfo;
	}

	public int getKind() {
		return mKind;
	}

	public int compareTo(IconifiedText other) {
		if (compareType == 1)
			return mKind - other.mKind;
		return mText.compareTo(other.mText);
	}
}
