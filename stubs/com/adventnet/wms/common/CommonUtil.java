// Stand-in for the WMS library's helpers: only the comma-separated key enumeration is used.
package com.adventnet.wms.common;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class CommonUtil
{
    public static Enumeration enumerate(String keys)
    {
        return new StringTokenizer(keys == null ? "" : keys, ",");
    }
}
