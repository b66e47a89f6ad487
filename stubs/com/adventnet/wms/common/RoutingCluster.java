// Stand-in for the WMS routing table: {version, servers}; a key goes to one server by its hash.
package com.adventnet.wms.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RoutingCluster
{
    private final String version;
    private final List<String> servers = new ArrayList<String>();

    public RoutingCluster(Hashtable info)
    {
        version = String.valueOf(info.get("version"));
        for(Object server : (List)info.get("servers"))
        {
            servers.add(String.valueOf(server));
        }
    }

    public String getVersion()
    {
        return version;
    }

    public String getServer(String rkey)
    {
        return servers.get(Math.floorMod(rkey.hashCode(), servers.size()));
    }

    /** The server after the given one; the first when the given one is unknown. */
    public String getAlternateServer(String server)
    {
        return servers.get((servers.indexOf(server) + 1) % servers.size());
    }

    @Override
    public String toString()
    {
        return "version=" + version + " servers=" + servers;
    }
}
