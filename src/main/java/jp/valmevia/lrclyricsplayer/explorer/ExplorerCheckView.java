/*
 * Variant of ExplorerView that shows the list with a check box on each row by installing an
 * AdapterFileListCheck instead of the plain adapter. Tapped files go on to the view's Callback. An
 * entered directory is only saved as the remembered path for the current storage, and the Callback
 * is not told.
 */
package jp.valmevia.lrclyricsplayer.explorer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.DEBUG;

public class ExplorerCheckView extends ExplorerView implements AdapterFileListCheck.Callback {

    public ExplorerCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(String root, String path) {
        // Releasing the previous adapter removes its touch listener from the shared RecyclerView
        // before the new adapter is set.
        AdapterFileListCheck o = getAdapter();
        if(o != null) o.release();

        Context c = getContext();
        final TextView tv = findViewById(R.id.textPath);
        AdapterFileListCheck a = new AdapterFileListCheck(c, root, path, extension, tv, this, R.layout.explorer_item_with_check);

        final RecyclerView r = findViewById(R.id.listFiles);
        r.setAdapter(a);
        r.setLayoutManager(new LinearLayoutManager(c));
        // Removing before adding keeps a single divider when init runs again.
        r.removeItemDecoration(divider);
        r.addItemDecoration(divider);
    }

    public AdapterFileListCheck getAdapter() {
        final RecyclerView r = findViewById(R.id.listFiles);
        return (AdapterFileListCheck) r.getAdapter();
    }

    /**
     * Overridden because the adapter here is an AdapterFileListCheck, which the base version's
     * cast does not match.
     */
    @Override
    public void release() {
        final RecyclerView r = findViewById(R.id.listFiles);
        if(r != null) {
            r.removeItemDecoration(divider);
            AdapterFileListCheck a = getAdapter();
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
    public void onFileListCheckSelectFile(File file) {
        DEBUG.out("select", file.getAbsolutePath());
        if(callback!=null) callback.onExplorerSelectFile(file);
    }

    @Override
    public void onFileListCheckSelectDir(File dir) {
        saveStoragePath(getContext(), current, dir.getPath());
    }

}
