// Stand-in for the WMS library's event: operation, routing key, cluster version, headers and data.
package com.adventnet.wms.common;

import java.util.Hashtable;

public class WmsEvent
{
    private String opr;
    private String rkey;
    private String rcv;
    private Hashtable header = new Hashtable();
    private Hashtable data = new Hashtable();

    public String getOpr() { return opr; }
    public void setOpr(String opr) { this.opr = opr; }
    public String getRKey() { return rkey; }
    public void setRKey(String rkey) { this.rkey = rkey; }
    public String getRCV() { return rcv; }
    public void setRCV(String rcv) { this.rcv = rcv; }

    public void putHeader(String key, Object value)
    {
        header.put(key, value);
    }

    public String getHeader(String key)
    {
        Object value = header.get(key);
        return value == null ? null : value.toString();
    }

    public Hashtable getHeaders() { return header; }

    public void putData(String key, Object value)
    {
        data.put(key, value);
    }

    public Hashtable getData() { return data; }

    /** A copy with its own header and data tables; the values themselves are shared. */
    public WmsEvent duplicate()
    {
        WmsEvent copy = new WmsEvent();
        copy.opr = opr;
        copy.rkey = rkey;
        copy.rcv = rcv;
        copy.header = new Hashtable(header);
        copy.data = new Hashtable(data);
        return copy;
    }

    @Override
    public String toString()
    {
        return HttpDataWraper.getString(this);
    }
}
