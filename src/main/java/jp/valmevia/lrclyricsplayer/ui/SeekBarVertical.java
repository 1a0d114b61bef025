/*
 * Vertical SeekBar built by swapping width and height for measuring and sizing, then rotating the
 * canvas so a horizontal bar reads from bottom to top. drawBar draws the track, the filled part
 * and a round thumb itself. onTouchEvent maps the touch height straight to progress.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import jp.valmevia.lrclyricsplayer.include.P;

public class SeekBarVertical extends SeekBar {

    private Paint penBar;
    private Paint penThumb;
    private float padding;
    private float radius;
    private float progressWidth;

    public SeekBarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        penBar = new Paint();
        penThumb = new Paint();
        float density = getResources().getDisplayMetrics().density;
        padding = density * 16;
        radius = density * 6;
        progressWidth = density * 2;
        int pColor = P.color.main;
        int bColor = ContextCompat.getColor(context, android.R.color.background_dark);
        penBar.setAntiAlias(true);
        penBar.setStyle(Paint.Style.FILL);
        penBar.setColor(bColor);
        penThumb.setAntiAlias(true);
        penThumb.setStyle(Paint.Style.FILL);
        penThumb.setColor(pColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the parent swapped sizes so SeekBar lays itself out as if it were horizontal
        // along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 degrees and shifting by the height makes the drawing x axis run up the
        // view's height, with y across its width.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        drawBar(canvas);
    }

    private void drawBar(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float barWidth = height - (padding * 2);
        float pProgress = (float) getProgress() / getMax();
        // This is a position on the rotated x axis: with 48 px padding, a height of 400 and
        // progress 25 of 100, it is 48 + 0.25 × 304 = 124.
        float posY = padding + (pProgress * barWidth);
        float center = width / 2;
        canvas.drawLine(padding, center, padding + barWidth, center, penBar);
        RectF pBar = new RectF(padding, center - progressWidth, posY, center + progressWidth);
        canvas.drawRect(pBar, penThumb);
        canvas.drawCircle(posY, center, radius, penThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // The top gives max and the bottom gives 0: with max 100, height 400 and touch
                    // y 100, progress is 100 - 25 = 75. Padding is ignored here.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // Runs the size hook again, which passes swapped sizes to SeekBar.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

}
