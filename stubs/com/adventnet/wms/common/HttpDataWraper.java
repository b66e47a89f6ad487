// Stand-in for the WMS library's wire format: tables, lists and events travel as JSON (org.json).
package com.adventnet.wms.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDataWraper
{
    /** A String is left as it is; tables, lists and events become JSON text. */
    public static String getString(Object obj)
    {
        if(obj == null || obj instanceof String)
        {
            return (String)obj;
        }
        return toJson(obj).toString();
    }

    /** JSON text is read back into Hashtable/ArrayList; any other text is left as it is. */
    public static Object getObject(String text)
    {
        if(text == null)
        {
            return null;
        }
        String trimmed = text.trim();
        try
        {
            if(trimmed.startsWith("{"))
            {
                return fromJson(new JSONObject(trimmed));
            }
            if(trimmed.startsWith("["))
            {
                return fromJson(new JSONArray(trimmed));
            }
        }
        catch(Exception e)
        {
            // not JSON after all: left as text
        }
        return text;
    }

    public static WmsEvent getEvent(String text)
    {
        JSONObject json = new JSONObject(text);
        WmsEvent event = new WmsEvent();
        event.setOpr(json.optString("opr", null));
        event.setRKey(json.optString("rkey", null));
        event.setRCV(json.optString("rcv", null));
        event.getHeaders().putAll((Hashtable)fromJson(json.optJSONObject("header", new JSONObject())));
        event.getData().putAll((Hashtable)fromJson(json.optJSONObject("data", new JSONObject())));
        return event;
    }

    private static Object toJson(Object obj)
    {
        if(obj instanceof WmsEvent)
        {
            WmsEvent event = (WmsEvent)obj;
            JSONObject json = new JSONObject();
            json.putOpt("opr", event.getOpr());
            json.putOpt("rkey", event.getRKey());
            json.putOpt("rcv", event.getRCV());
            json.put("header", toJson(event.getHeaders()));
            json.put("data", toJson(event.getData()));
            return json;
        }
        if(obj instanceof Map)
        {
            JSONObject json = new JSONObject();
            for(Map.Entry entry : ((Map<?, ?>)obj).entrySet())
            {
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        }
        if(obj instanceof Collection)
        {
            JSONArray json = new JSONArray();
            for(Object item : (Collection)obj)
            {
                json.put(toJson(item));
            }
            return json;
        }
        if(obj instanceof Number || obj instanceof Boolean || obj instanceof JSONObject || obj instanceof JSONArray)
        {
            return obj;
        }
        return obj == null ? JSONObject.NULL : obj.toString();
    }

    private static Object fromJson(Object json)
    {
        if(json instanceof JSONObject)
        {
            Hashtable table = new Hashtable();
            JSONObject obj = (JSONObject)json;
            for(String key : obj.keySet())
            {
                if(!obj.isNull(key))
                {
                    table.put(key, fromJson(obj.get(key)));
                }
            }
            return table;
        }
        if(json instanceof JSONArray)
        {
            ArrayList list = new ArrayList();
            for(Object item : (JSONArray)json)
            {
                list.add(fromJson(item));
            }
            return list;
        }
        return json;
    }
}
