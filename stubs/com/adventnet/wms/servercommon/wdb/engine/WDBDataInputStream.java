// Stand-in for the WMS server library's record input: a DataInputStream that reads writeLongUTF text.
package com.adventnet.wms.servercommon.wdb.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WDBDataInputStream extends DataInputStream
{
    public WDBDataInputStream(InputStream in)
    {
        super(in);
    }

    public String readLongUTF() throws IOException
    {
        byte[] bytes = new byte[readInt()];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
