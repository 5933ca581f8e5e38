package com.weltarix.shopmanager.util;

import java.io.File;

/**
 * Makes sure the directories for a path exist. With isDir false (the default) the path names a
 * file, and only its parent directories are created.
 */
public class JKFile {
    public static boolean CreateDir(String path) {
        return CreateDir(path, false);
    }

    public static boolean CreateDir(String path, boolean isDir) {
        File dir = isDir ? new File(path) : new File(path).getParentFile();
        if (dir == null || dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }
}
