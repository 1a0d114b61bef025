/*
 * Arc-shaped speed control built on SeekBarArc. The constructor reads the saved speed from
 * Setting, turns it into an initial progress and sets up a counter-clockwise arc of 200 steps.
 * While the user drags, onProgressChanging passes the speed from progressReal to the listener.
 * onProgressChanged does the same and also saves the speed through Setting, but only when a
 * listener is set. onDraw paints the whole track, then a coloured arc whose colour depends on
 * which side of a fixed angle the thumb is on.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.Setting;

public class SeekBarSpeed extends SeekBarArc {

    /**
     * Fixed angle that onDraw compares the thumb angle with to choose the slow or fast colour.
     */
    private static final int INIT = 135;
    private static final int START = 315;
    private static final int SWEEP = 180;
    private static final int NEGATIVE = 50;
    private static final int POSITIVE = 150;

    private onProgressChangeListener callback;
    private int angleInit;
    private int negative;
    private Paint penFast = new Paint();
    private Paint penSlow = new Paint();

    public void setInterface(onProgressChangeListener listener) {
        callback = listener;
    }

    public SeekBarSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        penLine.setColor(ContextCompat.getColor(context, R.color.speedNone));
        penFast.setAntiAlias(true);
        penFast.setStyle(Paint.Style.STROKE);
        penFast.setStrokeWidth(8);
        penFast.setColor(P.color.speedFast);
        penSlow.setAntiAlias(true);
        penSlow.setStyle(Paint.Style.STROKE);
        penSlow.setStrokeWidth(8);
        penSlow.setColor(P.color.speedSlow);
        float speed = Setting.loadSpeed(getContext());
        // Maps speed to progress: a saved 1.0 gives 150 - 100 + 100 = 150, and 1.5 gives 100.
        int init = POSITIVE - (int) (100 * speed) + 100;
        initProgress(START, SWEEP, init, NEGATIVE, POSITIVE);
    }

    private void initProgress(int start, int sweep, int init, int negative, int positive) {
        int max = negative + positive;
        angleInit = INIT;
        this.negative = negative;
        setArc(start, sweep, init, max, DIRECTION.CCW);
    }

    public void reset() {
        setProgress(POSITIVE);
        onProgressChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = boundaryRect();
        Paint pen;
        canvas.drawArc(rect, angleStart, angleSweep, false, penLine);
        float angleEnd = angle(touch);
        // A thumb past the fixed angle gets the slow colour, otherwise the fast one. The highlight
        // sweep is the thumb's offset from that angle, so its sign follows the side.
        if (angleEnd > angleInit) {
            pen = penSlow;
        } else {
            pen = penFast;
        }
        canvas.drawArc(rect, 90, angleEnd - angleInit, false, pen);
        drawThumb(canvas, penThumb);
    }

    @Override
    protected void onProgressChanging() {
        if (callback != null) {
            callback.OnProgressChanging(this, progressReal());
        }
    }

    @Override
    protected void onProgressChanged() {
        if (callback != null) {
            float speed = progressReal();
            Setting.saveSpeed(getContext(), speed);
            callback.OnProgressChanged(this, speed);
        }
    }

    public float progressReal() {
        int progress = getProgress();
        // Shifts progress by NEGATIVE, divides by 100 and rounds to three decimals: progress 50
        // gives 1.0 and 123 gives 1.73.
        float r = (float) (progress - negative + 100) / 100;
        int tmp = (int) (r * 1000 + 0.5f);
        return (float) tmp / 1000;
    }

    public interface onProgressChangeListener {
        void OnProgressChanging(SeekBarArc seekBarArc, float progress);

        void OnProgressChanged(SeekBarArc seekBarArc, float progress);
    }
}
