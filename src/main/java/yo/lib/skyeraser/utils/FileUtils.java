/*
 * Byte-level file helpers built on one copy loop that moves 8 KB chunks until read returns -1.
 * Reading collects the bytes in memory, saving writes them into a file it creates, and deletion
 * walks a directory depth first.
 */
package yo.lib.skyeraser.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static byte[] readAsByteArray(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        try {
            return readAsByteArray(input);
        } finally {
            input.close();
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readAsByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(input, out);
        return out.toByteArray();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        // listFiles gives null for a plain file, so a file is just deleted. Children go first
        // because File.delete removes only empty directories.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return dir.delete();
    }

    /**
     * Copies the stream into dir/name and closes the stream. False on any IO error.
     */
    public static boolean saveToFile(InputStream input, File dir, String name) {
        OutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the directory is still missing, the
            // FileOutputStream throws and the method returns false.
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, name));
            copy(input, out);
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils", "saveToFile: %s", e);
            return false;
        } finally {
            try {
                input.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
