/*
 * Shows playlists as a checkable tree, where each group is a playlist from MediaPlayList and its
 * children are that playlist's entries. Checks are kept in ListPlayList keyed by playlist name and
 * entry order rather than by audio id, so two entries with the same audio are checked separately.
 * The playlist name is read by moving cursorRoot to the group position, which changes that shared
 * cursor's position. Flushing redraws only this adapter, and flush notices from other adapters are
 * ignored. A playlist change reported through FragmentLibrary rebuilds the tree from a fresh group
 * cursor.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valmevia.lrclyricsplayer.fragment.FragmentLibrary;
import jp.valmevia.lrclyricsplayer.types.CallbackFlush;
import jp.valmevia.lrclyricsplayer.types.Hash;
import jp.valmevia.lrclyricsplayer.utility.ListPlayList;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

public class AdapterTreePlayList extends AdapterTreeLibraryBase implements FragmentLibrary.OnPlayListFlush {
    public AdapterTreePlayList(Context context, Cursor cursor, int groupLayout,
                               String[] groupFrom, int[] groupTo, int childLayout,
                               String[] childFrom, int[] childTo) {
        super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        // Registers this adapter to receive onPlayListFlush.
        FragmentLibrary.setInterfacePlaylist(this);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor cursorGroup) {
        String name = MediaPlayList.name(cursorGroup);
        return MediaPlayList.child(context, name);
    }

    @Override
    public void reset() {
        Arrays.fill(checkGroup, false);
        for (int i = 0; i < checkChild.length; i++) {
            if (checkChild[i] == null) continue;
            for (int j = 0; j < checkChild[i].length; j++) {
                checkChild[i][j] = false;
            }
        }
        ListPlayList.delete();
        flush();
    }

    @Override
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
        // cursorRoot is moved only to read this group's playlist name.
        cursorRoot.moveToPosition(pg);
        String name = MediaPlayList.name(cursorRoot);
        ListPlayList.begin(); // Release with ListPlayList.end()
        do {
            // Put / remove audio file as checked by group to ListPlayList
            MediaPlayList.Info info = MediaPlayList.getInfo(cursor);
            if (ListPlayList.exist(name, info.order)) { if (! isChecked) ListPlayList.remove(name, info.order); }
            else { if (isChecked) ListPlayList.put(info.aid, info.path, info.title, info.artist,
                                                   name, info.order); }
        } while (cursor.moveToNext());
        ListPlayList.end();

        cursor.close();

        // Flush it
        new Handler().postDelayed(new Runnable() { @Override public void run() { flush(); } }, UPDATE_DELAY);
    }

    @Override
    protected boolean checkDatabase(Cursor cursor, int pg) {
        cursorRoot.moveToPosition(pg);
        String name = MediaPlayList.name(cursorRoot);
        int order = MediaPlayList.getOrder(cursor);
        return ListPlayList.exist(name, order);
    }

    @Override
    protected void updateDatabase(int pg, int pc, boolean isChecked) {
        // The name must be read before the entry is put or removed, because the key includes it.
        cursorRoot.moveToPosition(pg);
        String name = MediaPlayList.name(cursorRoot);
        Cursor cursor = getChild(pg, pc);
        MediaPlayList.Info info = MediaPlayList.getInfo(cursor);
        if (isChecked) ListPlayList.put(info.aid, info.path, info.title, info.artist,
                                        name, info.order);
        else ListPlayList.remove(name, info.order);
    }

    /**
     * Walks cursorRoot from its first row and returns the names of playlists whose group checkbox
     * is set, in cursor order.
     */
    public List<String> getCheckedGroup() {
        List<String> keysPlay = new ArrayList<>();
        int pg = 0;
        cursorRoot.moveToFirst();
        do {
            if (checkGroup[pg]) {
                String name = MediaPlayList.name(cursorRoot);
                keysPlay.add(name);
            }
            pg++;
        } while (cursorRoot.moveToNext());
        return keysPlay; // keysPlay[]: names of playlist whose name is checked
    }

    /**
     * Maps the playlist name of each group with a non-empty check row to the orders of its checked
     * children. For example, checks [true, false, true] on entries with orders 0, 1 and 2 give [0,
     * 2], and a group with no checks still gets an empty list.
     */
    public Hash<List<Integer>> getCheckedChild(Context context) {
        Hash<List<Integer>> selectedHash = new Hash<>();
        int pg = 0;
        cursorRoot.moveToFirst();
        do {
            if (checkChild[pg] != null && checkChild[pg].length != 0) {
                String name = MediaPlayList.name(cursorRoot);
                Cursor cursor = getChildrenCursor(getGroup(pg));
                List<Integer> selected = new ArrayList<>();
                cursor.moveToFirst();
                int pc = 0;
                do {
                    if (checkChild[pg][pc]) {
                        int order = MediaPlayList.getOrder(cursor);
                        selected.add(order);
                    }
                    pc++;
                } while (cursor.moveToNext());
                cursor.close();
                selectedHash.put(name, selected);
            }
            pg++;
        } while (cursorRoot.moveToNext());
        return selectedHash; // selectedHash{Hash}: key = playlist name, value = orders of checked children
    }

    @Override
    protected void flush() { notifyDataSetChanged(); }

    @Override
    public void onFlush(CallbackFlush eventCause) {}

    @Override
    public void onPlayListFlush(Context context) { rebuild(context, MediaPlayList.group(context)); }
}
