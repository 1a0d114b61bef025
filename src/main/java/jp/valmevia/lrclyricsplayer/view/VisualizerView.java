/*
 * Shows a live spectrum as vertical bars. On construction the view styles its pen and registers
 * itself with Peripheral as the capture listener, and it unregisters when detached. Each FFT
 * capture stores the bytes and sampling rate and calls invalidate. onDraw then moves the origin to
 * the bottom edge and draws bars upward from it.
 */
package jp.valmevia.lrclyricsplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.service.Peripheral;

public class VisualizerView extends View implements Visualizer.OnDataCaptureListener {
    private byte[] fftBytes;
    private Paint penLine = new Paint();
    private int samplingRate;
    private int axisY;
    private int offsetY;
    private float[] fftPoints;

    public VisualizerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    private void init(Context context) {
        final int color = ContextCompat.getColor(context, R.color.equalizerBackground);
        penLine.setStyle(Paint.Style.STROKE);
        penLine.setStrokeWidth(10.0f);
        penLine.setAntiAlias(true);
        penLine.setStrokeCap(Paint.Cap.BUTT);
        penLine.setColor(color);

        // Registering here means captures can arrive as soon as the view exists, even before its
        // first layout.
        Peripheral.setVisualizerInterface(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the listener stops Peripheral from holding this view after it leaves the
        // window.
        Peripheral.setVisualizerInterface(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int h = bottom - top;
        axisY = h;
        offsetY = h;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
        // Only the array reference is kept, and onDraw reads it on a later pass.
        fftBytes = bytes;
        samplingRate = i;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After this shift y=0 is the bottom edge, so bar ends use negative y to reach upward.
        canvas.translate(0, getHeight());
        renderSpectral2(canvas);
    }

    // Draws one vertical bar per sampled FFT bin, height proportional to its power in dB.
    private void renderSpectral2(Canvas canvas) {
        if (fftBytes == null) {
            return;
        }
        
        // With div 4, bar k reads the byte pair at 4k and 4k+1. A 1024-byte capture gives 256 bars
        // with x from 0 to 4080 in steps of 16.
        int div = 4;
        if (fftPoints == null || fftPoints.length < fftBytes.length * 4) {
            fftPoints = new float[fftBytes.length * 4];
        }

        for (int k = 0; k < fftBytes.length / div; k++) {
            fftPoints[k * 4] = (float)(k * 4 * div);
            fftPoints[k * 4 + 2] = (float)(k * 4 * div);

            byte rfk = fftBytes[div * k];
            byte ifk = fftBytes[div * k + 1];
            // The byte products are computed as int, so the power is at most 32768. For example, 3
            // and 4 give 10·log10(25)≈13.98, which truncates to 13. When both bytes are zero the
            // log is -Infinity, which casts to Integer.MIN_VALUE.
            int dbValue = (int)(10.0 * Math.log10((float)(rfk * rfk + ifk * ifk)));

            fftPoints[k * 4 + 1] = 0;
            // Each dB becomes 4 pixels, so 13 dB draws 52 px high. Integer.MIN_VALUE negated and
            // multiplied by 4 overflows to 0, giving a zero-height bar.
            fftPoints[k * 4 + 3] = -dbValue * 4;
        }

        canvas.drawLines(fftPoints, penLine);
    }

    private void renderSpectral(Canvas canvas) {
        if (fftBytes == null) {
            return;
        }
        int n = fftBytes.length;
        int maxn = n / 2;
        int h = getHeight();

        for (int k = 1; k < maxn; k++) {
            int rfk = fftBytes[k + k];
            int ifk = fftBytes[k + k + 1];

            float frequency = (float)(samplingRate * k / 2) / maxn;
            // 20·log10 of the magnitude equals the 10·log10-of-power form above. Bin 0 is skipped
            // because k starts at 1.
            float dbValue = (float)(20.0 * Math.log10((float)Math.sqrt(rfk * rfk + ifk * ifk)));

            float x = (float)(k * 4 * 4);
            // Scaled so that 100 dB spans the full view height.
            float y = (float)(h * dbValue / 100);
            canvas.drawLine(x, 0, x, -y, penLine);
        }
    }
}
