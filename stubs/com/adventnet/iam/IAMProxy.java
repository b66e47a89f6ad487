// Sign-in stand-in: the host program sets the name of the service it runs as.
package com.adventnet.iam;

public class IAMProxy
{
    private static final IAMProxy INSTANCE = new IAMProxy();
    private volatile String serviceName;

    public static IAMProxy getInstance()
    {
        return INSTANCE;
    }

    public String getCurrentServiceName()
    {
        return serviceName;
    }

    public void setCurrentServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
}
