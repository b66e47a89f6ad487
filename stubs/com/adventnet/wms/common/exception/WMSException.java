// Stand-in for the WMS library's exception (not served by any registry).
package com.adventnet.wms.common.exception;

public class WMSException extends Exception
{
    public WMSException(String message)
    {
        super(message);
    }
}
