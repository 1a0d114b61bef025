/*
 * Storage browser: up to three cards pick one of the external storage roots, and a RecyclerView
 * lists the remembered directory on the chosen storage. fileInit or dirInit must run first to set
 * the preference key, suffixes and Callback; it loads the roots and the saved paths, restores the
 * last chosen storage and builds the adapter through init. Entered directories are saved in the
 * default SharedPreferences under keyStoragePath-<index>, and the chosen card under
 * keyStoragePath-number, so the next fileInit resumes there.
 */
package jp.valmevia.lrclyricsplayer.explorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.SAFUtil;

public class ExplorerView extends LinearLayout implements AdapterFileList.Callback, View.OnClickListener {

    public interface Callback {
        void onExplorerSelectFile(File file);
        void onExplorerSelectDir(File dir);
        void onExplorerChangeStorage(String path, int number);
    }

    protected List<String> storageRoot;
    protected String[] extension;
    protected Callback callback;
    protected int colorMain;
    /**
     * Index of the shown storage into storageRoot and storagePath; also the suffix of the key
     * under which its path is saved.
     */
    protected int current;
    /**
     * Maps each card view id to its index, 0 to 2, so onClick can find the storage it stands for.
     */
    protected HashMap<Integer, Integer> idMap = new HashMap<>();
    protected List<Integer> resList = Arrays.asList(R.id.cardStorage0, R.id.cardStorage1, R.id.cardStorage2);
    /**
     * Starting directory per storage, in storageRoot order, with at most one entry per card.
     */
    protected List<String> storagePath = new ArrayList<>();
    protected String keyStoragePath;
    protected DividerItemDecoration divider;

    public ExplorerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        for(int i=0;i<resList.size();i++) {
            idMap.put(resList.get(i), i);
        }
        TypedArray a = context.obtainStyledAttributes(R.styleable.colors);
        // With no theme value the default 0x000000 is an ARGB color with zero alpha, i.e. fully
        // transparent.
        colorMain = a.getColor(R.styleable.colors_main, 0x000000);
        a.recycle();
    }

    public String fileInit(String prefKey, String[] ext, Callback c) {
        keyStoragePath = prefKey;
        callback = c;
        extension = ext;
        loadPath();

        // A saved index beyond the storages now present, e.g. 2 when only two roots are found,
        // falls back to 0.
        int i = loadStorageNumber(getContext(), 0);
        if(i>=storagePath.size()) i = 0;
        current = i;
        accent(resList.get(i));
        String p = storagePath.get(i);

        // A NullPointerException thrown while building the list is swallowed, and the remembered
        // path is still returned.
        try {
            init(storageRoot.get(i), p);
        } catch (NullPointerException ignored) {}
        return p;
    }

    public String dirInit(String prefKey, Callback c) {
        // Same setup as fileInit, with null passed as the suffix list.
        return fileInit(prefKey, null, c);
    }

    /**
     * Hides every card, then, for each root up to the number of cards, shows its card and takes
     * the saved path; the root is used when no path is saved or the saved one no longer exists.
     */
    private void loadPath() {
        Context c = getContext();
        List<String> root = SAFUtil.getExternalStorageDirs(c);
        storageRoot = root;
        List<String> path = storagePath;

        for(int i : resList) {
            findViewById(i).setVisibility(GONE);
        }

        path.clear();
        for(int i=0;i<root.size() && i<resList.size();i++) {
            String r = root.get(i);
            String p = loadStoragePath(c, i, r);
            if(!new File(p).exists()) p = r;
            path.add(p);

            View v = findViewById(resList.get(i));
            v.setOnClickListener(this);
            v.setVisibility(VISIBLE);
        }
    }

    public void init(String root, String path) {
        AdapterFileList o = getAdapter();
        if(o != null) o.release();

        Context c = getContext();
        final TextView tv = findViewById(R.id.textPath);
        // The view itself is the adapter's callback, so selections come back through
        // onFileListSelectFile and onFileListSelectDir.
        AdapterFileList a = new AdapterFileList(c, root, path, extension, tv, this, R.layout.explorer_item);

        final RecyclerView r = findViewById(R.id.listFiles);
        r.setAdapter(a);
        r.setLayoutManager(new LinearLayoutManager(c));
        r.removeItemDecoration(divider);
        r.addItemDecoration(divider);
    }

    private AdapterFileList getAdapter() {
        final RecyclerView r = findViewById(R.id.listFiles);
        return (AdapterFileList) r.getAdapter();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        final RecyclerView r = findViewById(R.id.listFiles);
        if(r != null) {
            r.removeItemDecoration(divider);
            AdapterFileList a = getAdapter();
            if(a != null) a.release();
        }
        for(int i : resList) {
            View v = findViewById(i);
            v.setOnClickListener(null);
        }
        divider = null;
        callback = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cardStorage0:
            case R.id.cardStorage1:
            case R.id.cardStorage2:
                HashMap<Integer, Integer> h = idMap;
                if(!h.containsKey(id)) return;
                // Roots are reloaded on each card tap, so storages added or removed since fileInit
                // are seen, and an index past the new root count is ignored.
                loadPath();
                List<String> r = storageRoot;
                List<String> p = storagePath;
                int n = h.get(id);
                if(n >= r.size()) return;
                init(r.get(n), p.get(n));
                current = n;
                accent(id);
                saveStorageNumber(getContext(), n);
                if(callback != null) callback.onExplorerChangeStorage(r.get(n), n);
                break;
            default:
                break;
        }
    }

    /**
     * The card with the given id gets colorMain and the others the default card color; every card
     * gets an elevation of 1 dp in pixels, e.g. 3 px at density 3.0.
     */
    private void accent(int id) {
        Context c = getContext();
        int def = ContextCompat.getColor(c, R.color.explorerCard);
        float dp = c.getResources().getDisplayMetrics().density;
        for(int i : resList) {
            CardView v = findViewById(i);
            if(i==id) {
                v.setCardBackgroundColor(colorMain);
            } else {
                v.setCardBackgroundColor(def);
            }
            v.setCardElevation(dp);
        }
    }

    @Override
    public void onFileListSelectFile(File file) {
        if(callback!=null) callback.onExplorerSelectFile(file);
    }

    @Override
    public void onFileListSelectDir(File dir) {
        if(callback!=null) callback.onExplorerSelectDir(dir);
        // Remembers the entered directory for the storage in current, so the next loadPath starts
        // there.
        saveStoragePath(getContext(), current, dir.getPath());
    }

    private void saveString(Context c, String key, String value) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = s.edit();
        e.putString(key, value);
        // commit writes synchronously before returning.
        e.commit();
    }

    private String loadString(Context c, String key, String def) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        return s.getString(key, def);
    }

    private void saveInt(Context c, String key, int value) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = s.edit();
        e.putInt(key, value);
        e.commit();
    }

    private int loadInt(Context c, String key, int def) {
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(c);
        return s.getInt(key, def);
    }

    protected void saveStoragePath(Context c, int storage, String path) {
        // Key example: prefKey "dir" and storage 1 give "dir-1"; the chosen index is kept under
        // "dir-number".
        String k = keyStoragePath+"-"+storage;
        saveString(c, k, path);
    }

    protected String loadStoragePath(Context c, int storage, String def) {
        String k = keyStoragePath+"-"+storage;
        return loadString(c, k, def);
    }

    protected void saveStorageNumber(Context c, int number) {
        String k = keyStoragePath+"-number";
        saveInt(c, k, number);
    }

    protected int loadStorageNumber(Context c, int def) {
        String k = keyStoragePath+"-number";
        return loadInt(c, k, def);
    }

}
