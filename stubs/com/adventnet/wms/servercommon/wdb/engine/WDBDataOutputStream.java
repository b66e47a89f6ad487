// Stand-in for the WMS server library's record output: a DataOutputStream that also writes text
// longer than writeUTF takes, as a byte count and UTF-8 bytes.
package com.adventnet.wms.servercommon.wdb.engine;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class WDBDataOutputStream extends DataOutputStream
{
    public WDBDataOutputStream(OutputStream out)
    {
        super(out);
    }

    public void writeLongUTF(String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        write(bytes);
    }
}
