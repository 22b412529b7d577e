package com.peldanex;

import android.content.res.Resources;

import com.dorverel.music_en.R;

import java.util.HashMap;

/**
 * One block of an effect text: its name (head, anim, ...) and its key=value lines. A value is
 * read by the string resource whose text is the key; a missing key reads as null.
 */
public class Hash {

	String name;
	Resources res;
	HashMap<String, String> map = new HashMap<String, String>();

	Hash(Resources res, String name) {
		this.res = res;
		this.name = name;
	}

	void put(String key, String value) {
		map.put(key, value);
	}

	public String readString(int id) {
		return map.get(res.getString(id));
	}

	/** The value's items, parted by the text of ha_regex; an empty value gives no items. */
	public int[] readInt1Array(int id) {
		String[] s = readItems(id);
		if (s == null) {
			return null;
		}
		int[] a = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			a[i] = Integer.parseInt(s[i].trim());
		}
		return a;
	}

	float[] readFloat1Array(int id) {
		String[] s = readItems(id);
		if (s == null) {
			return null;
		}
		float[] a = new float[s.length];
		for (int i = 0; i < s.length; i++) {
			a[i] = Float.parseFloat(s[i].trim());
		}
		return a;
	}

	private String[] readItems(int id) {
		String v = readString(id);
		if (v == null) {
			return null;
		}
		if (v.length() == 0) {
			return new String[0];
		}
		return v.split(res.getString(R.string.ha_regex));
	}
}
