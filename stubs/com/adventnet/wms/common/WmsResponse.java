// Stand-in for the WMS library's response: the HTTP status code and the decoded answer.
package com.adventnet.wms.common;

public class WmsResponse
{
    private final int statusCode;
    private final Object data;

    public WmsResponse(int statusCode, Object data)
    {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public Object getData()
    {
        return data;
    }
}
