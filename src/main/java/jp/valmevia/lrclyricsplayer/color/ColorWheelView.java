/*
 * A hue ring drawn around the middle of the view. Touching inside the ring reports the hue at that
 * angle along with its full-saturation, full-value color. onLayout sets the radius and center that
 * onDraw, touchRegion and getHue rely on, so touches are read against the last laid-out size.
 * Colors are drawn and reported through ColorCircle.ryb2rgb, so hues follow the RYB wheel. The
 * listener is cleared when the view detaches.
 */
package jp.valmevia.lrclyricsplayer.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;

/**
 * 函数名称 : ColorWheelView
 * 功能描述 : 颜色全部可能的Wheel列表
 */

public class ColorWheelView extends View { 
	private final float DENSITY;
	private final float MARGIN; //外边距
	private float LENGTH; //宽度
	/**
	 * Turns the drawing back a quarter turn so that angle 0 lands at the top of the ring.
	 */
	private final static float PHASE = (float)Math.PI / 2;
	
	private Paint pen;
	private float radius;
	private PointF touch;
	private PointF center;
	
	public interface OnColorWheelListener {
		public void onColorWheelPick(float hue, int color); //色相 选中的颜色
	}
	private OnColorWheelListener callback;
	
	public ColorWheelView(Context context, AttributeSet attrset) {
		super(context, attrset);
		DENSITY = getContext().getResources().getDisplayMetrics().density;
		MARGIN = 0.0f * DENSITY;
		LENGTH = 48.0f * DENSITY;
		pen = new Paint();
		touch = new PointF();
		center = new PointF();
		init(context);
	}
	private void init(Context context) {
		pen.setStrokeWidth(6.0f * DENSITY);
		pen.setAntiAlias(true);
		// Ring thickness comes from a dimension resource and replaces the 48 dp set in the
		// constructor.
		LENGTH = getResources().getDimension(R.dimen.pref_color_touch_size);
	}
	public void setOnColorWheelListener(OnColorWheelListener listener, int color) { //aarrggbb
		callback = listener;
		setColor(color);
	}
	public void release() {
		callback = null;
	}
	private void setColor(int color) {
		float r = 10; //半径
		float[] hsv = new float[]{0, 0, 0};
		Color.colorToHSV(color, hsv);
		float h = hsv[0]; //色相
		
		touch.x = (float)(r * Math.cos(radian(h)));
		touch.y = (float)(r * Math.sin(radian(h)));
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		int s = Math.min(width, height);
		// The ring fits the shorter side: a 300 by 400 view gives radius 150 centered at 150, 200.
		radius = (float)s / 2 - MARGIN;
		center.set((float)width / 2, (float)height / 2);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float penWidth = pen.getStrokeWidth();
		float span = 0.02f;
		// Spokes run from the inner radius r2 to the outer radius r1. Steps of 0.02 radians give
		// about 315 spokes around the ring.
		float r2 = radius - LENGTH;
		float r1 = radius; //top
		float alpha = 1.0f;
		float saturation = 1.0f;
		float value = 1.0f;
		// After this translation, spoke coordinates are measured from the center.
		canvas.translate(center.x, center.y);
		for(float a = 0; a < Math.PI * 2; a += span) {
			float sx = (float)(r2 * Math.cos(a - PHASE));
			float sy = (float)(r2 * Math.sin(a - PHASE));
			float dx = (float)(r1 * Math.cos(a - PHASE));
			float dy = (float)(r1 * Math.sin(a - PHASE));
			int c = getColor(alpha, a, saturation, value);
			pen.setColor(c);
			canvas.drawLine(sx, sy, dx, dy, pen);
		}
	}
	private int getColor(float alpha, float h, float s, float v) {
		//h is radian
		float[] hsv = new float[]{(float)(h * 180 / Math.PI), s, v};
		int c = Color.HSVToColor(hsv); //rgb
		int a = (((int)(0xff * alpha)) << 24);
		return a + (ColorCircle.ryb2rgb(c) & 0xffffff); //RYB!!
	}
	private float getHue(PointF touch) {
		float hue = 0.0f;
		PointF diff = new PointF(touch.x, touch.y);
		diff.offset(-center.x, -center.y);
		// A touch exactly at the center keeps hue 0.
		if(diff.x != 0 || diff.y != 0) {
			//atan2(-x, y) + 180 : 色相 (度)
			float ph = (float)(Math.atan2(-diff.x, diff.y) * 180 / Math.PI) + 180.0f;
			hue = radian(ph);
		}
		return hue;
	}
	private float degree(float radian) {
		return (float)((radian / Math.PI) * 180);
	}
	private float radian(float degree) {
		return (float)((degree / 180) * Math.PI);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Only touches inside the band between the two circles are handled. The rest still return
		// true but change nothing.
		boolean contains = touchRegion().contains((int)x, (int)y);
		getParent().requestDisallowInterceptTouchEvent(true);
		if(contains) {
			switch(action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touch.set(x, y);
				invalidate();
				if(callback != null) {
					float h = getHue(new PointF(x, y));
					// The hue is reported in radians.
					callback.onColorWheelPick(h, getColor(1.0f, h, 1, 1));
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				result = super.onTouchEvent(event);
				break;
			}
		}
		return result;
	}
	private Region touchRegion() {
		Region region = new Region();
		Path touchArea = touchArea();
		int cw = getWidth() / 2;
		int ch = getHeight() / 2;
		// The path is built around the origin, then moved to the middle of the view to match
		// center from onLayout.
		touchArea.offset(cw, ch);
		RectF rect = new RectF();
		touchArea.computeBounds(rect, false);
		// With the path's own bounding box as the clip, setPath yields exactly the ring.
		region.setPath(touchArea, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
		return region;
	}
	private Path touchArea() {
		float r1 = radius; //top, out
		float r2 = radius - LENGTH; //down, in
		Path path = new Path();
		path.addCircle(0, 0, r1, Path.Direction.CW);
		// Adding the inner circle in the opposite direction leaves it with zero winding under the
		// default fill, which cuts the hole that makes the ring.
		path.addCircle(0, 0, r2, Path.Direction.CCW);
		return path;
	}
}
