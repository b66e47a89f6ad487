// Stand-in for the WMS server library's store walker: iterate() hands each record of its store to
// handleRecord, and the counts reached to handleFailure when the walk fails.
package com.adventnet.wms.servercommon.wdb.engine;

import java.util.Map;

public abstract class WDBIterator
{
    private final String store;

    public WDBIterator(String store)
    {
        this.store = store;
    }

    public abstract void handleRecord(String key, Object value);

    public abstract void handleFailure(long totalrecords, long iteratedrecords);

    public void iterate()
    {
        Map<String, Object> records = WDBManager.records(store);
        long done = 0;
        try
        {
            for(Map.Entry<String, Object> record : records.entrySet())
            {
                handleRecord(record.getKey(), record.getValue());
                done++;
            }
        }
        catch(Exception e)
        {
            handleFailure(records.size(), done);
        }
    }
}
