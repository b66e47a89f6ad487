// Sign-in stand-in: signs an internal call as "<time>:<HMAC-SHA256 of the time>" under a stand-in key.
package com.adventnet.iam.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil
{
    public static String sign() throws Exception
    {
        String time = "" + System.currentTimeMillis();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("iam stand-in key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return time + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(time.getBytes(StandardCharsets.UTF_8)));
    }
}
