/*
 * Lists one directory under a fixed root: its readable, non-hidden subdirectories and its readable
 * files whose lowercased names end with one of the given suffixes, each row with a check box whose
 * state lives in a list parallel to the names. refresh rebuilds both lists and the path label.
 * Taps reach the adapter through the item-touch listener and MotionDetection; a tapped directory
 * is entered via refresh and a tapped file is reported to the Callback. collect turns the checked
 * rows into absolute file paths, descending into checked directories. Rows are bound by index into
 * both lists, so the lists must always stay the same length.
 */
package jp.valmevia.lrclyricsplayer.explorer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.utility.MotionDetection;

public class AdapterFileListCheck extends RecyclerView.Adapter<AdapterFileListCheck.ViewHolder> implements MotionDetection.OnDetectionListener, RecyclerView.OnItemTouchListener {

    /**
     * Name of the extra first row that moves to the parent directory; its check box is hidden when
     * bound.
     */
    private static final String PARENT_DIR = "..";

    public interface Callback {
        void onFileListCheckSelectDir(File dir);
        void onFileListCheckSelectFile(File file);
    }

    private int layout;
    private RecyclerView recyclerView;
    private Callback callback;
    private MotionDetection gesture;
    /**
     * Display names relative to current; checkList holds the check state at the same index, and
     * every entry is reset to false on each refresh.
     */
    private List<String> list = new ArrayList<>();
    private List<Boolean> checkList = new ArrayList<>();
    private TextView textPath;
    private File current;
    private String root;
    /**
     * Suffixes compared with the lowercased file name; when null, every file is rejected and only
     * directories are listed.
     */
    private String[] extension;

