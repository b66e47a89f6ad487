// Stand-in for the PNS common library's helpers: the current date and a microsecond clock.
package com.zoho.pns.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PnsUtil
{
    public static String getDate()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static class Cassandra
    {
        /** Microseconds since the epoch. */
        public static long getTimeStamp()
        {
            return System.currentTimeMillis() * 1000L + Math.floorMod(System.nanoTime() / 1000L, 1000L);
        }
    }
}
