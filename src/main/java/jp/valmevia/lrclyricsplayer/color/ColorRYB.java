/*
 * Converts a color read as red, yellow and blue into Android RGB by trilinear interpolation over a
 * cube whose eight corners hold fixed RGB values for pure and mixed paints. The int overload reads
 * the green channel as yellow and drops alpha.
 */
package jp.valmevia.lrclyricsplayer.color;

import android.graphics.Color;

/**
 * 函数名称 : ColorRYB
 * 功能描述 : RYB/RGB转换
 */

public class ColorRYB extends Color {
	/**
	 * Each row is one corner's RGB in the 0..1 range, ordered to match the weight terms below,
	 * with blue changing fastest, then yellow, then red.
	 */
	static final double[][] CUBE = new double[][]{
		{1, 1, 1},             //白
		{0, 0.34d, 1},         //蓝
		{1, 1, 0},             //黄
		{0, 0.66d, 0.48d},     //绿
		{1, 0, 0},             //红
		{0, 0, 0.5d},          //深蓝
		{1, 0.5d, 0},          //橙
		{0, 0, 0},             //黑
	};
	public static int ryb2rgb(int ARGB) {
		int R = red(ARGB);
		int Y = green(ARGB);    //green做yellow用
		int B = blue(ARGB);
		return ryb2rgb(R, Y, B);
	}
	public static int ryb2rgb(int r, int y, int b) {
		double red = r / 255.0d;
		double yel = y / 255.0d;
		double blu = b / 255.0d;
		double[] rgb = new double[3];
		// Each channel is a weighted sum of corner values. The eight weights add up to 1, so pure
		// red 255,0,0 gives row 4 exactly, and half red alone averages white and red into
		// 255,127,127.
		for(int k = 0; k < rgb.length; ++k) {
			rgb[k] = (
				            CUBE[0][k] * (1 - red) * (1 - yel) * (1 - blu) //1--白
				          +  CUBE[1][k] * (1 - red) * (1 - yel) * blu       //2--蓝
				          +  CUBE[2][k] * (1 - red) * yel * (1 - blu)       //3--黄
				          +  CUBE[3][k] * (1 - red) * yel * blu             //4--绿
				          +  CUBE[4][k] * red * (1 - yel) * (1 - blu)       //5--红
				          +  CUBE[5][k] * red * (1 - yel) * blu             //6--深蓝
				          +  CUBE[6][k] * red * yel * (1 - blu)             //7--橙
				          +  CUBE[7][k] * red * yel * blu                  //8--黑
			);
			rgb[k] *= 255.0d;
		}
		// Casting truncates toward zero, and rgb sets alpha to full.
		return rgb((int)rgb[0], (int)rgb[1], (int)rgb[2]);
	}
	
}
