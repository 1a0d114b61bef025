/*
 * Stores playlists as files under a PlayList directory, one file per playlist. The first line is
 * mark=N for the playback position, and each further line is path=PATH. Reading parses these lines
 * into a Record, and check then drops paths whose files are gone and resets a mark past the end to
 * 0.
 */
package jp.valmevia.lrclyricsplayer.pending;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * プレイリスト記録用
 * プレイリストID、プレイリスト、再生位置
 *
 * [ROOT]:現在再生位置
 * [0][mark=MARK/path=PATH]
 */
public class PlayListLocal extends FileNode {
    private static final String ROOT = "PlayList";
    private static final String DEFAULT = ".default";
    private static final String FIELD_MARK = "mark";
    private static final String FIELD_PATH = "path";

    /**
     * A parsed playlist; mark is an index into path.
     */
    public static class Record {
        public int mark;
        public List<String> path = new ArrayList<>();
    }

    public PlayListLocal(Context context) {
        super(context, ROOT);
    }

    /**
     * リスト操作
     */

    public Record getDefault() {
        // A default playlist that was never saved reads as an empty Record with mark 0.
        Record result = read(PlayListLocal.DEFAULT);
        return check(result);
    }

    public Record get(long id) {
        // The id becomes its decimal string as the file name, the same naming FileNode's long
        // overloads use.
        Record record = this.read(String.valueOf(id));
        return check(record);
    }

    public void putDefault(String[] item, int mark) {
        write(PlayListLocal.DEFAULT, item, mark);
    }
    
    
    /**
     * 不存在ファイル削除＋mark位置検証
     */
    private Record check(Record record) {
        // Drops paths whose files no longer exist, moving the mark down for each one dropped before
        // it, then resets an out-of-range mark to 0. For example, mark 4 with 3 paths left becomes
        // 0, and an empty list always ends with mark 0.
        File file;
        List<String> delete = new ArrayList<String>();

        //不存在ファイル削除
        for (String path : record.path) {
            file = new File(path);
            if (!file.exists()) {
                delete.add(path);
            }
        }
        for (String path : delete) {
            if (record.path.indexOf(path) < record.mark) record.mark--;
            record.path.remove(path);
        }

        //mark位置検証
        if (record.mark > record.path.size() - 1) {
            record.mark = 0;
        }

        return record;
    }


    /*
     * プレイリストデータ書出
     */
    private void write(String name, String[] item, int mark) {
        List<String> record = new ArrayList<String>();
        record.add(FIELD_MARK + "=" + String.valueOf(mark));
        for (String line : item) {
            record.add(FIELD_PATH + "=" + line);
        }

        this._write(name, record);
    }

    private Record read(String name) {
        String[] buf;
        List<String> record = this._read(name);
        Record result = new Record();

        if (record.size() != 0) {
            // Splitting "mark=3" on "mark=" gives ["", "3"], so element 1 is the number, parsed in
            // base 10.
            buf = record.remove(0).split(FIELD_MARK + "=");
            result.mark = Integer.valueOf(buf[1], 10);

            while (record.size() != 0) {
                buf = record.remove(0).split(FIELD_PATH + "=");
                result.path.add(buf[1]);
            }
        }

        return result;
    }

}
