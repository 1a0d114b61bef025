/*
 * Lets the user set equalizer band levels by drawing a stroke across one column per band. Band
 * count, center frequencies, level range, stored levels and callback are static, so every instance
 * shares them, and prepare(Context, Equalizer, callback) must run before drawing or setBandLevel.
 * onLayout derives the half-range axisY and the center offset from the height. On release the
 * stroke is sampled at each column center, the levels are updated and saved, and the callback
 * fires so its owner can push them to the Equalizer with setBandLevel.
 */
package jp.valmevia.lrclyricsplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.media.audiofx.Equalizer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.Setting;

public class EqualizerView extends View {

    // 軸の余白
    private final int AXIS_MARGIN = 50;

    // 入力受付範囲幅
    private static int axisY;

    // 周波数帯
    private static short levelMin;
    private static short levelMax;
    private static int[] frequency;
    /**
     * Each band's level is a y offset in pixels from the center line, negative above it and
     * clamped to plus or minus axisY; it is drawn directly as a bar end and turned into millibels
     * by setBandLevel.
     */
    private static float[] level;
    private static short bands;

    /**
     * offsetY is half the height from onLayout; onDraw and the sampling code use these offsets to
     * move between touch coordinates and center-origin coordinates.
     */
    private int offsetX;
    private int offsetY;

    // 画面タッチ位置
    private float _x;
    private float _y;

    private Paint penTest;
    private Paint penHand;
    private Paint penText;
    private Paint penGrid;
    private Paint penCenter;
    private Paint penEqualize;

    /**
     * Finger stroke in raw touch coordinates, started on down, extended on move and cleared on
     * release.
     */
    private Path path;
    private Path pathEqualize;

    /**
     * イベントコールバック
     */
    public interface CallbackEqualize {

        /**
         * Equalizer指定周波数帯のレベル更新通知
         */
        void onEqualizerBandLevel();
    }

    /**
     * イベントコールバック参照
     */
    private static CallbackEqualize callback;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ペン
        penTest = new Paint();
        penHand = new Paint();
        penText = new Paint();
        penGrid = new Paint();
        penCenter = new Paint();
        penEqualize = new Paint();

        path = new Path();
        pathEqualize = new Path();

