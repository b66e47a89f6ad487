// Stand-in for the WMS server library's security helper: AES-GCM under the stand-in's own key.
package com.adventnet.wms.servercommon.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WmsSecurityUtil
{
    private static final byte[] KEY = keyOf("wms stand-in key");

    /** Gives null when the text was not encrypted with this key. */
    public static String decrypt(String text)
    {
        try
        {
            return decrypt(text, KEY);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static byte[] keyOf(String phrase)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
        }
        catch(Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text, byte[] key) throws Exception
    {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }

    public static String decrypt(String text, byte[] key) throws Exception
    {
        byte[] all = Base64.getUrlDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
}
