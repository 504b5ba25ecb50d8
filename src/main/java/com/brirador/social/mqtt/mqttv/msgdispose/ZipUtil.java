/*
 * Gzip-compresses and decompresses byte arrays entirely in memory.
 */
package com.brirador.social.mqtt.mqttv.msgdispose;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩与解压
 */
public class ZipUtil {

    public static byte[] gZip(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream at the end of the try writes the gzip trailer, which must
        // happen before toByteArray reads the bytes.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        } catch (IOException e) {
            // On an IOException, whatever bytes were already written are still returned.
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null for input that is not gzip.
     */
    public static byte[] unGZip(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = gzip.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }
}
