/*
 * Line-based text storage inside the app-private directory "root". An instance only resolves paths
 * under that directory. The static helpers write a list of strings one per line, read the lines
 * back, list directory entries and delete files or whole trees. Read and write create the
 * directory when it is missing, and both print IO errors instead of throwing them.
 */
package jp.valmevia.lrclyricsplayer.pending;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileRoot {
    private static final String LF = System.getProperty("line.separator");
    private static final String FS = File.separator;
    private static final String ROOT = "root";
    private String root;

    public FileRoot(Context context) {
        // getDir creates the directory when needed, and MODE_PRIVATE limits it to this app.
        this.root = context.getDir(ROOT, Context.MODE_PRIVATE).toString();
    }

    public String getNode(String name) {
        return new File(this.root, name).toString();
    }


    /**
     * Returns the names of files and subdirectories, unsorted, or an empty list when the path does
     * not exist.
     */
    static public List<String> list(String path) {
        List<String> item = new ArrayList<String>();
        File file = new File(path);

        if (file.exists()) {
            String[] files = file.list();
            Collections.addAll(item, files);
        }
        return item;
    }


    static public boolean delete(String path, String name) {
        File file = new File(path, name);
        return sweep(file);
    }

    /**
     * Deletes depth-first, so a directory is already emptied when its own delete runs. Returns
     * false when the file is absent or its own delete fails. Failures on children are not
     * returned, but they leave the parent non-empty, so the parent's delete then fails.
     */
    static public boolean sweep(File file) {
        boolean result = false;

        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for(File f : files) {
                    sweep(f);
                }
            }
            result = file.delete();
        }
        return result;
    }



    /*
     * ファイル(アプリ内部ストレージ)書き込み・読み込み
     */

    public static boolean write(String path, String name, String[] item) {
        List<String> _item = new ArrayList<String>();
        for (String _path : item) {
            _item.add(_path);
        }
        return write(path, name, _item);
    }


    public static boolean write(String path, String name, List<String> item) {
        boolean result = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // FileWriter truncates an existing file, so each write replaces the whole record.
            // Every item, including the last, ends with the platform line separator.
            FileWriter fileWriter = new FileWriter(new File(file, name));
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                for (String data : item) {
                    bufferedWriter.append(data + LF);
                }
            } finally {
                bufferedWriter.close();
            }

            // Reached only when every line was written and the close did not throw.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    static public List<String> read(String path, String name) {
        List<String> data = new ArrayList<String>();

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File target = new File(path, name);
            // A missing file is not an error; the caller just gets an empty list.
            if (target.exists()) {
                FileReader fileReader = new FileReader(new File(file, name));
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        data.add(line);
                    }
                } finally {
                    bufferedReader.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
