/*
 * Decodes a drawable resource id into a Bitmap with default options.
 */
package com.dorverel.music_en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class gameBitmap {

	public static Bitmap loadBitmap(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
}
