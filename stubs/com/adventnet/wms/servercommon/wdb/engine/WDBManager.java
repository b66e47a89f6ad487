// Stand-in for the WMS server library's record store: named stores of key/value records in memory.
package com.adventnet.wms.servercommon.wdb.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WDBManager
{
    private static final Map<String, Map<String, Object>> STORES = new ConcurrentHashMap<String, Map<String, Object>>();

    private static Map<String, Object> store(String name)
    {
        return STORES.computeIfAbsent(name, n -> new LinkedHashMap<String, Object>());
    }

    public static void put(String store, String key, Object value)
    {
        Map<String, Object> records = store(store);
        synchronized(records)
        {
            records.put(key, value);
        }
    }

    public static Object get(String store, String key)
    {
        Map<String, Object> records = store(store);
        synchronized(records)
        {
            return records.get(key);
        }
    }

    public static void delete(String store, String key)
    {
        Map<String, Object> records = store(store);
        synchronized(records)
        {
            records.remove(key);
        }
    }

    /** A copy of the store's records, in the order they were put. */
    static Map<String, Object> records(String store)
    {
        Map<String, Object> records = store(store);
        synchronized(records)
        {
            return new LinkedHashMap<String, Object>(records);
        }
    }
}
