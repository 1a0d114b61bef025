/*
 * A vertical bar for picking saturation and value under one hue. The upper half runs value from 0
 * at the top to 1 at the middle at full saturation. The lower half runs saturation from 1 at the
 * middle down to 0 at the bottom at full value. Touch events, setHue and setColor2 move the marker
 * or recolor the bar, then call update, which turns the touch y into saturation and value and
 * sends them with the resulting color to the listener. setColor only moves the marker. Colors pass
 * through ColorCircle.ryb2rgb, so the hue is read as RYB.
 */
package jp.valmevia.lrclyricsplayer.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 函数名称 : ColorBarView
 * 功能描述 : 饱和度/明度选择条 (上半部分为明度, 下半部分为饱和度)
 */

public class ColorBarView extends View { 
	private final float DENSITY;
	private Paint pen, pen2;
	private PointF touch;
	/**
	 * Hue in radians, as getColor expects it.
	 */
	private float hue;
	private int _color;
	public interface OnColorBarListener {
		public void onColorBarPick(float saturation, float value, int color);
	}
	private OnColorBarListener callback;
	public ColorBarView(Context context, AttributeSet attrset) {
		super(context, attrset);
		DENSITY = getContext().getResources().getDisplayMetrics().density;
		pen = new Paint();
		pen2 = new Paint();
		touch = new PointF();
		hue = 0.0f;
		_color = 0xffffffff;
		init(context);
	}
	private void init(Context context) {
		pen.setStrokeWidth(4.0f * DENSITY);
		pen.setAntiAlias(true);
		pen2.setStrokeWidth(0.0f);
		pen2.setAntiAlias(true);
		pen2.setColor(0xff888888);
	}
	public void release() {
		callback = null;
	}
	public void setOnColorBarListener(OnColorBarListener listener, int color) {
		callback = listener;
		_color = color;
	}
	public void setHue(float hue) {
		this.hue = hue;
		update();
		invalidate();
	}
	public void setColor2(int color) {
		float[] hsv = new float[]{0, 0, 0};
		Color.colorToHSV(color, hsv);
		// colorToHSV gives degrees, and the bar keeps its hue in radians.
		hue = radian(hsv[0]);
		float s = hsv[1];
		float v = hsv[2];
		int h = getHeight();
		int h2 = h / 2;
		// Inverse of getSaturation and getValue. On a 200 px bar, s 1 and v 0.4 put the marker at
		// y 40 in the upper half, while s 0.3 and v 1 put it at 0.7 * 100 + 100 = 170. Full s and
		// v sit at the middle.
		if(s == 1 && v == 1) {
			touch.y = h2;
		} else if(s > v) {
			touch.y = v * h2;
		} else {
			touch.y = (1 - s) * h2 + h2;
		}
		update();
		invalidate();
	}
	public void setColor(int color) { //aarrggbb
		int rgb = ColorCircle.ryb2rgb(color);
		float[] hsv = new float[]{0, 0, 0};
		Color.colorToHSV(color, hsv);
		// The second call overwrites hsv, so s and v come from the color after the RYB conversion.
		Color.colorToHSV(rgb, hsv);
		float s = hsv[1];
		float v = hsv[2];
		int h = getHeight();
		int h2 = h / 2;
		if(s == 1 && v == 1) {
			touch.y = h2;
		} else if(s > v) {
			touch.y = v * h2;
		} else {
			touch.y = (1 - s) * h2 + h2;
		}
		invalidate();
	}
	private float radian(float degree) {
		return (float) (degree / 180 * Math.PI);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Marker y depends on getHeight, so it is worked out again from the stored color once the
		// new size is known.
		if(changed) {
			setColor(_color);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float penWidth = pen.getStrokeWidth();
		int width = getWidth();
		int height = getHeight();
		// Both loops step by this fraction of the height per stroke: 200 px with an 8 px pen gives
		// 1/25. Value climbs through the upper half, then saturation falls through the lower half.
		float span = 1.0f / (height / penWidth);
		
		float s = 1, v;
		for(v = 0; v < 1.0f; v += span) {
			int c = getColor(1, hue, s, v);
			pen.setColor(c);
			canvas.drawLine(0, v * (height / 2), width, v * (height / 2), pen);
		}
		
		v = 1.0f;
		for(s = 1; s >= 0.0f; s -= span) {
			int c = getColor(1, hue, s, v);
			pen.setColor(c);
			//s = 1 - (y - h/2) / (h /2)
			//1 - s = (y - (h / 2)) / (h / 2)
			//(1 - s) * (h/2) = y - h/2;
			canvas.drawLine(0, (1 - s) * (height / 2) + height / 2, width, (1 - s) * (height / 2) + height / 2, pen);
		}
		
		// A thin gray line marks the touch y.
		canvas.drawLine(0, touch.y, width, touch.y, pen2);
	}
	private int getColor(float alpha, float h, float s, float v) {
		//h is radian
		float[] hsv = new float[]{(float)(h * 180 / Math.PI), s, v};
		int c = Color.HSVToColor(hsv); //rgb
		// The alpha byte goes into the top 8 bits and is added to the low 24 bits of the
		// RYB-converted color, so alpha 1 gives 0xff000000 plus RGB.
		int a = (((int)(0xff * alpha)) << 24);
		return a + (ColorCircle.ryb2rgb(c) & 0xffffff);
	}
	private float getSaturation(PointF touch) {
		//s = 1 - (y - h/2) / (h/2)
		int h = getHeight();
		float s = 1;
		int h2 = h / 2;
		// Above the middle, saturation stays 1. Below it, saturation falls linearly: y 150 on a
		// 200 px bar gives 1 - 50/100 = 0.5.
		if(h2 < touch.y) {
			s = 1 - (touch.y - h2) / h2;
		}
		return s;
	}
	private float getValue(PointF touch) {
		int h = getHeight();
		int h2 = h / 2;
		// Value rises from 0 at the top to 1 at the middle and stays 1 below that: y 25 on a 200
		// px bar gives 0.25.
		return h2 > touch.y ? touch.y / h2 : 1.0f;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		getParent().requestDisallowInterceptTouchEvent(true);
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touch.set(x, y);
			invalidate();
			update();
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
	private void update() {
		if(callback != null) {
			PointF p = touch;
			float s = getSaturation(p);
			float v = getValue(p);
			// The reported color always has full alpha.
			callback.onColorBarPick(s, v, getColor(1, hue, s, v));
		}
	}
}
