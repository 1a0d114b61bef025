/*
 * Feeds a RecyclerView with the contents of one directory, kept inside a root path: readable,
 * non-hidden subdirectories first, then readable files whose names end with one of the given
 * extensions. Taps are found by passing intercepted touches to MotionDetection; tapping a
 * directory or the parent entry moves there through refresh and reports onFileListSelectDir, while
 * tapping a file highlights it and reports onFileListSelectFile. refresh, binding and tap handling
 * share current, list, select and selectView, and each successful refresh also writes the path
 * into textPath. release() removes the touch listener and drops the references to views and
 * callback.
 */
package jp.valmevia.lrclyricsplayer.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.MotionDetection;

public class AdapterFileList extends RecyclerView.Adapter<AdapterFileList.ViewHolder>
    implements MotionDetection.OnDetectionListener, RecyclerView.OnItemTouchListener {

    // コンストラクタ
    public AdapterFileList(Context context, String root, String path, String[] ext, TextView textPath,
                           Callback callback, @LayoutRes int layout) {
        super();
        this.gesture = new MotionDetection(context, this);
        this.callback = callback;
        this.textPath = textPath;
        this.layout = layout;
        this.root = root;

        // ディレクトリの選択
        String select = path.startsWith(root)? path: root;

        // ハイライト色を取得
        this.colorHighlight = ContextCompat.getColor(context, R.color.explorerSelection);

        // リフレッシュ
        this.list.clear();
        // Extensions are stored before refresh because the file filter reads this.extension. A
        // start path not under root falls back to root, e.g. root /sdcard with path /data/x opens
        // /sdcard; the test is a plain string prefix.
        setExtension(ext);
        // The result is not checked; if refresh fails, list stays empty and current stays null.
        refresh(select);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * refresh and tap handling use these fields, so after this call the adapter can no longer
     * update the path label or react to taps.
     */
    public void release() {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(this);
        }
        this.gesture = null;
        this.callback = null;
        this.textPath = null;
        this.selectView = null;
        this.recyclerView = null;
    }

    // 拡張子リストを作成
    private void setExtension(String... exts) {
        if (exts == null) {
            this.extension = null;
        } else {
            this.extension = new String[exts.length];
            // Copied so later changes to the caller's array do not change filtering. A null array
            // makes every file be rejected, so only directories are listed.
            System.arraycopy(exts, 0, this.extension, 0, exts.length);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // onMotionTapUp locates the tapped row through this stored RecyclerView.
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View v = holder.itemView;

        TextView textView = (TextView)v.findViewById(R.id.text);
        ImageView imageView = (ImageView)v.findViewById(R.id.image);

        String name = this.list.get(position);

        textView.setText(name);

        // Names are relative to current; the parent entry resolves to current/.., which is a
        // directory and so gets the folder icon.
        File file = new File(this.current, name);
        if (file.isDirectory()) {
            Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.icon_directory);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(null);
        }

        // select restores the highlight when a row view is rebound or recycled; selectView is only
        // the view currently showing it.
        if (this.select == position) {
            v.setBackground(new ColorDrawable(this.colorHighlight));
        } else {
            v.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        this.gesture.onTouchEvent(motionEvent);
        // Returns false so scrolling and child views still get every touch; the adapter only
        // observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    @Override
    public void onMotionTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        View view = this.recyclerView.findChildViewUnder(x, y);
        if (view != null) {
            int position = this.recyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                // ファイルまたはディレクトリがタップされたか
                String text = list.get(position);
                File file;
                // The parent entry maps to current's parent rather than to a child named "..".
                if (text.equals(PARENT_DIR)) {
                    file = this.current.getParentFile();
                } else {
                    file = new File(this.current, text);
                }

                // ファイルが存在するか
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // ディレクトリが選択された

                        // ハイライトを除去
                        this.select = -1;
                        if (this.selectView != null) {
                            this.selectView.setBackground(null);
                        }
                        this.selectView = null;

                        // ディレクトリに移動
                        if (refresh(file.getAbsolutePath())) {
                            if (this.callback != null) {
                                this.callback.onFileListSelectDir(file);
                            }
                        }
                    } else {
                        // ファイルが選択された
                        this.select = position;
                        if (this.selectView != null) {
                            this.selectView.setBackground(null);
                        }
                        view.setBackground(new ColorDrawable(this.colorHighlight));
                        this.selectView = view;
                        if (this.callback != null) {
                            this.callback.onFileListSelectFile(file);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMotionLongPress(MotionEvent event) {
    }

    /**
     * ディレクトリ中のファイル一覧を取得します。
     * @param path ディレクトリ名
     * @return リフレッシュされたらtrue、エラーがあればfalseを返します。
     */
    public boolean refresh(String path) {
        boolean result = false;
        File dir = new File(path);
        // Keeps navigation inside root, so moving up from root through a parent path is refused.
        if (dir.exists() && path.startsWith(this.root)) {
            File[] dirList = dir.listFiles(new FileFilterDir());
            File[] fileList = dir.listFiles(new FileFilterExtension(extension));
            // listFiles returns null when dir is not a directory or cannot be read. In that case
            // current, list and the path label stay as they were.
            if (dirList != null) {
                this.textPath.setText(dir.getPath());
                this.current = dir;
                this.list.clear();
                // File ordering compares path strings, which on Android is case-sensitive, so
                // B.mp3 sorts before a.mp3.
                Arrays.sort(dirList);
                Arrays.sort(fileList);

                // 親ディレクトリ
                if (!dir.getAbsolutePath().equals(this.root) && dir.getParentFile() != null) {
                    list.add(PARENT_DIR);
                }

                // ディレクトリ
                for (File subDir: dirList) {
                    list.add(subDir.getName());
                }

                // ファイル
                for (File file: fileList) {
                    list.add(file.getName());
                }

                // Every row is rebound against the new list; the tap handler has already reset
                // select for directory moves.
                notifyDataSetChanged();

                result = true;
            }
        }
        return result;
    }

    // コールバックインターフェース
    public interface Callback {
        void onFileListSelectFile(File file);   // ファイル選択時
        void onFileListSelectDir(File dir);     // ディレクトリ選択時
    }

    // 表示・非表示を切り替えるFileFilter（拡張子）
    private static class FileFilterExtension implements FileFilter {
        private String[] ext;

        public FileFilterExtension(String[] ext) {
            this.ext = ext;
        }

        @Override
        public boolean accept(File file) {
            boolean result = false;
            // The name is lower-cased but the extensions are not, so extensions must be given in
            // lower case: .mp3 matches SONG.MP3 while .MP3 matches nothing.
            if (this.ext != null && !file.isDirectory() && file.canRead()) {
                for (String ext: this.ext) {
                    if (file.getName().toLowerCase().endsWith(ext)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    // 表示・非表示を切り替えるFileFilter（ディレクトリ）
    private static class FileFilterDir implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Hidden directories are skipped; the extension filter applies no hidden check to
            // files.
            return file.isDirectory() && file.canRead() && !file.isHidden();
        }
    }

    // ビューホルダー
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }

    // ディレクトリ選択を表す
    private static final String PARENT_DIR = "..";

    private Callback callback;
    private TextView textPath;
    private RecyclerView recyclerView;
    private MotionDetection gesture;
    private File current;
    private String[] extension;
    private String root;
    /**
     * Names shown, in display order: the parent entry if present, then directories, then files.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Position of the highlighted file row, or -1 when none is selected.
     */
    private int select = -1;
    private int layout;
    /**
     * The row view carrying the highlight, kept so the next tap can clear it directly.
     */
    private View selectView;
    private int colorHighlight;
}
