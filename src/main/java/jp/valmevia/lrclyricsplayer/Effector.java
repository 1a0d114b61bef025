/*
 * Drives the sound effect panel: seek bars for bass boost, virtualizer and volume, plus enable
 * switches for equalizer, bass boost and virtualizer. init restores every control from Setting and
 * passes the initial state to Peripheral. Afterwards each change is shown as a percentage,
 * forwarded to the static callback registered through prepare, and saved back. Volume skips the
 * callback and goes straight to Audio. The callback is shared by every instance and cleared by
 * release, and each use checks it for null, so changes are still saved when nothing is registered.
 */
package jp.valmevia.lrclyricsplayer;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.service.Audio;
import jp.valmevia.lrclyricsplayer.service.Peripheral;
import jp.valmevia.lrclyricsplayer.utility.Setting;

public class Effector extends LinearLayout implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * コンストラクタ
     * @param context .
     * @param attrs .
     */
    public Effector(Context context, AttributeSet attrs) { super(context, attrs); }


    /**
     * 初期化
     */
    public void init(Context context)
    {
        // バスブースト
        int bassBoostStrength = Setting.loadBassBoostStrength(context);
        SeekBar sbb = (SeekBar)findViewById(R.id.seekBassBoost);
        sbb.setMax(Peripheral.MAX_BASS_BOOST_STRENGTH);
        // setMax runs first so the restored value is not clamped to the default maximum. The
        // listener is set before setProgress, so a restored value that differs from the current
        // progress fires onProgressChanged with fromUser false; that updates the label, calls the
        // callback and saves the same value back.
        sbb.setOnSeekBarChangeListener(this);
        sbb.setProgress(bassBoostStrength);
        // バーチャライザー
        int virtualizerStrength = Setting.loadVirtualizerStrength(context);
        SeekBar sbv = (SeekBar)findViewById(R.id.seekVirtualizer);
        sbv.setMax(Peripheral.MAX_VIRTUALIZER_STRENGTH);
        sbv.setOnSeekBarChangeListener(this);
        sbv.setProgress(virtualizerStrength);
        // ボリューム
        int volume = Setting.loadVolume(context);
        SeekBar sbVol = (SeekBar)findViewById(R.id.seekVolume);
        sbVol.setMax(Peripheral.MAX_VOLUME);
        sbVol.setOnSeekBarChangeListener(this);
        sbVol.setProgress(volume);
        // テキスト
        seekVolume(volume, true);

        // スイッチ
        boolean eqEnable = Setting.loadEqEnable(context);
        boolean bassBoostEnable = Setting.loadBassBoostEnable(context);
        boolean virtualizerEnable = Setting.loadVirtualizerEnable(context);
        SwitchCompat swe = (SwitchCompat)findViewById(R.id.switchEqualizer);
        SwitchCompat swb = (SwitchCompat)findViewById(R.id.switchBassBoost);
        SwitchCompat swv = (SwitchCompat)findViewById(R.id.switchVirtualizer);
        swe.setChecked(eqEnable);
        swb.setChecked(bassBoostEnable);
        swv.setChecked(virtualizerEnable);
        // リスナー
        swe.setOnCheckedChangeListener(this);
        swb.setOnCheckedChangeListener(this);
        swv.setOnCheckedChangeListener(this);

        // Reads the switches back so Peripheral starts with exactly the shown state; strengths are
        // narrowed to short to match its parameters.
        Peripheral.setInitial(
                swe.isChecked(),
                swb.isChecked(),
                (short)bassBoostStrength,
                swv.isChecked(),
                (short)virtualizerStrength
        );
    }

    /** リリース */
    public void release() { callback = null; }






    /**
     * エフェクター制御用コールバック
     */
    public interface CallbackEffector
    {
        void onEffectorEqualizerEnable(boolean b);
        void onEffectorBassBoostEnable(boolean b);
        void onEffectorBassBoostStrength(short strength);
        void onEffectorVirtualizerEnable(boolean b);
        void onEffectorVirtualizerStrength(short strength);
    }
    /**
     * Static, so one receiver serves all Effector instances; prepare ignores its context argument.
     */
    private static CallbackEffector callback;
    /**
     * コールバック準備
     * @param context .
     * @param c .
     */
    public static void prepare(Context context, CallbackEffector c) { callback = c; }






    /**
     * バー更新
     * @param seekBar .
     * @param progress .
     * @param fromUser .
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int id = seekBar.getId();
        switch (id) {
            case R.id.seekVolume:
                seekVolume(progress, fromUser);
                break;
            case R.id.seekVirtualizer:
                // progress is cast to short, the type that the callback and Setting take for
                // strengths.
                seekVirtualizer((short)progress, fromUser);
                break;
            case R.id.seekBassBoost:
                seekBassBoost((short)progress, fromUser);
                break;
            default:
                break;
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}


    /**
     * バスブースト
     * @param strength .
     */
    private void seekBassBoost(short strength, boolean fromUser)
    {
        DEBUG.out("bass", strength);
        // Treats 1000 as full strength and truncates toward zero: 500 gives 50%, 333 gives 33%.
        int percent = (int) ((strength / 1000.0F) * 100);
        TextView v = (TextView)findViewById(R.id.textBassBoost);
        v.setText(String.valueOf(percent) + "%");
        // 実行
        if (callback != null) callback.onEffectorBassBoostStrength(strength);
        // セーブ
        Setting.saveBassBoostStrength(getContext(), strength);
    }
    /**
     * バーチャライザー
     * @param strength .
     */
    private void seekVirtualizer(short strength, boolean fromUser)
    {
        int percent = (int) ((strength / 1000.0F) * 100);
        TextView v = (TextView)findViewById(R.id.textVirtualizer);
        v.setText(String.valueOf(percent) + "%");
        // 実行
        if (callback != null) callback.onEffectorVirtualizerStrength(strength);
        // セーブ
        Setting.saveVirtualizerStrength(getContext(), strength);
    }
    private void seekVolume(int volume, boolean fromUser)
    {
        // Treats 100 as full volume, so the label shows the bar value as a percentage.
        int percent = (int) ((volume / 100.0F) * 100);
        TextView v = (TextView)findViewById(R.id.textVolume);
        v.setText(String.valueOf(percent) + "%");
        // セーブ
        Setting.saveVolume(getContext(), volume);
        // ボリューム実行
        Audio.setVolume(volume);
    }




    /**
     * スイッチ
     * @param compoundButton .
     * @param isChecked .
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        int id = compoundButton.getId();
        switch (id) {
            // Each switch forwards its new state to the callback first, then saves it.
            case R.id.switchEqualizer:
                // 実行
                if (callback != null) callback.onEffectorEqualizerEnable(isChecked);
                // セーブ
                Setting.saveEqEnable(getContext(), isChecked);
                break;
            case R.id.switchBassBoost:
                // 実行
                if (callback != null) callback.onEffectorBassBoostEnable(isChecked);
                // セーブ
                Setting.saveBassBoostEnable(getContext(), isChecked);
                break;
            case R.id.switchVirtualizer:
                // 実行
                if (callback != null) callback.onEffectorVirtualizerEnable(isChecked);
                // セーブ
                Setting.saveVirtualizerEnable(getContext(), isChecked);
                break;
            default:
                break;
        }
    }
}
