/*
 * Base class for feature storage. The constructor resolves a named subdirectory under the app's
 * private root once, and every list, write, read and delete call is forwarded to the FileRoot
 * static helpers with that directory as the path. The long overloads turn a number into its
 * decimal string, so a record written under 42L is the same file as one read under "42".
 */
package jp.valmevia.lrclyricsplayer.pending;

import android.content.Context;

import java.util.List;

public class FileNode {
    protected String _root;

    public FileNode(Context context, String node) {
        this._root = new FileRoot(context).getNode(node);
    }

    /**
     * Current epoch milliseconds, usable as a numeric file name; two calls within the same
     * millisecond return the same value.
     */
    protected long id() {
        return System.currentTimeMillis();
    }

    protected List<String> fileList() {
        return FileRoot.list(this._root);
    }

    protected void _write(long name, String[] item) {
        String _name = String.valueOf(name);
        FileRoot.write(this._root, _name, item);
    }

    protected void _write(String name, String[] item) {
        FileRoot.write(this._root, name, item);
    }

    protected void _write(String name, List<String> item) {
        FileRoot.write(this._root, name, item);
    }

    protected List<String> _read(long name) {
        String _name = String.valueOf(name);
        return FileRoot.read(this._root, _name);
    }

    protected List<String> _read(String name) {
        return FileRoot.read(this._root, name);
    }

    protected boolean _delete(long name) {
        String _name = String.valueOf(name);
        return FileRoot.delete(this._root, _name);
    }

    protected boolean _delete(String name) {
        return FileRoot.delete(this._root, name);
    }
}
