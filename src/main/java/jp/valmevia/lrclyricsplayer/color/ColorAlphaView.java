/*
 * A horizontal bar that paints the current color with alpha rising from 0 at the left edge to full
 * at the right, and reports that color with the alpha picked by touch. The color arrives through
 * setOnColorAlphaListener or setColor. Each down or move event stores the touch point, repaints,
 * and through update hands the recolored value to the listener. The listener is dropped when the
 * view leaves the window, so it has to be set again after the view is reattached.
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
 * 函数名称 : ColorAlphaView
 * 功能描述 : 透明度选择条
 */

public class ColorAlphaView extends View { 
	private final float DENSITY;
	private Paint pen, pen2;
	private PointF touch;
	private float hue;
	private int _color;
	public interface OnColorAlphaListener {
		public void onColorAlphaPick(int color);
	}
	private OnColorAlphaListener callback;
	public ColorAlphaView(Context context, AttributeSet attrset) {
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
	/**
	 * Stores the color without invalidating, so the gradient shows it only at the next draw.
	 */
	public void setOnColorAlphaListener(OnColorAlphaListener listener, int color) {
		callback = listener;
		_color = color;
	}
	/**
	 * Only repaints; the listener is not told of the new color.
	 */
	public void setColor(int color) {
		_color = color;
		invalidate();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float penWidth = pen.getStrokeWidth();
		int width = getWidth();
		int height = getHeight();
		// span is the fraction of the width one stroke covers: a 400 px bar with an 8 px pen gives
		// 1/50, so f steps by 0.02 and each line is a little more opaque than the last.
		float span = 1.0f / (width / penWidth);
		for(float f = 0.0f; f < 1.1f; f += span) {
			pen.setColor(getColor(_color, f));
			canvas.drawLine(f * width, 0, f * width, height, pen);
		}
	}
	/**
	 * Keeps the RGB of color and swaps in an alpha of the fraction times 255, truncated: 0.5 gives
	 * 127.
	 */
	private int getColor(int color, float alpha) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb((int)(alpha * 0xff), r, g, b);
	}
	private int getColor(PointF touch) {
		int width = getWidth();
		// The touch x as a fraction of the width: x = 100 on a 400 px bar gives 0.25, so alpha 63.
		// A finger past either edge gives 0 or 1.
		float alpha = Math.max(0.0f, Math.min(1.0f, (touch.x) / width));
		return getColor(_color, alpha);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Keeps a parent such as a scroll container from taking over the drag, so move events keep
		// arriving here.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touch.set(x, y);
			invalidate();
			update();
			break;
		// Lifting the finger consumes the event without reporting, so the pick made by the last
		// move stands.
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
			callback.onColorAlphaPick(getColor(p));
		}
	}
}
