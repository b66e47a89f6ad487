/*
 * Tracks outstanding PNS requests by reqid, and when one has waited longer than
 * ConfManager.getEventTimeOut() milliseconds, hands it to PnsEventDispatcher.retry. isExpired and
 * handleExpired are the hooks this class gives to the TimeOutListener base, which is set up with a
 * name and the configured check interval. Entries are TouchEvents that record the time they were
 * created and compare only by reqid.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.TimeOutListener;

import java.util.ArrayList;
import java.util.Iterator;

public class PnsEventTimeOutListener extends TimeOutListener
{
    private final long pnsEventTimeout = ConfManager.getEventTimeOut();
    /**
     * The constructor is private, so this is the only instance; the dispatcher reaches it only
     * through this field.
     */
    public static final PnsEventTimeOutListener TRACKER = new PnsEventTimeOutListener();
    
    private PnsEventTimeOutListener()
    {
        super("PnsEventTimeOut", ConfManager.getEventTimeOutInterval());
    }
    
    public boolean isExpired(Object obj)
    {
        TouchEvent evt = (TouchEvent)obj;
        // The check is strict: with a 30000 ms timeout, an entry touched at time t expires only
        // from t+30001 onward.
        return ((System.currentTimeMillis() - evt.getTouchedTime()) > pnsEventTimeout);
    }
    
    public void handleExpired(ArrayList list)
    {
        Iterator it = list.iterator();
        while(it.hasNext())
        {
            TouchEvent tvt = (TouchEvent)it.next();
            // retry does nothing for a reqid whose record has already been removed.
            PnsEventDispatcher.retry(tvt.getReqId());
        }
    }
    
    public void touch(WmsEvent evt)
    {
        TouchEvent tevt = new TouchEvent(evt.getHeader("reqid"));
        // A fresh TouchEvent stamped with the current time; its equality by reqid lets it match an
        // earlier entry for the same request.
        TRACKER.touch(tevt);
    }
    
    public void remove(WmsEvent evt)
    {
        TouchEvent tevt = new TouchEvent(evt.getHeader("reqid"));
        TRACKER.remove(tevt);
    }
    
    public void remove(String reqid)
    {
        // A new TouchEvent works as the removal key because equals ignores touchtime.
        TRACKER.remove(new TouchEvent(reqid));
    }
    
    static class TouchEvent
    {
        String reqid = null;
        long touchtime = -1; 
        
        public TouchEvent(String reqid)
        {
            this.reqid = reqid;
            this.touchtime = System.currentTimeMillis();
        }
        
        public long getTouchedTime()
        {
            return touchtime;
        }
        
        @Override
        public boolean equals(Object evt)
        {
            // Equality and hashCode both use only reqid, and a null reqid makes them throw
            // NullPointerException.
            if (evt instanceof TouchEvent)
            {
                return reqid.equals(((TouchEvent)evt).getReqId());
            }
            return false;
        }
        
        @Override
        public int hashCode()
        {
            return reqid.hashCode();
        }
        
        public String getReqId()
        {
            return reqid;
        }
        
        @Override
        public String toString()
        {
            return "reqId="+reqid;
        }
    }
}
