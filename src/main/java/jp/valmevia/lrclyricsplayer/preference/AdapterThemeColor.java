/*
 * Fills a RecyclerView with one color tile per entry in colors and frames the tile whose position
 * equals select. The adapter registers itself as an item touch listener when attached. When a
 * finger is released over a tile, it reports the matching ThemeSelector.THEME_LIST entry, moves
 * select to that tile and rebinds every tile so the frame follows. release detaches the listener
 * and drops the callback, after which touches no longer reach the adapter.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.ThemeSelector;

public class AdapterThemeColor extends RecyclerView.Adapter<AdapterThemeColor.ViewHolder> implements RecyclerView.OnItemTouchListener {

    /**
     * Tile colors in display order. A tile's position also indexes THEME_LIST, so both arrays are
     * read with the same index.
     */
    private static final int [] colors = {
        R.color.main2, R.color.red_main2, R.color.orange_main2, R.color.yellow_main2, R.color.green_main2,
        R.color.blue_main2, R.color.purple_main2, R.color.violet_main2, R.color.black_main2, R.color.gray_main2
    };
    static class ViewHolder extends RecyclerView.ViewHolder{
        ViewHolder(View v){
            super(v);
        }
    }

    public interface OnThemeSelectListener{
        void onThemeSelect(int theme);
    }

    private OnThemeSelectListener callback;
    /**
     * Position of the framed tile, compared directly against adapter positions in
     * onBindViewHolder.
     */
    private int select;

    public AdapterThemeColor(OnThemeSelectListener callback, int select){
        super();
        this.callback = callback;
        this.select = select;
    }

    /**
     * Must receive the same RecyclerView this adapter was attached to, since attaching added the
     * listener there.
     */
    public void release(RecyclerView view){
        view.removeOnItemTouchListener(this);
        callback = null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_tile, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.itemView;
        View color = view.findViewById(R.id.itemColor);
        int c = ContextCompat.getColor(view.getContext(), colors[position]);
        color.setBackgroundColor(c);

        if(select == position){
            Drawable frame = ContextCompat.getDrawable(color.getContext(), R.drawable.frame_color_select);
            view.setBackground(frame);
        }else {
            view.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        float x = e.getX();
        float y = e.getY();
        View view = rv.findChildViewUnder(x, y);
        int index = rv.getChildAdapterPosition(view);

        switch(action){
            case MotionEvent.ACTION_UP:
                // touch released outside of any tile
                if(index < 0){
                    break;
                }
                if(callback != null){
                    callback.onThemeSelect(ThemeSelector.THEME_LIST[index]);
                }
                // Updated after the callback and followed by a full rebind, which clears the old
                // frame and draws the new one.
                select = index;
                notifyDataSetChanged();
                break;
        }
        // Returning false never claims the gesture, so the list still scrolls and its children
        // still receive their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
