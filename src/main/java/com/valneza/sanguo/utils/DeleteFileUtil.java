/*
 * Deletes a directory tree depth-first, because File.delete removes only empty directories.
 */
package com.valneza.sanguo.utils;

import java.io.File;

public class DeleteFileUtil {

    /**
     * 删除目录及其中的所有文件
     *
     * @return 目录已不存在时为 true
     */
    public static boolean deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        // Null for a path that is not a directory or cannot be read; a plain file then just gets
        // the delete below.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }

}
