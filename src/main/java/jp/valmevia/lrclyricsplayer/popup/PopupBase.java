/*
 * Geometry helpers for popups: the screen size from display metrics, a view's rectangle on screen,
 * a position that centers popup content over an anchor, and a position in whichever of the four
 * corner regions around the anchor has the most area.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

public class PopupBase {

    /**
     * 画面の横幅を取得する
     * @param view View
     * @return int
     */
    protected int displayWidth(View view) {
        int result;
        Context context = view.getContext();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        result = displayMetrics.widthPixels;
        return result;
    }

    /**
     * 画面の高さを取得する
     * @param view View
     * @return int
     */
    protected int displayHeight(View view) {
        int result;
        Context context = view.getContext();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        result = displayMetrics.heightPixels;
        return result;
    }

    /**
     * Popup のオフセットを計算する
     * anchor の四隅のうち最も広い領域の方向に配置する
     * @param anchor View
     * @param width int
     * @param height int
     * @return Point
     */
    protected Point computeOffset(View anchor, int width, int height) {
        //anchor
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        //screen
        int[] windowPosition = new int[2];
        int windowWidth,windowHeight;
        // The anchor's top-left corner in screen pixels.
        anchor.getLocationOnScreen(windowPosition);
        windowWidth = displayWidth(anchor);
        windowHeight = displayHeight(anchor);

        int index;
        Rect screen = new Rect(0,0
            , windowWidth
            , windowHeight
        );

        Rect anchorRect = new Rect(windowPosition[0],windowPosition[1]
            , windowPosition[0] + anchorWidth
            , windowPosition[1] + anchorHeight
        );

        //rect(left,top,right,bottom)
        Rect[] item = new Rect[4];
        // The four regions run from each corner of the anchor to the matching corner of the
        // screen: above-left, above-right, below-left and below-right.
        item[0] = new Rect(0,0
            , anchorRect.left
            , anchorRect.top
        );
        item[1] = new Rect(anchorRect.right,0
            , screen.right
            , anchorRect.top
        );
        item[2] = new Rect(0,anchorRect.bottom
            , anchorRect.left
            , screen.bottom
        );
        item[3] = new Rect(anchorRect.right,anchorRect.bottom
            , screen.right
            , screen.bottom
        );

        //max
        int[] area = new int[4];
        area[0] = item[0].width() * item[0].height();
        area[1] = item[1].width() * item[1].height();
        area[2] = item[2].width() * item[2].height();
        area[3] = item[3].width() * item[3].height();

        index = 0;
        // Only a strictly larger area wins, so ties go to the lower index, in the order top-left,
        // top-right, bottom-left, bottom-right.
        for(int i=1;i<4;i++) {
            if(area[i] > area[index]) {
                index = i;
            }
        }

        Point offset;
        switch(index) {
            case 0: //topLeft
                // Offsets are first relative to the anchor's top-left corner. On a 1080x1920
                // screen with a 50x40 anchor at (100,200), the bottom-right region is largest
                // (930x1680), so the result is (100+50, 200+0) = (150,200), which puts the popup's
                // top-left corner at the anchor's top-right corner.
                offset = new Point(width * -1, height * -1);
                break;
            case 1: //topRight
                offset = new Point(anchorWidth, height * -1);
                break;
            case 2: //bottomLeft
                offset = new Point(width * -1, 0);
                break;
            case 3: //bottomRight
                offset = new Point(anchorWidth, 0);
                break;
            default:
                offset = new Point(0,0);
                break;
        }
        // Turns the relative offset into absolute screen coordinates.
        offset.x += anchorRect.left;
        offset.y += anchorRect.top;

        return offset;
    }

    /**
     * anchor に対し中央に表示されるよう、Popup の位置を計算する
     * @param popup PopupWindow
     * @param anchor View 
     * @return Point
     */
    protected Point computeCenter(PopupWindow popup, View anchor) {
        View content = popup.getContentView();

        Rect dest = screenRect(anchor);
        content.measure(popup.getWidth(),popup.getHeight());
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();

        int iWidth = dest.width();
        int iHeight = dest.height();
        // Centers on both axes: with an anchor 200 wide at x=100 and content 300 wide, x = 100 -
        // (300-200)/2 = 50. Integer division rounds toward zero.
        int x = dest.left - (contentWidth - iWidth) / 2;
        int y = dest.top - (contentHeight - iHeight) / 2;
        return new Point(x,y);
    }

    /**
     * ビューの座標を取得する
     * @param v View 
     * @return Rect 
     */
    public Rect screenRect(View v) {
        // The view's bounds in screen pixels: the top-left from getLocationOnScreen, extended by
        // the view's current width and height.
        int width = v.getWidth();
        int height = v.getHeight();

        int[] position = new int[2];
        v.getLocationOnScreen(position);

        return new Rect(
            position[0]
            ,position[1]
            ,position[0] + width
            ,position[1] + height
        );
    }

}
