/*
 * Shows a full-screen popup that browses external storage, listing readable subdirectories and
 * files whose extensions pass the filter. Tapping a directory or ".." re-lists it through refresh,
 * and tapping a file sends it to onSelectFile and closes the popup. Decide instead gathers every
 * row whose checkbox is left unchecked, expands each such directory into its matching files, and
 * reports the paths to onSelectDirectory. The check state of each row lives in a static array that
 * refresh reallocates and the adapter's checkbox listeners write to.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.utility.FileFilterExtension;

public class Pend_PopupFileChooser
    extends PopupBase
    implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Text of the extra parent-directory row, shown first whenever the current directory has a
     * parent.
     */
    private static final String PARENT_DIR = "..";
    private static final String FS = File.separator;


    /**
     * Names in row order: an optional "..", then directories, then files.
     */
    private String[] listItemText;
    /**
     * Layout resource for a single row, handed to the adapter.
     */
    private int item;
    /**
     * Directory now listed; row names are resolved against it.
     */
    private File current;
    private Listener listener;
    private TextView title;
    private ListView listView;
    private String[] extension;
    /**
     * One flag per row, true while that row's checkbox is checked. It is static, so every chooser
     * instance shares it, and each refresh replaces it, which clears all checks.
     */
    private static boolean[] listItemCheck;
    private PopupWindow popup;


    /**
     * Pend_PopupFileChooser
     * @param path String
     * @param anchor View
     * @param resource @LayoutRes int
     * @param item @LayoutRes int
     * @param extension String[]
     */
    public Pend_PopupFileChooser(String path, View anchor, @LayoutRes int resource, @LayoutRes int item, String[] extension) {
        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resource, null, false);
        // The popup fills the screen; the inflated layout must contain textFileTitle, listFile and
        // the three buttons looked up below.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.item = item;

        //object
        this.title = (TextView) view.findViewById(R.id.textFileTitle);
        this.listView = (ListView) view.findViewById(R.id.listFile);
        this.listView.setOnItemClickListener(this);
        view.findViewById(R.id.buttonDecide).setOnClickListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonParent).setOnClickListener(this);

        //properties
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
        popup.showAtLocation(anchor.getRootView(),Gravity.CENTER,0,0);

        // The filter must be set before refresh, which uses it to choose which files to list.
        this.setExtension(extension);
        // path is relative to the external storage root; for example "Music" lists the storage
        // root plus "/Music".
        this.refresh(Environment.getExternalStorageDirectory() + FS + path,anchor.getContext());
    }



    /**
     * listener
     * function onDismiss()
     * @return void
     */
    @Override
    public void onDismiss() {
        // Releases the views and the listener however the popup closed: by button, by file pick or
        // by a touch outside.
        title = null;
        listView = null;
        listener = null;
        popup = null;
    }


    /**
     * function dismiss()
     * public
     * @return void
     */
    public void dismiss() {
        // Does nothing once onDismiss has cleared popup.
        if(popup != null) {
            popup.dismiss();
        }
    }


    /**
     * function setExtension()
     * @param extension String... 
     * @return void
     */
    public void setExtension(String... extension) {
        // Copies the extensions, so later changes to the caller's array do not change the filter.
        this.extension = new String[extension.length];
        for(int i=0;i<extension.length;i++) {
            this.extension[i] = extension[i];
        }
    }



    /**
     * callback
     * Listener
     */
    public interface Listener {
        /**
         * Receives the tapped file; the popup closes right after the call.
         */
        public void onSelectFile(File file); //select file
        /**
         * Receives the absolute paths collected by Decide, with directories already expanded into
         * their matching files.
         */
        public void onSelectDirectory(String[] file); //select directory
    }

    /**
     * function setListener()
     * public
     * @param l Listener 
     * @return void
     */
    public void setListener(Listener l) {
        this.listener = l;
    }




    /**
     * function refresh()
     * @param path String 
     * @param context Context 
     * @return void
     */
    protected void refresh(String path, Context context) {
        String[] buff;
        int index;

        File _path = new File(path);
        current = _path;

        // A path that does not exist leaves the title and the list as they were.
        if(_path.exists()) {
            title.setText(current.getPath());

            // Subdirectories pass only if readable, and files pass only if their extension
            // matches; both keep the order listFiles returns.
            File[] directory = _path.listFiles(new FileFilterDir());
            File[] fileList = _path.listFiles(new FileFilterExtension(this.extension));

            // listFiles returns null when the path cannot be listed as a directory, and the old
            // listing then stays.
            if (directory != null) {
                index = 0;
                // Only a filesystem root has no parent, so only there is the ".." row left out.
                // Elsewhere index 0 holds "..", so 2 directories and 3 files give 6 rows.
                if(_path.getParentFile() == null) {
                    buff = new String[directory.length + fileList.length];
                    this.listItemText = new String[directory.length + fileList.length];
                    // New arrays start all false, so checks made in the previous directory do not
                    // carry over.
                    this.listItemCheck = new boolean[directory.length + fileList.length];
                } else {
                    buff = new String[directory.length + fileList.length + 1];
                    this.listItemText = new String[directory.length + fileList.length + 1];
                    this.listItemCheck = new boolean[directory.length + fileList.length + 1];

                    //[..]
                    this.listItemText[index] = PARENT_DIR;
                    buff[index++] = PARENT_DIR;
                }
                //popup_item_Directory
                for(File file : directory) {
                    this.listItemText[index] = file.getName();
                    buff[index++] = file.getName();
                }
                //popup_item_CheckBox
                for(File file : fileList) {
                    this.listItemText[index] = file.getName();
                    buff[index++] = file.getName();
                }


                // A new adapter is built on each refresh and receives the directory path so it can
                // tell directories from files when choosing icons.
                ArrayAdapterX adapter = new ArrayAdapterX(context, this.item
                    , buff
                    , this.current.toString()
                );
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * 対象拡張子のファイルを含まないディレクトリを除外する
     * 再帰的に探索される
     * @param files File[]
     * @return File[]
     */
    private File[] exclude(File[] files) {
        List<File> result = new ArrayList<File>();
        for(File file : files) {
            result.add(file);
        }

        for(File file : files) {
            File[] fileList = file.listFiles(new FileFilterExtension(this.extension));
            if(fileList.length == 0) {
                File[] fileDirectory = file.listFiles(new FileFilterDir());
                fileDirectory = this.exclude(fileDirectory);
                if(fileDirectory.length == 0) {
                    result.remove(file);
                }
            }
        }

        return result.toArray(new File[0]);
    }


    /**
     * function fileList()
     * public static
     * @param _path File 
     * @param extension String[] 
     * @return File[]
     */
    static public File[] fileList(File _path, String[] extension) {
        // Lists files in _path whose extension passes the filter; listFiles gives null when _path
        // cannot be listed.
        File[] files;
        files = _path.listFiles(new FileFilterExtension(extension));
        return files;
    }




    //CALLBACK CLASS
    /**
     * function onItemClick()
     * ListView.OnItemClickListener
     * @param parent AdapterView<?> 
     * @param view View 
     * @param position int 
     * @param id long 
     * @return void
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File path;
        // Rows hold only names, so the clicked entry is rebuilt against current.
        String item = (String) listView.getItemAtPosition(position);

        if (item.equals(PARENT_DIR)) {
            //親ディレクトリパス
            path = current.getParentFile();
        } else {
            path = new File(current, item);
        }

        // A directory is re-listed in place. Anything else, including a path that has since
        // vanished, counts as a file pick.
        if (path.isDirectory()) {
            this.refresh(path.toString(), parent.getContext());
        } else { //isFile 呼出しもとに伝える
            // The listener is called before dismiss because onDismiss clears it.
            if(listener != null) {
                listener.onSelectFile(path);
            }
            popup.dismiss();
        }
    }




    /**
     * listener OnClickListener
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.buttonDecide:
                this.decide();
                break;

            case R.id.buttonCancel:
                popup.dismiss();
                break;

            case R.id.buttonParent:
                // At a filesystem root there is no parent, so the button does nothing.
                File parent = this.current.getParentFile();
                if(parent != null) {
                    this.refresh(this.current.getParentFile().toString(), view.getContext());
                }
                break;
        }
    }


    /**
     * function decide()
     * ボタン決定操作
     * チェックされていない項目を対象とし、ディレクトリの場合は下位を探索し配列に保存
     * @return void
     */
    private void decide() {
        String item;
        File path;
        String[] result;

        if(this.listView.getAdapter() != null) {
            int count = this.listView.getAdapter().getCount();
            if(count != 0) {
                List<File> file = new ArrayList<File>();

                //ListView..
                for(int i=0;i<count;i++) {
                    // Checking a row excludes it, so only unchecked rows are collected. The ".."
                    // row has no visible checkbox and is skipped by name.
                    if(!this.listItemCheck[i]) {
                        item = (String) listView.getItemAtPosition(i);
                        if (!item.equals(PARENT_DIR)) {
                            path = new File(this.current, item);
                            if (path.isDirectory()) {
                                // A directory adds every matching file below it, found recursively
                                // by find; the directory itself is not added.
                                file.addAll(this.find(path));
                            } else {
                                file.add(path);
                            }
                        }
                    }
                }
                // When nothing is collected, for example because every row is checked, the popup
                // stays open and no callback fires.
                if(file.size() != 0) {
                    result = new String[file.size()];
                    for(int i=0;i<file.size();i++) {
                        result[i] = file.get(i).toString();
                    }
                    if(this.listener != null) {
                        // The listener is notified before dismiss, as in onItemClick, because
                        // onDismiss clears it.
                        this.listener.onSelectDirectory(result);
                    }
                    this.popup.dismiss();
                }
            }
        }

    }


    /**
     * ディレクトリ配下のファイルを再帰探索し配列に格納する
     * 再帰的に呼び出される
     * @param file File
     * @return List<File>
     */
    private List<File> find(File file) {
        // Depth-first, subdirectory results come before this directory's own files: for matching
        // files a/x and a/b/y, find(a) returns [a/b/y, a/x].
        List<File> result = new ArrayList<File>();
        DEBUG.out("***",file.toString());

        //directory
        File[] directory = file.listFiles(new FileFilterDir());
        for(File _dir : directory) {
            result.addAll(this.find(_dir));
        }
        //file
        File[] _file = file.listFiles(new FileFilterExtension(this.extension)); //文字列の配列を指定して拡張子フィルタ
        for(File _f : _file) {
            result.add(_f);
        }

        return result;
    }






    //inner class
    /**
     * inner
     * ArrayAdapterX
     */
    private static class ArrayAdapterX extends ArrayAdapter {
        private int resource;
        private LayoutInflater layoutinflater;
        /**
         * Directory the row names are relative to, used only to choose each row's icon.
         */
        protected String path;
        protected int color;


        //コンストラクタ.
        public ArrayAdapterX(Context context, int resource, Object[] objects, String path) {
            super(context, resource, objects);
            this.path = path;
            this.color = ContextCompat.getColor(context, R.color.textCaption);
            layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resource = resource;
        }

        //getView()
        @Override
        public @NonNull View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = layoutinflater.inflate(this.resource, null);
            }

            String item = (String) this.getItem(position);

            TextView textView = (TextView) view.findViewById(R.id.textView);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            textView.setText(item);
            textView.setSingleLine(true);

            // For the ".." row, new File(path, "..") is a directory, so that row gets the
            // directory icon.
            File file = new File(this.path, item);
            if (file.isDirectory()) {
                imageView.setImageResource(R.drawable.icon_directory);
            } else {
                imageView.setImageResource(R.drawable.icon_file);
            }

            //親ディレクトリ[..]はチェック不可
            if (item.equals(PARENT_DIR)) {
                checkBox.setVisibility(View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }

            //final
            final int row = position;
            // A listener is set on every bind and replaces the one from the row's previous
            // position, so a recycled view writes to the flag of the row it now shows.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // row equals the list position, which is the same index refresh used when it
                    // laid out listItemCheck.
                    listItemCheck[row] = isChecked;
                }
            });

            return view;
        }
    }


    private static class FileFilterDir implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Only readable directories pass, so unreadable ones are never listed or searched.
            return file.isDirectory() && file.canRead();
        }
    }

}
