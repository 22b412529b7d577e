package com.game.rpg90;

import com.game.angle.AngleSprite;
import com.game.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

/**
 * A number drawn as digit sprites centred on x, top at y: frames 0 to 9 are the digits, frame 10
 * the minus sign.
 */
public class Number {

	public int zhi;
	int x, y;
	int len;
	AngleSprite[] numSprite = new AngleSprite[11];

	public Number(int x, int y, AngleSpriteLayout layout) {
		this.x = x;
		this.y = y;
		for (int i = 0; i < numSprite.length; i++) {
			numSprite[i] = new AngleSprite(layout);
		}
		setNum(0);
	}

	public void setNum(int num) {
		zhi = num;
		String s = String.valueOf(num);
		len = s.length();
		int w = numSprite[0].roLayout.roWidth;
		int left = x - len * w / 2;
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			numSprite[i].setFrame(c == '-' ? 10 : c - '0');
			numSprite[i].mPosition.set(left + i * w, y);
		}
	}

	public void Draw(GL10 gl) {
		for (int i = 0; i < len; i++) {
			numSprite[i].draw(gl);
		}
	}
}
