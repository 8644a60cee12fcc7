/*
 * Builds each download's target path from dirPath and a single file name. The name is reduced to
 * one path component, so the file always lands directly in dirPath.
 */
package ctrip.android.view.h5.plugin;

import android.net.Uri;

import java.io.File;

import ctrip.business.filedownloader.FileTypePolicy;
import ctrip.business.filedownloader.utils.Utils;

/**
 * Saves a page's downloads into the folder the page asked for, under the file name of the URL (or
 * the URL's MD5 when it names no file).
 */
public class H5FileTypePolicy extends FileTypePolicy {

    private final String dirPath;

    public H5FileTypePolicy(String dirPath) {
        this.dirPath = dirPath;
    }

    @Override
    public String getType() {
        return "H5FileTypePolicy";
    }

    @Override
    public String generateFilePath(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // Keeps only the part after the last separator, so a decoded segment such as ../x
            // becomes x.
            name = new File(name).getName();
        }
        // Empty, dot and dot-dot names do not name a file inside dirPath, so the MD5 of the whole
        // URL is used instead.
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = Utils.md5(url);
        }
        return new File(dirPath, name).getAbsolutePath();
    }
}
