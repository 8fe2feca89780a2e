/*
 * Replacement of net.bither.util.NativeUtil (not served; the original compresses through native
 * libjpeg): writes a bitmap as a JPEG file at the given quality, with Bitmap.compress.
 */
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /** Writes bit to fileName as a JPEG of this quality (optimize and the last argument change nothing here). */
    public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize, int x) {
        write(bit, quality, fileName);
    }

    /**
     * Writes bit to fileName as a JPEG, starting at this quality and lowering it (to no less than
     * 10) while the file is bigger than maxSizeKb kilobytes.
     */
    public static void compressBitmap(Bitmap bit, int quality, int maxSizeKb, String fileName, boolean optimize, int x) {
        int q = quality;
        long size = write(bit, q, fileName);
        while (size > maxSizeKb * 1024L && q > 10) {
            q = Math.max(10, q - 10);
            size = write(bit, q, fileName);
        }
    }

    private static long write(Bitmap bit, int quality, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return new java.io.File(fileName).length();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
