package com.zoho.pns.api;

import com.adventnet.wms.common.exception.WMSException;

import java.net.InetAddress;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
* Generates a unique ID which other modules can use. Returns a Long object.
*/
public class PnsRequestIDGenerator
{
    private static Logger logger = LogManager.getLogger(PnsRequestIDGenerator.class.getName());
    private static long ipframe = -1L;
    private static long timeseed = -1L;
    private static long gridUID = -1L;
    private static long seqCounter = 0;
    private static long timeslice = 1000L;
    private static long timefactor = 1L;
    /**
    * Initialize the parameters recquired to generate ID. This function has to be called before getUniqueId.
    * <p>
    * @return true if initialization successful, otherwise a WMSException is thrown.
    */
    public static synchronized boolean initialize() throws WMSException
    {
        try
        {
            String ip = InetAddress.getLocalHost().getHostAddress();
            String[] sub = ip.split("\\.");    
            ipframe = (((Long.parseLong(sub[2]) << 8) | Long.parseLong(sub[3])) << 44 );
            setupSeed();
            return true;
        }
        catch(Exception exp)
        {
            throw new WMSException("Unable to initialize WmsUIDGenerator "+exp.getMessage());
        }
    }
    
    /**
    * Initialize the parameters recquired to generate ID. This function has to be called before getUniqueId.
    * <p>
    * @return true if initialization successful, otherwise a WMSException is thrown.
    */
    public static synchronized boolean initialize(long ts, long tf) throws WMSException
    {
        // ts must be non-zero, since setupSeed divides by it.
        timeslice = ts;
        timefactor = tf;
        return initialize();
    }
    
    private static synchronized void setupSeed() throws WMSException
    {
        long ti = System.currentTimeMillis();
        // timeseed counts timeslices (seconds by default). Its low 32 bits occupy bits 12 to 43,
        // leaving bits 0 to 11 for seqCounter.
        ti = (ti/timeslice);
        // A repeated slice would repeat ids, so the code waits timefactor slices and fails if the
        // slice is still the same.
        if(timeseed == ti)
        {
            try{Thread.sleep(timefactor*timeslice);}catch(Exception e){}
            ti = System.currentTimeMillis();
            ti = (ti/timeslice);
            if(timeseed == ti)
            {
                logger.fatal("timeseed is same");
                throw new WMSException("Unable to generate unique id");
            }
        }
        timeseed = ti;
        gridUID = ipframe | ((timeseed & 0x00000000FFFFFFFFL) << 12);
        seqCounter = 0;        
        logger.info("GS--> New gridUID "+gridUID+" "+(Long.toHexString(gridUID)));
    }
    
    protected static synchronized Long getUniqueId() throws WMSException
    {
        // The counter runs from 1 to 3001, which fits in 12 bits. A reseed resets it to 0, so that
        // call returns gridUID + 0. The reseed may sleep while holding the class lock.
        if(seqCounter > 3000)
        {
            setupSeed(); 
        }
        else
        {
            seqCounter+=1;
        }
        return new Long(gridUID+seqCounter);
    }
    
    public static void main(String[] args) throws Exception
    { }

}
