/*
 * Converts between message strings and compressed, AES-encrypted bytes using one shared key:
 * gZipEncrypt encrypts the text and then gzips it, while unZipDecrypt reverses this by
 * un-gzipping, reading the result as text and decrypting it.
 */
package com.brirador.social.mqtt.mqttv.msgdispose;

public class MsgUtils {
    public static final String SECRET_KEY = "YOUR_AES_KEY_16B";

    public static String unZipDecrypt(byte[] uncompress){
        byte[] bytes = ZipUtil.unGZip(uncompress);
        // Null comes back both when decompression yields nothing and when decryption throws, since
        // message then stays null.
        if(null == bytes){
            return  null;
        }
        String base64Str = new String(bytes);
        String message = null;
        try {
            message = AesUtil.decrypt(base64Str, SECRET_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static byte[] gZipEncrypt(String encrypt){
        String enStr = null;
        try {
            enStr = AesUtil.encrypt(encrypt, SECRET_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = ZipUtil.gZip(enStr.getBytes());
        return bytes;
    }
}
