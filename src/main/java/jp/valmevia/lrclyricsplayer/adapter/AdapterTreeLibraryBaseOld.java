/*
 * Backs an expandable library tree with checkboxes, where each group row holds child audio
 * entries. The checked state is kept both in the checkGroup and checkChild arrays and in
 * ListLibrary, keyed by audio id. prepare sizes the arrays from the group cursor, and the bind
 * methods re-read each row's check from ListLibrary. Checkbox listeners write changes back to
 * ListLibrary and then post a flush, which redraws this adapter and notifies the other adapters
 * registered with FragmentLibrary. Subclasses supply children through getChildrenCursor and may
 * point checkDatabase and updateDatabase at another store.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.fragment.FragmentLibrary;
import jp.valmevia.lrclyricsplayer.types.CallbackFlush;
import jp.valmevia.lrclyricsplayer.utility.ListLibrary;
import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

public class AdapterTreeLibraryBaseOld extends SimpleCursorTreeAdapter implements SimpleCursorTreeAdapter.ViewBinder,
                                                                                  CallbackFlush {
    /**
     * Delay in milliseconds before the flush posted by a checkbox listener runs.
     */
    protected final int UPDATE_DELAY = 50; // in [ms]

    protected Context context;
    protected Cursor cursorRoot;

    /**
     * One slot per group row, set when every child of that group counts as checked.
     */
    protected boolean[] checkGroup;
    /**
     * A row is null when that group's children cursor was null, and empty when the cursor had no
     * rows.
     */
    protected boolean[][] checkChild; // [nGroup][nChild]

    public AdapterTreeLibraryBaseOld(Context context, Cursor cursor, int groupLayout,
                                     String[] groupFrom, int[] groupTo, int childLayout,
                                     String[] childFrom, int[] childTo) {
        super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        this.context = context;
        this.cursorRoot = cursor;

        // Registering here lets this adapter receive onFlush when another adapter flushes.
        FragmentLibrary.addInterfaceFlush(this);

        // prepare calls getChildrenCursor, so a subclass override runs here before the subclass
        // constructor body does.
        prepare(context, cursor);
    }

    /**
     * Gives one false group slot per cursor row and, for each group, one false child slot per row
     * of its children cursor. For example, 3 groups with 4, 0 and 2 children give child rows of
     * length 4, 0 and 2. A null cursor gives empty arrays, while a cursor with no rows returns
     * early without creating them.
     */
    protected void prepare(Context context, Cursor cursor) {
        if (cursor == null) {
            checkGroup = new boolean[0];
            checkChild = new boolean[0][];
            return;
        }

        cursor.moveToFirst();
        int length = cursor.getCount();
        if (length == 0) return; // Edge case

        checkGroup = new boolean[length];
        checkChild = new boolean[length][];
        int i = 0;
        do {
            // Each children cursor is opened only to count its rows and is closed straight away.
            Cursor cursorChild = getChildrenCursor(cursor);
            if (cursorChild != null) { // Edge case: empty directory
                checkChild[i] = new boolean[cursorChild.getCount()];
                cursorChild.close();
            }
            i++;
        } while (cursor.moveToNext());
    }

    /**
     * Unchecks every slot, empties ListLibrary and flushes so that every registered adapter
     * redraws.
     */
    public void reset() {
        if (checkGroup == null) return;

        Arrays.fill(checkGroup, false);
        for (int i = 0; i < checkChild.length; i++) {
            if (checkChild[i] == null) continue;
            for (int j = 0; j < checkChild[i].length; j++) {
                checkChild[i][j] = false;
            }
        }
        ListLibrary.delete();
        flush();
    }

    /**
     * Old check arrays are dropped and fresh ones are sized from the new cursor; checks come back
     * from ListLibrary as rows are bound again.
     */
    public void rebuild(Context context, Cursor cursor) {
        changeCursor(cursor);

        checkGroup = null;
        checkChild = null;
        cursorRoot = cursor;
        prepare(context, cursorRoot);
        flush();
    }

    public void release() {
        context = null;
        if (cursorRoot != null) cursorRoot.close();
                                cursorRoot = null;
    }

    /**
     * With this version no group has children; subclasses return the children of the given group
     * row.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor cursorGroup) { return null; } // Do nothing

    @Override
    public boolean setViewValue(View v, Cursor cursor, int index) {
        TextView tv = (TextView) v;
        String name = cursor.getString(index);
        tv.setText(name);
        return false;
    }

    @Override
    protected void bindGroupView(View v, Context context, Cursor cursor, boolean isExpanded) {
        super.bindGroupView(v, context, cursor, isExpanded);
        final int pg = cursor.getPosition();

        // The group check is recomputed from ListLibrary every time the row is bound, so it
        // follows changes made in other adapters.
        checkGroup[pg] = collectChild(cursor);

        CheckBox checkbox = v.findViewById(R.id.checkGroup);
        // The old listener is removed before setChecked, so restoring state on a recycled view
        // does not fire checkGroupChanged.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checkGroup[pg]);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                checkGroupChanged(pg, isChecked);
            }
        });
    }

    /**
     * Copies a group check to all of its children in checkChild and in ListLibrary. When checking,
     * each child not yet listed is put; when unchecking, each listed child is removed; the rest
     * are left alone. The flush is posted with UPDATE_DELAY rather than run inside the listener.
     */
    protected void checkGroupChanged(int pg, boolean isChecked) {
        checkGroup[pg] = isChecked;
        if (checkChild[pg] == null) return; // Edge case: empty directory

        // Change all the children recursively to as checked by group
        for (int pc = 0; pc < checkChild[pg].length; pc++) {
            checkChild[pg][pc] = isChecked;
        }

        Cursor cursor = getChildrenCursor(getGroup(pg));
        if (cursor.getCount() == 0) { // Edge case: empty directory
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        ListLibrary.begin(); // Release with ListLibrary.end()
        do {
            // Put / remove audio file as checked by group to ListLibrary
            MediaLibrary.Info info = MediaLibrary.getInfo(cursor);
            if (ListLibrary.exist(info.aid)) { if (! isChecked) ListLibrary.remove(info.aid); }
            else { if (isChecked) ListLibrary.put(info.aid, info.path, info.title, info.artist); }
        } while (cursor.moveToNext());
        ListLibrary.end();

        cursor.close();

        // Flush it
        new Handler().postDelayed(new Runnable() { @Override public void run() { flush(); } }, UPDATE_DELAY);
    }

    @Override
    public View getChildView(final int pg, final int pc, final boolean isLastChild, View v, ViewGroup group) {
        v = super.getChildView(pg, pc, isLastChild, v, group);

        // Set the check of child view from the info in ListLibrary
        Cursor cursor = getChild(pg, pc);
        boolean isChecked = checkDatabase(cursor, pg);
        checkChild[pg][pc] = isChecked;
        checkGroup[pg] = collectCheckedChild(pg); // Simultaneousely refresh the check of group

        // Update ListLibrary on check's change
        CheckBox checkbox = v.findViewById(R.id.checkChild);
        // Cleared before setChecked so rebinding a recycled view does not write to the database.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(isChecked);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Update the check of this child view
                checkChild[pg][pc] = isChecked;
                // Unchecking one child clears the group at once, while checking one sets the group
                // only when every stored child check is true.
                updateDatabase(pg, pc, isChecked);

                // Update the check of group
                if (! isChecked) checkGroup[pg] = false;
                else checkGroup[pg] = collectCheckedChild(pg);

                // Flush it
                new Handler().postDelayed(new Runnable() { @Override public void run() { flush(); } }, UPDATE_DELAY);
            }
        });

        return v;
    }

    /**
     * True when at least one group is checked, and false when the arrays were never created.
     */
    public boolean isCheckedGroup() { boolean isChecked = false;
                                    if (checkGroup == null) return isChecked; // Edge case: empty cursor
                                    for (boolean c : checkGroup) isChecked |= c;
                                    return isChecked; }

    /**
     * True when any child of any group is checked; null rows are skipped.
     */
    public boolean isCheckedChild() { boolean isChecked = false;
                                    for (int pg = 0; pg < getGroupCount(); pg++) {
                                        if (checkChild == null || checkChild[pg] == null) continue;
                                        for (boolean c : checkChild[pg]) isChecked |= c;
                                    }
                                    return isChecked; }

    /**
     * Returns the AND of a group's stored child checks: [true, true] gives true and [true, false]
     * gives false. An empty row gives true, and a null row gives false.
     */
    protected boolean collectCheckedChild(int pg) {
        if (checkChild[pg] == null) return false;
        boolean isChecked = true;
        for (boolean child : checkChild[pg]) isChecked &= child;
        return isChecked;
    }

    /**
     * Same all-children rule, but read from ListLibrary; a null or empty children cursor gives
     * false.
     */
    protected boolean collectChild(Cursor cursorGroup) {
        boolean isChecked = true;

        Cursor cursorChild = getChildrenCursor(cursorGroup);
        if (cursorChild == null) return false;
        if (cursorChild.getCount() == 0) { // Edge case: empty directory
            cursorChild.close();
            return false;
        }

        // The group position is passed on so that an overriding checkDatabase can find the group.
        int pg = cursorGroup.getPosition();
        cursorChild.moveToFirst();
        ListLibrary.begin(); // Release with ListLibrary.end()
        do {
            isChecked &= checkDatabase(cursorChild, pg);
        } while (cursorChild.moveToNext());
        ListLibrary.end();

        cursorChild.close();
        return isChecked;
    }

    /**
     * A child counts as checked when its audio id is present in ListLibrary; pg is unused here.
     */
    protected boolean checkDatabase(Cursor cursor, int pg) {
        long aid = MediaLibrary.getID(cursor);
        return ListLibrary.exist(aid);
    }

    /**
     * Reads the child row again and puts or removes its audio id in ListLibrary to match the
     * checkbox.
     */
    protected void updateDatabase(int pg, int pc, boolean isChecked) {
        Cursor cursor = getChild(pg, pc);
        MediaLibrary.Info info = MediaLibrary.getInfo(cursor);
        if (isChecked) ListLibrary.put(info.aid, info.path, info.title, info.artist);
        else ListLibrary.remove(info.aid);
    }

    /**
     * Redraws this adapter and then notifies the other registered adapters. onFlush ignores a
     * notice caused by this adapter, so it does not redraw twice.
     */
    protected void flush() { notifyDataSetChanged(); FragmentLibrary.flush(this); }

    @Override
    public void onFlush(CallbackFlush eventCause) { if (eventCause != this) notifyDataSetChanged(); }

    /**
     * Collects audio ids of checked children in group, then child, order from checkChild, not from
     * ListLibrary, and saves them as playlist name. Groups with a null or empty children cursor
     * add nothing, and with no checks an empty array is saved.
     */
    public void addToPlaylist(Context context, String name) {
        int nGroup = getGroupCount();
        List<Long> aids = new ArrayList<>();
        for (int pg = 0; pg < nGroup; pg++) {
            Cursor cursorChild = getChildrenCursor(getGroup(pg));
            if (cursorChild == null) continue;
            if (cursorChild.getCount() == 0) { // Edge case: empty directory
                cursorChild.close();
                continue;
            }

            cursorChild.moveToFirst();
            int pc = 0;
            do {
                if (checkChild[pg][pc]) {
                    MediaLibrary.Info info = MediaLibrary.getInfo(cursorChild);
                    aids.add(info.aid);
                }
                pc++;
            } while (cursorChild.moveToNext());
            cursorChild.close();
        }

        // MediaPlayList.put takes a primitive array, so the boxed list is copied into one.
        long[] aidsArray = new long[aids.size()];
        int i = 0;
        for (long aid : aids) aidsArray[i++] = aid;

        MediaPlayList.put(context, name, aidsArray);
    }
}
