// Stand-in for the WMS server library's timeout tracker: touched entries are scanned by a daemon
// thread every interval, and those that isExpired reports are taken out and handed to handleExpired.
package com.adventnet.wms.servercommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class TimeOutListener
{
    private final Set<Object> entries = new LinkedHashSet<Object>();

    public TimeOutListener(String name, long interval)
    {
        Thread scanner = new Thread(name)
        {
            @Override
            public void run()
            {
                while(true)
                {
                    try
                    {
                        Thread.sleep(interval);
                        scan();
                    }
                    catch(InterruptedException e)
                    {
                        return;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        scanner.setDaemon(true);
        scanner.start();
    }

    public abstract boolean isExpired(Object obj);

    public abstract void handleExpired(ArrayList list);

    /** (Re)starts the entry's clock: an equal entry already held is replaced. */
    public synchronized void touch(Object obj)
    {
        entries.remove(obj);
        entries.add(obj);
    }

    public synchronized void remove(Object obj)
    {
        entries.remove(obj);
    }

    public synchronized boolean contains(Object obj)
    {
        return entries.contains(obj);
    }

    private void scan()
    {
        ArrayList expired = new ArrayList();
        synchronized(this)
        {
            Iterator it = entries.iterator();
            while(it.hasNext())
            {
                Object obj = it.next();
                if(isExpired(obj))
                {
                    expired.add(obj);
                    it.remove();
                }
            }
        }
        if(!expired.isEmpty())
        {
            handleExpired(expired);
        }
    }
}