        init(context);
    }

    private void init(Context context) {

        // 定数
        Resources resources = getResources();
        float TEXT_SIZE = resources.getDimensionPixelSize(R.dimen.equalizer_text);
        int COLOR_ACCENT = P.color.main;

        // 周波数ラベル
        penText.setStyle(Paint.Style.FILL);
        penText.setStrokeWidth(1);
        penText.setAntiAlias(true);
        penText.setStrokeCap(Paint.Cap.ROUND); // 丸く
        penText.setColor(COLOR_ACCENT);
        penText.setTextSize(TEXT_SIZE);
        penText.setTextAlign(Paint.Align.CENTER);

        // 描画線
        penHand.setStyle(Paint.Style.STROKE);
        penHand.setStrokeWidth(4);
        penHand.setAntiAlias(true);
        penHand.setStrokeCap(Paint.Cap.ROUND);
        penHand.setColor(COLOR_ACCENT);

        // 周波数グリッド
        penGrid.setStyle(Paint.Style.STROKE);
        penGrid.setStrokeWidth(0);
        penGrid.setAntiAlias(true);
        penGrid.setStrokeCap(Paint.Cap.ROUND);
        penGrid.setColor(COLOR_ACCENT);

        // センターライン
        penCenter.setStyle(Paint.Style.STROKE);
        penCenter.setStrokeWidth(2);
        penCenter.setAntiAlias(true);
        penCenter.setStrokeCap(Paint.Cap.ROUND);
        penCenter.setColor(COLOR_ACCENT);

        // 周波数グラフ
        penEqualize.setStyle(Paint.Style.STROKE);
        penEqualize.setStrokeWidth(20);
        penEqualize.setAntiAlias(true);
        penEqualize.setStrokeCap(Paint.Cap.BUTT);
        penEqualize.setColor(COLOR_ACCENT);

        // テスト用
        penTest.setStyle(Paint.Style.STROKE);
        penTest.setStrokeWidth(8);
        penTest.setAntiAlias(true);
        penTest.setStrokeCap(Paint.Cap.ROUND);
        penTest.setColor(Color.RED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // 最大値と最小値の設定
    public static void prepare(Context context, Equalizer equalizer, CallbackEqualize callback) {

        // The band count is saved, stored levels are loaded, and center frequencies are kept in
        // milliHertz; drawGrid draws bars only when the loaded level array's length equals bands.
        bands = equalizer.getNumberOfBands();

        Setting.saveEqBands(context, bands);

        level = Setting.loadEqLevels(context);

        frequency = new int[bands];
        for (short i = 0; i < bands; i++) {
            frequency[i] = equalizer.getCenterFreq(i);
        }

        // getBandLevelRange gives the minimum and maximum band level in millibels.
        levelMin = equalizer.getBandLevelRange()[0];
        levelMax = equalizer.getBandLevelRange()[1];

        EqualizerView.callback = callback;
    }

    /**
     * Reapplies the stored pixel levels to a new Equalizer without touching the static band data.
     */
    public static void prepare(Equalizer equalizer) {
        setBandLevel(equalizer);
    }

    /**
     * Scales each level by axisY to the range minus one to one and negates it so above-center is a
     * boost: with axisY 200, level -100 and levelMax 1500, the band gets 750 millibels. It needs
     * prepare for bands and level, and a layout for axisY.
     */
    public static void setBandLevel(Equalizer equalizer) {
        for (short i = 0; i < bands; i++) {
            short equalizerLevel = (short) -((level[i] / axisY) * levelMax);
            equalizer.setBandLevel(i, equalizerLevel);
        }
    }

    // 描画レイアウト
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int h = bottom - top;

        // With a height of 500, the center is at 250 and levels span plus or minus 200 px, leaving
        // 50 px at each end for labels.
        axisY = (h / 2) - AXIS_MARGIN;
        offsetY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(offsetX, offsetY);

        drawGrid(canvas);
        drawText(canvas);

        // The stroke is copied and shifted back by the canvas translation, so it appears exactly
        // where the finger went.
        Path path = new Path(this.path);
        path.offset(-offsetX, -offsetY);
        canvas.drawPath(path, penHand);
    }

    // 周波数ラベルの描画
    private void drawText(Canvas canvas) {

        if (frequency != null) {
            short bands = EqualizerView.bands;
            int w = getWidth(); // 画面の幅

            // Integer column width; each label sits at its column's center, the same x used for
            // the grid and the sampling.
            int width = w / bands;

            for (short i = 0; i < bands; i++) {
                // 周波数ラベル
                String hz = frequency(frequency[i]);
                // ラベル表示位置
                float x0 = (width * i) + (width / 2.0f); // 中心
                // The baseline is axisY minus the negative ascent, which places the label just
                // below the bottom of the level range.
                canvas.drawText(hz, x0, axisY - penText.ascent(), penText);
            }
        }
    }

    // 座標軸の描画
    private void drawGrid(Canvas canvas) {

        if (level != null) {
            short bands = EqualizerView.bands;
            int w = getWidth(); // 画面の幅

            float height = axisY;
            float width = w / bands;

            // 水平グリッド
            canvas.drawLine(0, 0, w, 0, penCenter);

            // 垂直グリッド
            for (short i = 0; i < bands; i++) {
                // Column center; intersection uses the same formula, so the drawn bars and the
                // sampled points line up.
                float x = width * i + (width / 2.0f);
                canvas.drawLine(x, 0, x, -height, penGrid);
                canvas.drawLine(x, 0, x, +height, penGrid);
                if (level != null && level.length == bands) {
                    // The bar runs from the center line to the stored level, 20 px wide with flat
                    // ends.
                    canvas.drawLine(x, 0, x, level[i], penEqualize);
                }
            }
        }
    }

    /**
     * Formats a milliHertz value, truncating to one decimal and dropping a trailing .0: 60000
     * becomes 60 Hz, log 1, index 0, giving 60Hz; 3600000 becomes 3600 Hz, log 3, index 1, divided
     * by 1000, giving 3.6kHz.
     */
    private String frequency(float value) {

        value /= 1000;  // [Hz]
        String[] unit = {"", "k", "M"};
        int log = (int) Math.log10(value);
        int index = log / 3;
        float round = (float) Math.pow(10, index * 3);
        value = ((int) (value / round * 10)) / 10.0f;

        // unitで配列参照の範囲外の場合の対策
        if (index > unit.length) {
            index = 0;
        }

        if ((int) value != value) {
            return String.format("%.1f%sHz", value, unit[index]);
        } else {
            return String.format("%d%sHz", (int) value, unit[index]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        Path p = path;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _x = x;
                _y = y;

                p.reset();
                p.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A quadratic curve that uses the previous point as its control and ends at the
                // midpoint to the new point smooths the stroke, and the previous point then moves
                // forward.
                p.quadTo(_x, _y, (x + _x) / 2.0f, (y + _y) / 2.0f);
                invalidate();
                _x = x;
                _y = y;
                break;
            case MotionEvent.ACTION_UP:
                // On release the levels are taken from the stroke and saved before the callback
                // fires, and only then is the stroke cleared.
                intersection();

                updateEqualizer();

                this.path.reset();

                invalidate();

                break;
            default:
                break;
        }
        // Returning true for every action keeps the whole gesture in this view.
        return true;
    }

    // 交差判定
    private void intersection() {

        if (level != null) {
            short bands = EqualizerView.bands;
            int w = getWidth(); // 画面の幅
            int width = w / bands;

            float[] y = new float[1];

            // Shifting the stroke to center-origin coordinates makes the sampled y values the same
            // units as level.
            Path path = new Path(this.path);
            path.offset(-offsetX, -offsetY);

            for (int i = 0; i < bands; i++) {
                float x = width * i + (width / 2.0f);

                // A band whose column the stroke never crosses keeps its previous level.
                if (intersection(path, (int) x, y)) {
                    level[i] = y[0];
                }
            }

            Setting.saveEqLevels(getContext(), level);
        }
    }

    /**
     * Walks each contour in 1-pixel steps along its length and returns the first point whose
     * truncated x equals the column x, with y clamped to plus or minus axisY and written to y0[0].
     * A zero-length stroke, such as a tap, finds no match.
     */
    private boolean intersection(Path path, int x, float[] y0) {

        PathMeasure measure = new PathMeasure(path, false);
        float[] xy = new float[]{0, 0};

        do {
            float length = measure.getLength();
            for (float i = 0; i < length; i += 1) {
                measure.getPosTan(i, xy, null);
                if ((int) xy[0] == x) {
                    float y = xy[1];

                    y = Math.min(y, axisY);
                    y = Math.max(y, -axisY);
                    y0[0] = y;

                    return true;
                }
            }
        } while (measure.nextContour());

        return false;
    }

    // レベル更新を通知
    private void updateEqualizer() {

        if (callback != null) {
            callback.onEqualizerBandLevel();
        }
    }
}
