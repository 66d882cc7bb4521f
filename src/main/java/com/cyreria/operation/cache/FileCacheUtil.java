/*
 * Static helpers for the app's file cache. They turn path strings into File objects, create or
 * replace files and directories, list and measure them, and move text in and out as UTF-8 bytes.
 * Most helpers start from getFileByPath, so a null or empty path gives false, null or -1 instead
 * of an exception. Writing runs createOrExistsFile first, which builds any missing parent
 * directories, and reading goes through fileToByte. I/O failures are printed and turned into false
 * or null.
 */
package com.cyreria.operation.cache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件读写工具，文本统一为 UTF-8；I/O 异常只打印，不抛出。
 */
public final class FileCacheUtil {

    private FileCacheUtil() {
    }

    /**
     * 外部存储根目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getFileByPath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        // An existing path counts only if it is a directory. A regular file with that name gives
        // false and is left as it is.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * 文件不存在时创建，同时创建父目录
     */
    public static boolean createOrExistsFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) return false;
        // An existing directory at this path gives false, so callers never try to write into a
        // directory.
        if (file.exists()) return file.isFile();
        // For a bare name such as "a.txt", getParent() is null and getFileByPath gives null, so
        // this returns false and no file is made.
        if (!createOrExistsDir(file.getParent())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除旧文件后新建
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) return false;
        // If the delete fails, the old file is left in place and false is returned without
        // creating anything.
        if (file.exists() && !file.delete()) return false;
        return createOrExistsFile(filePath);
    }

    public static boolean deleteFile(File file) {
        // An absent file counts as deleted. A directory is never removed and gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static List<File> listFilesInDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        if (dir == null || !dir.isDirectory()) return null;
        File[] files = dir.listFiles();
        // The array is copied into an ArrayList so callers may add or remove entries. Null means
        // the path is not a directory or the listing failed.
        return files == null ? null : new ArrayList<>(Arrays.asList(files));
    }

    public static long getFileLength(String filePath) {
        return getFileLength(getFileByPath(filePath));
    }

    /**
     * 不存在或不是文件时返回 -1
     */
    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : -1;
    }

    /**
     * 文件名，含扩展名
     */
    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    public static boolean writeFileFromString(String filePath, String content) {
        return writeFileFromString(filePath, content, false);
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        // Creating the file first makes any missing parent directories, so FileOutputStream does
        // not fail on them. Null content writes nothing and returns false.
        if (content == null || !createOrExistsFile(filePath)) return false;
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(filePath, append), StandardCharsets.UTF_8))) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readFile2String(String filePath) {
        return readFile2String(getFileByPath(filePath));
    }

    /**
     * 文件不存在或读取失败返回 null
     */
    public static String readFile2String(File file) {
        byte[] bytes = fileToByte(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] fileToByte(File file) {
        if (file == null || !file.isFile()) return null;
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from length() when the file is opened. If the file shrinks
            // meanwhile, readFully throws EOFException, which is an IOException, and null is
            // returned.
            byte[] bytes = new byte[(int) file.length()];
            is.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
