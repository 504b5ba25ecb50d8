/*
 * Checks that MsgUtils turns text into gzip bytes and back, and that unZipDecrypt gives null for
 * input it cannot undo.
 */
package com.brirador.social.mqtt.mqttv.msgdispose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgUtilsTest {

    @Test
    public void gZipEncryptThenUnZipDecryptGivesTheTextBack() {
        // The texts cover plain ASCII, non-ASCII characters and the empty string.
        for (String text : new String[]{"hello", "[[1998],[\"你好\",\"ünïcode\",1]]", ""}) {
            byte[] bytes = MsgUtils.gZipEncrypt(text);
            // 0x1f 0x8b is the gzip magic header, so the output really is gzip.
            assertArrayEquals(new byte[]{(byte) 0x1f, (byte) 0x8b}, new byte[]{bytes[0], bytes[1]});
            assertEquals(text, MsgUtils.unZipDecrypt(bytes));
        }
    }

    @Test
    public void unZipDecryptOfWhatIsNotGzipOrNotEncryptedGivesNull() {
        assertNull(MsgUtils.unZipDecrypt("hello".getBytes()));
        // Plain gzip of text that was never encrypted also gives null, so input must have gone
        // through gZipEncrypt.
        assertNull(MsgUtils.unZipDecrypt(ZipUtil.gZip("hello".getBytes())));
    }
}
