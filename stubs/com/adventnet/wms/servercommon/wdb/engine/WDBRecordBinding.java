// Stand-in for the WMS server library's record binding: turns a stored object into bytes and back.
package com.adventnet.wms.servercommon.wdb.engine;

import java.io.IOException;

public abstract class WDBRecordBinding
{
    public abstract void objectToDBEntry(Object obj, WDBDataOutputStream o) throws IOException;

    public abstract Object dbEntryToObject(WDBDataInputStream i) throws IOException;
}
