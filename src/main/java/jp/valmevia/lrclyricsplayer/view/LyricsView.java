/*
 * Shows timed lyrics as a vertical list of lines, highlights the line for the playback position
 * and scrolls so that line's progress point sits at the view's middle. setLyrics parses the lyrics
 * in a posted task and builds the list, and updateTime then does nothing while loading or when no
 * lyrics exist. A pinch changes and saves the text size, and a long press opens an info popup
 * whose remove action deletes the song's entry from ListLyrics.
 */
package jp.valmevia.lrclyricsplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.popup.PopupLyricsInfo;
import jp.valmevia.lrclyricsplayer.utility.ListLyrics;
import jp.valmevia.lrclyricsplayer.utility.LyricsParse;
import jp.valmevia.lrclyricsplayer.utility.Setting;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * 歌詞表示領域
 */
public class LyricsView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener, PopupLyricsInfo.OnLyricsInfoListener {

    /**
     * Pixel bounds for the pinch-scaled lyrics text size.
     */
    private static final float TEXT_SIZE_MAX = 100f;
    private static final float TEXT_SIZE_MIN = 20f;

    private LinearLayout layout;
    private List<String> text;
    private List<Integer> time;
    private LyricsParse lyric;
    /**
     * True from the moment setLyrics posts its task until the list is built, so updateTime skips
     * the half-built list.
     */
    private boolean prepare;
    private float textSize;
    private int colorText;
    private int colorAccent;

    private PopupLyricsInfo popupLyricsInfo;

    private String _title;
    private String _artist;
    private String _album;

    private ScrollView scrollView;
    private ScaleGestureDetector gestureScale;
    private GestureDetector gestureLongPress;

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLyricsColor();

        Resources resources = getResources();
        // The resource dimension is only the default; a saved size replaces it.
        textSize = resources.getDimensionPixelSize(R.dimen.lyrics_text);
        textSize = Setting.loadLyricsText(context, textSize);

