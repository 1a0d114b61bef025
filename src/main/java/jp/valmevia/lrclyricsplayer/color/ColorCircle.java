/*
 * Holds an alpha, a hue range from hue to hue2 in degrees, and a saturation and value. It builds
 * colors by HSV, then passes them through the inherited RYB to RGB mapping. gradient fills an
 * array with evenly spaced hues across the range, optionally scaled in brightness through power.
 * The view classes reach the inherited ryb2rgb through this class.
 */
package jp.valmevia.lrclyricsplayer.color;

import android.graphics.Color;

/**
 * 函数名称 : ColorCircle
 * 功能描述 : 色相环
 */

public class ColorCircle extends ColorRYB {
	public float alpha, hue, hue2, saturation, value;
	public ColorCircle(float alpha,
		float hue, float hue2, float s, float v) {
		this.alpha = 1.0f;
		this.hue = 0;
		this.hue2 = 360.0f;
		this.saturation = this.value = 1.0f;
		this.alpha = alpha;
		this.hue = hue;
		this.hue2 = hue2;
		saturation = s;
		value = v;
	}
	public int ahsv(float h) {
		return ahsv(alpha, hue + h, saturation, value);
	}
	public static int ahsv(float a, float h, float s, float v) {
		// Wraps hues past 360 by whole turns so that hue plus offset stays on the wheel: 400
		// becomes 40.
		while(h > 360.f) {
			h -= 360.f;
		}
		float[] hsv = new float[]{h, s, v};
		int c = HSVToColor(hsv); //rgb
		int a2 = (((int)(0xff * a)) << 24);
		return a2 + (ryb2rgb(c) & 0xffffff);
	}
	public static int hsv(float h, float s, float v) {
		float[] hsv = new float[]{h, s, v};
		int c = HSVToColor(hsv); //rgb
		return ryb2rgb(c);
	}
	/**
	 * Scales R, G and B by brightness and keeps alpha. 0.5 halves each channel, truncating.
	 */
	public static int power(int c, float brightness) {
		int a = Color.alpha(c);
		int r = (int)(Color.red(c) * brightness);
		int g = (int)(Color.green(c) * brightness);
		int b = (int)(Color.blue(c) * brightness);
		return Color.argb(a, r, g, b);
	}
	public void gradient(int[] colors, float brightness) {
		int span = colors.length;
		float side;
		// Width of the range in degrees, wrapping through 0 when hue2 is not above hue: hue 300
		// with hue2 60 gives 120.
		if(hue2 > hue) {
			side = hue2 - hue;
		} else {
			side = hue2 + 360.f - hue;
		}
		// Entry i gets hue + side / length * i, so the last entry stops one step short of hue2: 4
		// entries over 120 degrees sit 0, 30, 60 and 90 degrees past hue.
		for(int i = 0; i < span; i++) {
			colors[i] = power(ahsv((side / span) * i), brightness);
		}
	}
	public void gradient(int[] colors) {
		int span = colors.length;
		float side;
		if(hue2 > hue) {
			side = hue2 - hue;
		} else {
			side = hue2 + 360.f - hue;
		}
		for(int i = 0; i < span; i++) {
			colors[i] = ahsv((side / span) * i);
		}
	}
}
