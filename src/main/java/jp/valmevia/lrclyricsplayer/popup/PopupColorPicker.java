/*
 * Shows a centered popup for picking a color with a hue wheel, a saturation and brightness bar,
 * and an alpha control. The wheel passes its hue to the bar, the bar passes its color to the alpha
 * view and to the preview, and the alpha view updates the preview. Only the bar and alpha
 * callbacks store the latest color. The result is sent once, from onDismiss, so any way of closing
 * the popup commits the current value, and Reset commits the default by setting it before it
 * dismisses.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.color.ColorAlphaView;
import jp.valmevia.lrclyricsplayer.color.ColorBarView;
import jp.valmevia.lrclyricsplayer.color.ColorWheelView;

public class PopupColorPicker
    extends PopupBase
    implements PopupWindow.OnDismissListener
        , ColorWheelView.OnColorWheelListener
        , ColorBarView.OnColorBarListener
        , ColorAlphaView.OnColorAlphaListener
        , View.OnClickListener
{
    private PopupWindow popup;
    private OnColorPickListener callback;
    /**
     * Sent on dismiss. It starts as the initial color, so closing without any change returns that
     * color.
     */
    private int _color; //selectedValue
    /**
     * Color that the Reset button commits.
     */
    private int _colorDef; //defaultValue


    /*
     * 色相(ColorWheel)、彩度・明度(ColorBar)、透明度(ColorAlpha)を操作できるダイアログ
     */

    /**
     * コンストラクタ
     * @param anchor View
     * @param callback OnColorPickListener
     * @param color int 初期選択された色
     * @param def int リセット時の色
     */
    public PopupColorPicker(View anchor, OnColorPickListener callback, int color, int def) {
        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_color_picker, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callback = callback;
        _color = color; //selectedItem
        _colorDef = def; //initialValue


        //LOLLIPOP未満の横画面では高さを制限する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Configuration configuration = view.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In other cases the height stays WRAP_CONTENT.
                popup.setHeight(view.getResources().getDimensionPixelSize(R.dimen.drawer_width));
            }
        }


        //wheel
        ColorWheelView viewColorWheel = (ColorWheelView) view.findViewById(R.id.viewColorWheel);
        // Each child view gets this popup as its listener and the initial color as its starting
        // value.
        viewColorWheel.setOnColorWheelListener(this, color);
        //bar
        ColorBarView viewColorBar = (ColorBarView) view.findViewById(R.id.viewColorBar);
        viewColorBar.setOnColorBarListener(this, color);
        //alpha
        ColorAlphaView viewColorAlpha = (ColorAlphaView) view.findViewById(R.id.viewColorAlpha);
        viewColorAlpha.setOnColorAlphaListener(this, color);
        //value
        TextView textColorValue = (TextView) view.findViewById(R.id.textColorValue);
        // The preview starts at the initial color; textColorHue stays unset until the wheel
        // reports.
        textColorValue.setBackgroundColor(color);
        //button
        Button buttonReset = (Button) view.findViewById(R.id.buttonReset);
        // Reset is the only view given this click listener, so onClick does not need to check the
        // view.
        buttonReset.setOnClickListener(this);

        //properties  ; popupShow
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
        popup.setFocusable(true);
        popup.showAtLocation(anchor.getRootView(),Gravity.CENTER,0,0);

    }


    /*
     * listener
     */
    @Override
    public void onDismiss() {
        if(this.callback != null) {
            // The callback runs on every kind of dismissal, including a touch outside the popup.
            this.callback.onColorPick(_color);
        }
        // Clearing popup makes later dismiss calls do nothing.
        popup = null;
        this.callback = null;
    }

    /**
     * callback
     */
    public interface OnColorPickListener {
        public void onColorPick(int color);
    }


    /**
     * function dismiss()
     * public
     * @return void
     */
    public void dismiss() {
        if(popup != null) {
            popup.dismiss();
        }
    }


    /**
     * function onColorWheelPick()
     * @param hue float 
     * @param color int 
     * @return void
     */
    @Override
    public void onColorWheelPick(float hue, int color) {
        // Views are looked up from the content on each callback; this requires that onDismiss has
        // not yet cleared popup.
        View view = this.popup.getContentView();

        TextView textColorHue = (TextView) view.findViewById(R.id.textColorHue);
        textColorHue.setText(String.valueOf(hue));
        textColorHue.setBackgroundColor(color);

        ColorBarView viewColorBar = (ColorBarView) view.findViewById(R.id.viewColorBar);
        // Only the bar receives the new hue; this callback does not change _color.
        viewColorBar.setHue(hue);
    }


    /**
     * function onColorBarPick()
     * @param saturation float 
     * @param brightness float 
     * @param color int 
     * @return void
     */
    @Override
    public void onColorBarPick(float saturation, float brightness, int color) {
        View view = this.popup.getContentView();
        TextView textColorValue = (TextView) view.findViewById(R.id.textColorValue);
        textColorValue.setBackgroundColor(color);
        ColorAlphaView viewColorAlpha = (ColorAlphaView) view.findViewById(R.id.viewColorAlpha);
        // The alpha view takes the bar's color as its new base.
        viewColorAlpha.setColor(color);

        // Replaces any color the alpha control set earlier, so whichever of the bar or alpha
        // callbacks ran last decides the result.
        this._color = color;
    }

    /**
     * function onColorAlphaPick()
     * @param color int 
     * @return void
     */
    @Override
    public void onColorAlphaPick(int color) {
        View view = this.popup.getContentView();
        TextView textColorValue = (TextView) view.findViewById(R.id.textColorValue);
        textColorValue.setBackgroundColor(color);

        this._color = color;
    }


    /*
     * listener OnClickListener (reset)
     */
    @Override
    public void onClick(View v) {
        // The default must be set before dismiss, because onDismiss sends _color. With initial red
        // and default white, dragging the controls and then pressing Reset still delivers white.
        this._color = _colorDef;
        this.dismiss();
    }

}