        gestureScale = new ScaleGestureDetector(context, this);
        gestureLongPress = new GestureDetector(context, this);
    }

    public void setLyricsColor() {
        Context context = getContext();

        colorText = ContextCompat.getColor(context, R.color.lyricText);
        colorAccent = ContextCompat.getColor(context, R.color.lyricAccent);

        // Saved colors replace the resource defaults, and updateTime repaints every line, so new
        // colors show on its next call.
        colorText = Setting.loadInt(context, R.string.lyrics_text1_key, colorText);
        colorAccent = Setting.loadInt(context, R.string.lyrics_text2_key, colorAccent);
    }

    @Override
    protected void onDetachedFromWindow() {

        if (popupLyricsInfo != null) {
            popupLyricsInfo.dismiss();
        }
        popupLyricsInfo = null;

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Resizes the top spacer to half the new height, so the playing line stays at the vertical
        // middle.
        if (changed) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutLyrics);
            TextView view = (TextView) layout.getChildAt(0);
            if (view != null) {
                view.setHeight(getHeight() / 2);
            }
        }
    }

    public void setLyrics(final String dir, String title, String artist, String album, final int duration) {

        // A null album becomes an empty string, so the parser and the ListLyrics key never get
        // null.
        if (album == null) {
            album = "";
        }
        _title = title;
        _artist = artist;
        _album = album;

        // 歌詞無し画面を表示して歌詞ファイルを準備
        if (title == null || artist == null || title.equals("") || artist.equals("")) {
            // Without both a title and an artist, no parsing is done and the no-lyrics text is
            // shown.
            lyric = null;
            setNoLyrics();
            return;
        }

        findViewById(R.id.textNoLyrics).setVisibility(INVISIBLE);
        findViewById(R.id.layoutLyrics).setVisibility(INVISIBLE);

        prepare = true;
        // Posting to the current thread's Looper runs the parsing and list building after this
        // call returns, on the same thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // 歌詞ファイルとタイムタグを取得
                lyric = new LyricsParse(getContext(), dir, _title, _artist, _album, duration);
                text = lyric.text;
                time = lyric.time;

                prepare(getContext()); // 歌詞ファイルを使って表示を構築
                prepare = false;

                // When the parse found no file, the built list stays hidden and the no-lyrics text
                // is shown instead.
                if (lyric.file == null) {
                    setNoLyrics(); // 歌詞無しに設定
                } else {
                    findViewById(R.id.layoutLyrics).setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setNoLyrics() {

        findViewById(R.id.textNoLyrics).setVisibility(VISIBLE);
        findViewById(R.id.layoutLyrics).setVisibility(INVISIBLE);
    }

    /**
     * Builds a half-height spacer, one TextView per entry of text except the last, and a
     * full-height spacer; updateTime and scale skip the first and last children as these spacers.
     * The top spacer lets scroll 0 put the first line at the middle, and the bottom one lets the
     * last line scroll up to it.
     */
    private void prepare(Context context) {

        ScrollView scroll = (ScrollView) findViewById(R.id.scrollLyrics);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutLyrics);
        this.scrollView = scroll;
        this.layout = layout;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layout.setVisibility(INVISIBLE);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.removeAllViews();


        TextView dummyView0 = new TextView(context);
        dummyView0.setHeight(getHeight() / 2);
        layout.addView(dummyView0);

        for (int index = 0; index < text.size() - 1; index++) {
            TextView view = new TextView(context);
            view.setText(text.get(index));
            view.setTextSize(COMPLEX_UNIT_PX, textSize);
            view.setTextColor(colorText);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(view, layoutParams);
        }

        TextView dummyView1 = new TextView(context);
        dummyView1.setHeight(getHeight());
        layout.addView(dummyView1);

        scroll.scrollTo(0, 0);
        layout.setVisibility(VISIBLE);
    }

    /**
     * Line i, which is child i + 1, ends at time[i + 1] and starts where the line before it ended,
     * or at 0 for the first line. The first line ending after position is accented, and the scroll
     * is the height of the lines above it plus the elapsed fraction of its own: prev 10000, next
     * 14000, position 12000 and height 60 give a section of 30. Past every end, the scroll returns
     * to 0.
     */
    public void updateTime(int position) {

        if (prepare) {
            return;
        }
        if (lyric == null) {
            return;
        }
        if (lyric.time.size() == 0) {
            return;
        }
        if (layout == null) {
            return;
        }

        boolean accent = false;
        int now = 0;
        int next, prev = 0, section = 0, top = 0;

        for (int index = 0; index < layout.getChildCount() - 2; index++) {

            TextView view = (TextView) layout.getChildAt(index + 1);
            // Every line is reset to the normal color on each call, so at most one keeps the
            // accent.
            view.setTextColor(colorText);

            next = time.get(index + 1);
            if (next > position) {
                if (!accent) {
                    accent = true;
                    section = (int) ((float) (position - prev) / (next - prev) * view.getHeight());
                    view.setTextColor(colorAccent);
                    top = now; // 再生中の行の上端
                }
            }

            now = now + view.getHeight();
            prev = next;
        }

        scrollView.scrollTo(0, top + section);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Both detectors see every event before normal dispatch, so pinch and long press work over
        // the scroll view.
        gestureScale.onTouchEvent(event);
        gestureLongPress.onTouchEvent(event);

        // Stops the parent, such as the pager, from intercepting, so scrolls and pinches stay in
        // this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        boolean handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event keeps the rest of the gesture coming here even
                // if no child took it.
                handled = true;
                super.dispatchTouchEvent(event);
                break;
            default:
                handled = super.dispatchTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // ピンチインアウトの比率
        float scale = detector.getScaleFactor();
        scale(scale);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        Context context = getContext();
        // The size is saved once per pinch, when it ends, rather than on each scale step.
        Setting.saveLyricsText(context, textSize);
    }

    /**
     * Multiplies the size and clamps it: 60 times 1.1 gives 66, 95 times 1.2 gives 114 capped to
     * 100, and 25 times 0.5 gives 12.5 raised to 20. The two spacers are skipped.
     */
    private void scale(float scale) {

        if (layout == null) {
            return;
        }

        float s = textSize;
        s *= scale;
        s = Math.max(s, TEXT_SIZE_MIN);
        s = Math.min(s, TEXT_SIZE_MAX);
        textSize = s;

        for (int i = 0; i < layout.getChildCount() - 2; i++) {
            TextView view = (TextView) layout.getChildAt(i + 1);
            view.setTextSize(COMPLEX_UNIT_PX, s);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lyricsInfo();
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }


    /**
     * The popup opens only once setLyrics has produced a parse, and the method returns false in
     * every case.
     */
    public boolean lyricsInfo() {

        if (lyric != null) {
            popupLyricsInfo = new PopupLyricsInfo(this, lyric.file, this);
        }
        return false;
    }

    @Override
    public void OnLyricsInfoRemove() {
        if (_title == null || _artist == null || _title.equals("") || _artist.equals("")) {
            return;
        }
        Context context = getContext();
        // The list is opened and closed around the removal; the early return skips this when no
        // title or artist is known.
        ListLyrics.open(context);
        ListLyrics.remove(_title, _artist, _album);
        ListLyrics.close();
    }
}
