/*
 * Reads an input stream fully into a byte array, either as-is or after gzip decompression, copying
 * 1024 bytes at a time into an in-memory buffer. readAll leaves the caller's stream open, while
 * gunzip closes it in its finally block once the copy loop starts.
 */
package cn.evledex.automail.framework.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamUtils {

    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream, and each chunk writes only len bytes because the
            // last read may fill the buffer only partly.
            while ((len = is.read(buff, 0, buff.length)) != -1) {
                baos.write(buff, 0, len);
            }
            baos.close();
            return baos.toByteArray();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] gunzip(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The GZIPInputStream constructor reads and checks the gzip header immediately, so data
        // that is not gzip throws IOException here.
        GZIPInputStream gis = new GZIPInputStream(is);
        byte[] buff = new byte[1024];
        try {
            int len = -1;
            while ((len = gis.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // The error is rethrown after printing so the caller still sees the failure.
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
