/*
 * Wraps a GestureDetector and forwards only taps and long presses to a listener. Touch events must
 * be passed in through onTouchEvent, which records the down time before handing the event to the
 * detector, which then calls the gesture methods here. Scrolls and flings are not consumed.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MotionDetection implements GestureDetector.OnGestureListener{

    public interface OnDetectionListener{
        void onMotionTapUp(MotionEvent e);
        void onMotionLongPress(MotionEvent e);
    }


    protected OnDetectionListener callback;
    private GestureDetector gesture;

    public MotionDetection(Context con,OnDetectionListener listener){
        gesture = new GestureDetector(con, this);
        callback = listener;
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        callback = null;
        gesture = null;
    }
    private long time;
    /**
     * Keeps the time of each ACTION_DOWN so onSingleTapUp can measure how long the finger stayed
     * down.
     */
    public boolean onTouchEvent(MotionEvent event){
        if(event.getAction()==MotionEvent.ACTION_DOWN)time = event.getEventTime();
        return gesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
    @Override
    public void onShowPress(MotionEvent e) {}
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps held 100 ms or less are dropped: a down at 1000 and an up at 1080 gives 80 and no
        // callback, while an up at 1150 gives 150 and calls onMotionTapUp.
        if((e.getEventTime()-time)>100)callback.onMotionTapUp(e);
        return true;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
    @Override
    public void onLongPress(MotionEvent e) {callback.onMotionLongPress(e);}
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
}
