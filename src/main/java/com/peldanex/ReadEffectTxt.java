package com.peldanex;

import android.content.Context;
import android.content.res.Resources;

import com.dorverel.music_en.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads an effect text from the assets into its blocks (children). The format, line by line
 * (surrounding blanks are dropped):
 * <pre>
 * # a comment; empty lines are skipped
 * head                 a line without "=" opens a block of that name (the ha_* texts)
 * bitmapname=ui/ui/pro.png
 * bitmapdata=92,54,0,0,92,54,4,4,46,27
 * end                  the text of ha_end closes the block
 * </pre>
 * A key is the text of a string resource (R.string.hd_bitmapname is "bitmapname"), "=" is the
 * text of ha_define and the items of an array are parted by the text of ha_regex. Lines outside a
 * block are skipped. loadAssets adds to the children already read; clear() empties them.
 */
public class ReadEffectTxt {

	Resources res;
	Context context;
	Vector<Hash> child = new Vector<Hash>();

	public ReadEffectTxt(Context context) {
		this.context = context;
		this.res = context.getResources();
	}

	public void loadAssets(String path) {
		String define = res.getString(R.string.ha_define);
		String end = res.getString(R.string.ha_end);
		Hash hash = null;
		try {
			InputStream is = context.getAssets().open(path);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int at = line.indexOf(define);
				if (at < 0) {
					if (line.equals(end)) {
						hash = null;
					} else {
						hash = new Hash(res, line);
						child.add(hash);
					}
				} else if (hash != null) {
					hash.put(line.substring(0, at).trim(), line.substring(at + define.length()).trim());
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The first block named by the key's text, or null. */
	public Hash getChild(int key) {
		return getChild(key, 0);
	}

	/** The k-th (from 0) block named by the key's text, or null. */
	public Hash getChild(int key, int k) {
		String name = res.getString(key);
		for (int i = 0; i < child.size(); i++) {
			if (child.elementAt(i).name.equals(name)) {
				if (k == 0) {
					return child.elementAt(i);
				}
				k--;
			}
		}
		return null;
	}

	/** The count of all blocks read. */
	public int getSize() {
		return child.size();
	}

	public void clear() {
		child.clear();
	}
}