    public AdapterFileListCheck(Context c, String rootPath, String initPath, String[] ext, TextView tvPath, Callback cb, @LayoutRes int item) {
        gesture = new MotionDetection(c, this);
        callback = cb;
        textPath = tvPath;
        layout = item;
        root = rootPath;
        // Prefix test on the raw strings: an initial path that does not start with root is
        // replaced by root, so the list always opens inside root.
        String s = initPath.startsWith(root) ? initPath : root;
        list.clear();
        checkList.clear();
        setExtension(ext);
        // refresh reads textPath and extension, so both must be assigned before this call.
        refresh(s);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Removes the touch listener before clearing the gesture detector, so no further touch event
     * reaches the cleared field.
     */
    public void release() {
        if(recyclerView != null) recyclerView.removeOnItemTouchListener(this);
        gesture = null;
        callback = null;
        textPath = null;
        recyclerView = null;
    }

    /**
     * Copies the caller's array, so later changes to it do not alter the filter.
     */
    private void setExtension(String... ext) {
        if(ext==null) {
            extension = null;
        } else {
            extension = new String[ext.length];
            System.arraycopy(ext, 0, extension, 0,ext.length);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Kept for hit-testing in onMotionTapUp; registering as item touch listener lets the
        // adapter see every touch on the list.
        recyclerView = rv;
        rv.addOnItemTouchListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater i = LayoutInflater.from(parent.getContext());
        View v = i.inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        View v = holder.itemView;

        TextView t = v.findViewById(R.id.text);
        final int p = position;
        ImageView i = v.findViewById(R.id.image);
        CheckBox c = v.findViewById(R.id.check);

        String s = list.get(position);
        t.setText(s);
        // Resolved against current at bind time, so the icon follows the file system when the row
        // is bound; the ".." row resolves to a directory and gets the directory icon.
        File f = new File(current, s);

        if(f.isDirectory()) {
            i.setImageBitmap(BitmapFactory.decodeResource(v.getResources(), R.drawable.icon_directory));
        } else {
            i.setImageBitmap(BitmapFactory.decodeResource(v.getResources(), R.drawable.icon_file));
        }

        // Cleared before setChecked so that restoring a recycled row's state does not fire the old
        // listener and write into checkList at the previous position.
        c.setOnCheckedChangeListener(null);
        c.setChecked(checkList.get(p));
        if(s.equals(PARENT_DIR)) c.setVisibility(View.INVISIBLE);
        else c.setVisibility(View.VISIBLE);
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // p is captured at bind time; each rebind replaces this listener, so writes go to
                // the row currently shown.
                checkList.set(p, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }




    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every intercepted event is fed to the gesture detector; returning false leaves scrolling
        // and child touches, such as the check box, to work normally.
        gesture.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }




    @Override
    public void onMotionTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        View v = recyclerView.findChildViewUnder(x, y);
        // Taps inside the row's clickArea neither navigate nor select; they are left to the views
        // in that area.
        if(v==null || checkContains(v, e.getRawX(), e.getRawY())) return;
        int n = recyclerView.getChildAdapterPosition(v);
        if(n == RecyclerView.NO_POSITION) return;
        String s = list.get(n);
        File f;
        if(s.equals(PARENT_DIR)) {
            f = current.getParentFile();
        } else {
            f = new File(current, s);
        }
        if(!f.exists()) return;

        if(f.isDirectory()) {
            // The directory callback fires only when refresh accepted the directory, so one
            // outside root or one that cannot be listed changes nothing.
            if(refresh(f.getAbsolutePath()) && callback != null) callback.onFileListCheckSelectDir(f);
        } else {
            if(callback != null) callback.onFileListCheckSelectFile(f);
        }
    }

    @Override
    public void onMotionLongPress(MotionEvent e) {

    }

    /**
     * Both the raw event point and the on-screen location are in screen pixels; e.g. an area at
     * (40,300) sized 100x80 contains (90,350) but not (150,350).
     */
    private boolean checkContains(View v, float x, float y) {
        LinearLayout c = v.findViewById(R.id.clickArea);
        int w = c.getWidth();
        int h = c.getHeight();
        int[] p = new int[2];
        c.getLocationOnScreen(p);
        Rect rc = new Rect(p[0], p[1], p[0]+w, p[1]+h);
        return rc.contains((int)x, (int)y);
    }

    private static class FileFilterExtension implements FileFilter {
        private String[] ext;
        public FileFilterExtension(String[] extension) {
            ext = extension;
        }
        @Override
        public boolean accept(File file) {
            // Only the file name is lowercased, so a suffix matches only when it is given in lower
            // case.
            if(ext==null || file.isDirectory() || !file.canRead()) return false;
            for(String e : ext) {
                if(file.getName().toLowerCase().endsWith(e)) return true;
            }
            return false;
        }
    }

    private static class FileFilterDir implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && file.canRead() && !file.isHidden();
        }
    }

    /**
     * Returns false with no state change when the path is missing, not prefixed by root, or its
     * directory listing is null; otherwise replaces current, rebuilds both lists and clears every
     * check.
     */
    public boolean refresh(String directory) {
        File path = new File(directory);
        if(!path.exists()) return false;
        if(!directory.startsWith(root)) return false;
        File[] dirs = path.listFiles(new FileFilterDir());
        File[] files = path.listFiles(new FileFilterExtension(extension));

        if(dirs==null) return false;
        textPath.setText(path.getPath());

        current = path;
        list.clear();
        checkList.clear();

        // File ordering compares path names, so the list shows directories first, then files, each
        // group in path order.
        Arrays.sort(dirs);
        Arrays.sort(files);

        // The ".." row appears only below root, e.g. in root/Music but not in root itself, and
        // never for a path without a parent.
        if(!path.getAbsolutePath().equals(root) && path.getParentFile() != null) {
            list.add(PARENT_DIR);
            checkList.add(false);
        }
        for(File d : dirs) {
            list.add(d.getName());
            checkList.add(false);
        }
        for(File f : files) {
            list.add(f.getName());
            checkList.add(false);
        }

        notifyDataSetChanged();
        return true;
    }

    /**
     * Returns null when nothing is listed or nothing is checked; checked files add themselves and
     * checked directories add every matching file beneath them, in list order.
     */
    public String[] collect() {
        if(checkList.size()==0) return null;
        List<File> a = new ArrayList<>();
        for(int i=0;i<list.size();i++) {
            if(!checkList.get(i)) continue;
            String s = list.get(i);
            File f = new File(current, s);
            if(f.isDirectory()) {
                a.addAll(find(f));
            } else {
                a.add(f);
            }
        }
        if(a.size()==0) return null;
        String[] list = new String[a.size()];
        for(int i=0;i<a.size();i++) {
            list[i] = a.get(i).getAbsolutePath();
        }
        return list;
    }

    /**
     * Depth first: the files of each subdirectory come before the parent's own files.
     */
    private List<File> find(File parent) {
        List<File> list = new ArrayList<>();
        DEBUG.out("***", parent.toString());
        File[] dirs = parent.listFiles(new FileFilterDir());
        for(File d : dirs) {
            list.addAll(find(d));
        }
        File[] files = parent.listFiles(new FileFilterExtension(extension));
        for(File f : files) {
            list.add(f);
        }
        return list;
    }

}
