package com.eltetro.tianzun.app.lhdjapplication.utils;

import java.io.File;

/**
 * File helpers. Used to remove the compressed copies of uploaded photos.
 */
public class FileUtils {

    public FileUtils() {
    }

    /**
     * Deletes the file at path, or the folder with everything in it. Returns true when nothing is
     * left at path.
     */
    public boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        deleteTree(file);
        return !file.exists();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
