/*
 * Maps routing keys to servers through a RoutingCluster fetched from the configured routing
 * server. With direct access configured in ConfManager, every key maps to the one configured pns
 * server instead. The static initializer only starts a background fetch, so the cluster can be
 * null at first. getServer catches that failure, returns null and asks for another refresh. The
 * isrefreshing flag allows one updater thread at a time, and the thread clears the flag when it
 * ends.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.RoutingCluster;
import com.adventnet.wms.common.WmsEvent;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DistributionManager {

  private static final Logger LOGGER = LogManager.getLogger(DistributionManager.class.getName());
  private static volatile RoutingCluster cluster;
  private static String routingserver=ConfManager.getRoutingServer();
  /**
   * Built once at class load from ConfManager's product id and local address.
   */
  private static String routePath="PNSAPI_"+ConfManager.getPrd()+"_"+ConfManager.getLocalServer();
  private static volatile boolean isrefreshing=false;

  static{
    try{
      refreshPnsCluster();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public static void updatePnsCluster(Hashtable rc){
    // Expects the cluster data under "cur" and replaces the whole cluster reference. Because the
    // field is volatile, readers on other threads see the new cluster.
    cluster=new RoutingCluster((Hashtable)rc.get("cur"));
    LOGGER.info("GS --> RoutingCluster updated "+cluster);
  }

  /**
   * While a fetch is running, calls return at once. The updater thread resets the flag in its
   * finally block, even when the fetch fails.
   */
  public static synchronized void refreshPnsCluster(){
    if(isrefreshing){
      LOGGER.info("GS --> Routing cluster refreshing returinig.....");
      return;
    }
    isrefreshing=true;
    new PNSClusterUpdater().start();
  }

  public static String getRoutePath(){
    return routePath;
  }

  /**
   * Any exception, including a null cluster before the first fetch completes, gives null and
   * triggers a refresh. getServerHash then drops that key.
   */
  public static String getServer(String rkey){
    try{
      if(ConfManager.isDirectPnsAccess()){
        return ConfManager.getPnsServer();
      }
      return cluster.getServer(rkey);
    }catch(Exception e){
      e.printStackTrace();
      refreshPnsCluster();
      return null;
    }
  }

  /**
   * On failure, returns the given server itself as the fallback.
   */
  public static String getAlternateServer(String server){
    try{
      if(ConfManager.isDirectPnsAccess()){
        return ConfManager.getPnsServer();
      }
      return cluster.getAlternateServer(server);
    }catch(Exception exp){
      exp.printStackTrace();
      return server;
    }
  }

  /**
   * Groups keys by server as comma-joined lists. For example, a and b on s1 and c on s2 give
   * {s1="a,b", s2="c"}. Keys with no server, as while the cluster is not loaded, are left out.
   */
  public static Hashtable getServerHash(Hashtable rkeys){
    Hashtable serverHash=new Hashtable();
    Enumeration e=rkeys.keys();
    while(e.hasMoreElements()){
      String rkey=(String)e.nextElement();
      String server=getServer(rkey);
      if(server==null){
        continue;
      }
      String rlist=(String)serverHash.get(server);
      if(rlist==null){
        rlist =rkey;
      }else{
        rlist +=","+rkey;
      }
      serverHash.put(server,rlist);
    }
    return serverHash;
  }


  /**
   * Same grouping as the Hashtable overload, but the keys come from CommonUtil.enumerate over the
   * string.
   */
  public static Hashtable getServerHash(String rkeys){
    Hashtable serverHash=new Hashtable();
    Enumeration e=CommonUtil.enumerate(rkeys);
    while(e.hasMoreElements()){
      String rkey=(String)e.nextElement();
      String server=getServer(rkey);
      if(server==null){
        continue;
      }
      String rlist=(String)serverHash.get(server);
      if(rlist==null){
        rlist =rkey;
      }else{
        rlist +=","+rkey;
      }
      serverHash.put(server,rlist);
    }
    return serverHash;
  }

  /**
   * Replaces each comma-joined key list with a duplicate of the event whose rkey is that list. For
   * example, {s1="a,b"} becomes {s1=copy with rkey "a,b"}. Putting to keys already present leaves
   * the key set unchanged during the enumeration.
   */
  public static Hashtable splitEvent(WmsEvent event){
    Hashtable serverHash=getServerHash(event.getRKey());
    Enumeration e=serverHash.keys();
    while(e.hasMoreElements()){
      String server=(String)e.nextElement();
      String rkeys=(String)serverHash.get(server);
      WmsEvent ev=event.duplicate();
      ev.setRKey(rkeys);
      serverHash.put(server,ev);
    }
    return serverHash;
  }

  static class PNSClusterUpdater extends Thread{

    public PNSClusterUpdater(){
      super("PNSClusterUpdater");
    }

    @Override
    public void run(){
      try{
        LOGGER.info("GS --> Updating RoutingCluster to the latest from "+routingserver);
        // Direct access skips the fetch and leaves the cluster unchanged. The finally block still
        // clears the flag.
        if(ConfManager.isDirectPnsAccess()){
          return;
        }
        // Sends this server's type, product id, local address, blog and route path as the "server"
        // parameter. The returned Hashtable goes to updatePnsCluster.
        HttpConnection con=new HttpConnection("http://"+routingserver+"/getpncd");
        Hashtable server=new Hashtable();
        server.put("opr","add");
        server.put("serverType",ConfManager.getServerType());
        server.put("prd",ConfManager.getPrd());
        server.put("wnet",ConfManager.getLocalServer());
        server.put("blog", ConfManager.getBlog());
        server.put("apikey", DistributionManager.getRoutePath());
        con.addParameter("server", server);
        Hashtable rcd=(Hashtable)con.doGet();
        LOGGER.info("GS --> Latest RoutingCluster got from master ..."+rcd);
        updatePnsCluster(rcd);
      }catch(Exception exp){
          exp.printStackTrace();
      }finally{
          isrefreshing=false;
      }
    }
  }

	/**
	 * Returns "-1" when the cluster is not loaded yet or getVersion throws.
	 */
	public static String getClusterVersion() {
		try{
			return cluster.getVersion();
		}catch(Exception exp){
			return "-1";
		}
	}
}
