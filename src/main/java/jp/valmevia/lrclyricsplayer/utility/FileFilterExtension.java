/*
 * File filter that accepts readable regular files whose lower-cased name ends with one of the
 * given suffixes, or any readable non-directory when the array is null.
 */
package jp.valmevia.lrclyricsplayer.utility;

import java.io.File;
import java.io.FileFilter;

public class FileFilterExtension implements FileFilter {

    private String[] ext;

    /**
     * @param ext Lower-case, includes '.' (Bad case: .MP3, mp3, MP3)
     *            (null=all)
     */
    public FileFilterExtension(String[] ext) {
        this.ext = ext;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            return false;
        }
        if (ext != null) {
            for (String anExt : ext) {
                if (file.getName().toLowerCase().endsWith(anExt)) {
                    return true;
                }
            }
            // An empty suffix array comes straight here, so every file is rejected.
            return false;
        }
        return true;
    }
}
