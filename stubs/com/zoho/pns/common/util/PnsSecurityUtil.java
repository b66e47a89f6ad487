// Stand-in for the PNS common library's security helper: AES-GCM under a key of its own, distinct
// from WmsSecurityUtil's, so text of one does not decrypt with the other.
package com.zoho.pns.common.util;

import com.adventnet.wms.servercommon.util.WmsSecurityUtil;

public class PnsSecurityUtil
{
    private static final byte[] KEY = WmsSecurityUtil.keyOf("pns stand-in key");

    public static String encrypt(String text) throws Exception
    {
        return WmsSecurityUtil.encrypt(text, KEY);
    }

    public static String decrypt(String text) throws Exception
    {
        return WmsSecurityUtil.decrypt(text, KEY);
    }
}
