/*
 * Robolectric tests of the library picker. Scanned tracks carrying title, artist, album and genre
 * tags are listed in tabs of expandable lists. Ticking groups or tracks and pressing Decide loads
 * them into the drawer's program, while Cancel leaves the program as it was. Long-pressing a row
 * saves the ticked tracks to a new playlist, which then appears in the playlist tab. The helpers
 * find rows by their visible text, send touch events, and wait on Device.idle after each step so
 * posted work finishes. A third test builds the adapters directly on MatrixCursors to cover groups
 * with no child rows and trees with no groups.
 */
package jp.valmevia.lrclyricsplayer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.valmevia.lrclyricsplayer.Music;
import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryBase;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryBaseOld;
import jp.valmevia.lrclyricsplayer.utility.ListLibrary;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
    @Test
    public void tickedArtistLoadsAndANewPlaylistPlaysFromItsTab() throws Exception
    {
        // Alice has One and Three and Bob has Two; the genres are Rock for One and Pop for Two and
        // Three, so an artist tick and a genre tick pick different sets.
        Music.wav("a.wav", 8000, 300, (short)1000, "One", "Alice", "First", "Rock");
        Music.wav("b.wav", 8000, 300, (short)1000, "Two", "Bob", "Second", "Pop");
        Music.wav("c.wav", 8000, 300, (short)1000, "Three", "Alice", "First", "Pop");
        Music.scan();
        Activity a = Device.start();
        FragmentLibrary f = open(a);
        tick(tab(f, R.string.artist), "Alice");
        press(tab(f, R.string.artist), R.id.buttonDecide);
        // program() sorts the titles, so the check does not depend on the order in which tracks
        // are loaded.
        assertEquals(Arrays.asList("One", "Three"), program(a));

        f = open(a);
        tick(tab(f, R.string.artist), "Bob");
        tick(tab(f, R.string.genre), "Rock");
        // Ticks on two tabs followed by Cancel must leave the earlier program of One and Three.
        press(tab(f, R.string.artist), R.id.buttonCancel);
        assertEquals(Arrays.asList("One", "Three"), program(a));

        f = open(a);
        tick(tab(f, R.string.artist), "Bob");
        // Bob's ticked track goes into a new playlist named Mine, which is then ticked in the
        // playlist tab.
        addToPlaylist(tab(f, R.string.artist), "Bob", "Mine");
        tick(tab(f, R.string.playlist), "Mine");
        press(tab(f, R.string.playlist), R.id.buttonDecide);
        // Deciding on the playlist tab replaces the program with the playlist's one track.
        assertEquals(Collections.singletonList("Two"), program(a));
    }

    /**
     * With no genre tags the genre tab is empty; an empty playlist, as another app may leave one,
     * comes before the two made here, whose entries have the same play orders; a removed entry is
     * not played afterwards.
     */
    @Test
    public void emptyTabsAndPlaylistsAndSharedOrders() throws Exception
    {
        Music.wav("a.wav", 8000, 300, (short)1000, "One", "Alice");
        Music.wav("b.wav", 8000, 300, (short)1000, "Two", "Bob");
        Music.scan();
        Activity a = Device.start();
        ContentValues empty = new ContentValues();
        empty.put(MediaStore.Audio.Playlists.NAME, "Empty");
        // This playlist is inserted straight into the media store with no members.
        a.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, empty);
        FragmentLibrary f = open(a);
        ExpandableListView artists = tab(f, R.string.artist);
        // Each pass ticks both artists before saving, so Mine and Yours each end up holding One
        // and Two.
        for (String list : new String[]{"Mine", "Yours"}) {
            tick(artists, "Alice");
            tick(artists, "Bob");
            addToPlaylist(artists, "Bob", list);
        }
        ExpandableListView lists = tab(f, R.string.playlist);
        // Group 0 is the empty playlist, so group 1 is the first of the two playlists made here.
        lists.expandGroup(1);
        Device.idle(100);
        tick(lists, "One");
        // Ticking One inside the expanded playlist and long-pressing it opens a dialog whose
        // Decide removes that entry from the playlist.
        longPress(row(lists, "One"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDecide).performClick();
        Device.idle(200);
        // The playlist is collapsed so its own group rows can be ticked. Both playlists together
        // now give One once and Two twice: four entries minus the removed one.
        lists.collapseGroup(1);
        tick(lists, "Mine");
        tick(lists, "Yours");
        press(lists, R.id.buttonDecide);
        assertEquals(Arrays.asList("One", "Two", "Two"), program(a));

        // Swiping the entry at position 1 to the right removes it from the program, leaving 2 of
        // the 3.
        swipe(a.findViewById(R.id.listProgram), 1);
        assertEquals(2, program(a).size());
    }

    /**
     * A group whose children cursor has no rows, as an empty folder gives, binds, adds nothing to a
     * playlist and reads as unticked when another tab flushes; a tree with no groups has none ticked.
     */
    @Test
    public void groupsWithNoChildRowsAndTreesWithNoGroups() throws Exception
    {
        // No activity is started here; the adapters are built on the application context.
        Device.boot();
        Context c = RuntimeEnvironment.getApplication();
        ListLibrary.open(c);
        // The one group, Empty, returns a children cursor that has the media columns but no rows.
        AdapterTreeLibraryBaseOld old = new AdapterTreeLibraryBaseOld(c, folder(), R.layout.item_library_group, FROM, TO, R.layout.item_library_child, FROM, TO) {
            @Override
            protected Cursor getChildrenCursor(Cursor group) { return noTracks(); }
        };
        // Binding the group view with a new parent has to work even though the group has no
        // children.
        old.getGroupView(0, false, null, new FrameLayout(c));
        old.addToPlaylist(c, "Mine");
        // Adding to Mine creates the playlist even with no tracks to add, so the playlist list
        // holds exactly Mine.
        assertEquals(Collections.singletonList("Mine"), Arrays.asList(MediaPlayList.list(c)));
        Cursor none = new MatrixCursor(new String[]{"_id", "name"});
        // A group cursor with no rows gives no ticked group.
        assertFalse(new AdapterTreeLibraryBaseOld(c, none, R.layout.item_library_group, FROM, TO, R.layout.item_library_child, FROM, TO).isCheckedGroup());

        AdapterTreeLibraryBase base = new AdapterTreeLibraryBase(c, folder(), R.layout.item_library_group, FROM, TO, R.layout.item_library_child, FROM, TO) {
            @Override
            protected Cursor getChildrenCursor(Cursor group) { return noTracks(); }
        };
        // After onFlush(null) and an idle, the group with no children must read as unticked.
        base.onFlush(null);
        Device.idle(100);
        assertFalse(base.isCheckedGroup());
    }

    /**
     * Group and child rows both bind the name column to textGroup1, so the same arrays serve both
     * layouts.
     */
    private static final String[] FROM = {"name"};
    private static final int[] TO = {R.id.textGroup1};

    /** One folder group. */
    private static Cursor folder()
    {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "name"});
        c.addRow(new Object[]{1, "Empty"});
        return c;
    }

    /** A children cursor with the media columns and no rows. */
    private static Cursor noTracks()
    {
        return new MatrixCursor(new String[]{"_id", "_data", "title", "artist"});
    }

    /** Flicks down on Open: the library replaces the player. */
    private static FragmentLibrary open(Activity a) throws Exception
    {
        View v = a.findViewById(R.id.buttonOpen);
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 90 within 100 ms is a downward flick of 80 px on the Open
        // button. The 500 ms idle lets the library replace the player before the fragment is read
        // from fragment_container.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 90, 0));
        Device.idle(500);
        return (FragmentLibrary)((AppCompatActivity)a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list of the tab titled title. */
    private static ExpandableListView tab(FragmentLibrary f, int title)
    {
        for (Fragment p : f.getChildFragmentManager().getFragments()) {
            // The playlist page is recognised by its type; every other page is matched by its "id"
            // argument, which is compared with the tab's title string resource.
            if (p instanceof PagePlayList ? title == R.string.playlist : p.getArguments().getInt("id") == title) {
                return (ExpandableListView)p.getView().findViewById(R.id.listLibrary);
            }
        }
        return null;
    }

    /** The row of list that shows text. */
    private static View row(ExpandableListView list, String text)
    {
        // Only the rows laid out on screen are children of the list, so only those are searched. A
        // row matches when its group or child text equals text, and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.textGroup1, R.id.textChild1}) {
                TextView t = (TextView)list.getChildAt(i).findViewById(id);
                if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tick(ExpandableListView list, String text) throws Exception
    {
        View r = row(list, text);
        (r.findViewById(R.id.checkGroup) != null ? r.findViewById(R.id.checkGroup) : r.findViewById(R.id.checkChild)).performClick();
        Device.idle(200);
    }

    private static void press(ExpandableListView list, int button) throws Exception
    {
        ((View)list.getParent()).findViewById(button).performClick();
        Device.idle(300);
    }

    /** Long-presses a row and adds the ticked tracks to a new playlist. */
    private static void addToPlaylist(ExpandableListView list, String text, String name) throws Exception
    {
        // The long press opens a dialog; the name is typed into its new-playlist field before
        // Decide is pressed.
        longPress(row(list, text));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText)d.findViewById(R.id.editNewPlayList)).setText(name);
        d.findViewById(R.id.buttonDecide).performClick();
        Device.idle(200);
    }

    /** A finger held on a row until its list takes it as a long press. */
    private static void longPress(View v) throws Exception
    {
        View list = (View)v.getParent();
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the list rather than the row, and the 800 ms hold is longer than the
        // platform's default long-press timeout of 500 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Device.idle(800);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Device.idle(100);
    }

    /** A finger swiping the program's entry at position to the right. */
    private static void swipe(RecyclerView list, int position) throws Exception
    {
        View v = list.getLayoutManager().findViewByPosition(position);
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves of 50 px, one every 10 ms, carry the finger from x 10 to x 510, and the up
        // comes at 120 ms. The 1 s idle then lets the removal take effect.
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 10 + k * 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 510, y, 0));
        Device.idle(1000);
    }

    /** The titles in the drawer's program, sorted. */
    private static List<String> program(Activity a)
    {
        RecyclerView list = a.findViewById(R.id.listProgram);
        List<String> titles = new ArrayList<>();
        // findViewByPosition returns only rows that are laid out, so every program entry must fit
        // on screen. Titles are sorted so the check ignores their order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView)list.getLayoutManager().findViewByPosition(i).findViewById(R.id.textListTitle)).getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }
}
