/*
 * Reads two properties files from the conf directory under the server home when the class loads,
 * and serves the settings through static getters. initialize reads the wms file first (product id,
 * routing server), then the pns file. It stops early and returns false if either file fails to
 * load, the product id is missing, or the request-ID generator throws. Fields it has not yet
 * reached keep their defaults. DistributionManager reads these values in its own static
 * initializer, so they must be set before that class loads.
 */
package com.zoho.pns.api;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ConfManager {

  private static Logger logger = LogManager.getLogger(ConfManager.class.getName());
  private static String pnsConfFile=null;
  private static String wmsConfFile=null;
  private static String serverHome=null;
  private static int eventDispatchThreads=3;
  private static String pnsServer=null;
  private static String wnetAddress=null;
  private static String prd=null;
  private static String serverType="appserver";
  private static String blog="unknown";
  private static String routingserver="localhost:6060";
  private static long eventtimeout=120000;
  private static int eventtimeoutinterval= 5000;
  private static int maxretry=5;
  private static long delayRestore=100;
  private static boolean tcDBInitialized=false;
  private static String context;
  private static String cbclassname=null;
  private static String wmsadminserver="wmsadmin.example";

  private static String defaultThirdPartyGcmProvider=null;

  static{
    // getResource("") gives the classpath root directory, and its parent is the server home. For
    // example, root /srv/app/classes gives home /srv/app and /srv/app/conf/pnsapi.properties.
    String path=ConfManager.class.getClassLoader().getResource("").getPath();
    serverHome=new File(path).getParent();
    pnsConfFile=serverHome+File.separator+"conf"+File.separator+"pnsapi.properties";
    wmsConfFile=serverHome+File.separator+"conf"+File.separator+"wmsapi.properties";
    initialize();
  }

  /**
   * The order of steps matters: a failed early check leaves every later field at its previous
   * value. A repeat call overwrites only the fields it reaches.
   */
  public static boolean initialize(){
    Properties wmsConf=getProperties(wmsConfFile);
    if(wmsConf==null){
      return false;
    }
    prd=wmsConf.getProperty("wms.prdid");
    // The routing server is trimmed. It keeps localhost:6060 when the key is absent.
    routingserver=wmsConf.getProperty("routingserver",routingserver).trim();

    if(prd==null){
      return false;
    }
    Properties pnsConf=getProperties(pnsConfFile);
    logger.info("GS --> confmanager init "+pnsConf);
    if(pnsConf==null){
      return false;
    }
    
    // The generator is initialized only after both files have loaded and prd is present. If it
    // fails, none of the pns settings below are applied.
    try{
    	PnsRequestIDGenerator.initialize();
    }catch(Exception e){
    	return false;
    }
    
    // Whenever this key is present, isDirectPnsAccess becomes true, and DistributionManager sends
    // every key to this value instead of using the routing cluster.
    pnsServer=pnsConf.getProperty("pns.usesanboxserver");
    if(pnsConf.getProperty("wmsadmin")!=null)
      wmsadminserver=pnsConf.getProperty("wmsadmin");
    wnetAddress=pnsConf.getProperty("wnet");
    try{
		if(wnetAddress==null){
			logger.info("GS --> wnet not in conf");
			wnetAddress=getLANIP();
			String sasHttpPort=System.getProperty("sas.http.port");
			logger.info("GS --> sasHttpPort="+sasHttpPort);
			if(sasHttpPort!=null){
				wnetAddress+=":"+sasHttpPort;
			}
		}
		logger.info("GS --> setting wnetAddress as "+wnetAddress);
    }catch(Exception e){
    	e.printStackTrace();
    }
    // delayRestore is capped at 1000. A non-numeric value in any of these four keys throws
    // NumberFormatException out of initialize.
    delayRestore=Long.parseLong(pnsConf.getProperty("delayrestore",""+delayRestore));
    if(delayRestore>1000)delayRestore=1000;
    eventtimeout=Long.parseLong(pnsConf.getProperty("eventtimeout",""+eventtimeout));
    eventtimeoutinterval=Integer.parseInt(pnsConf.getProperty("eventtimeoutinterval",""+eventtimeoutinterval));
    maxretry=Integer.parseInt(pnsConf.getProperty("maxretry",""+maxretry));
    context=pnsConf.getProperty("context",context);
    cbclassname=pnsConf.getProperty("callback.impl");
    // An unparsable evdispatchthreads value is ignored, so the count stays at its previous value
    // (3 by default).
    try{
    	if(pnsConf.getProperty("evdispatchthreads")!=null){
    		eventDispatchThreads=Integer.parseInt(pnsConf.getProperty("evdispatchthreads"));
    	}
    }catch(Exception e){
    }
		defaultThirdPartyGcmProvider=pnsConf.getProperty("defaulttpgcmprovider");
    return true;
  }

  /**
   * Returns null on any failure, such as a missing or unreadable file, after logging it.
   * initialize treats null as failure.
   */
  public static Properties getProperties(String propsFile){
    try{
      logger.info("GS --> Loading props "+propsFile);
      Properties props=new Properties();
      try(FileInputStream in=new FileInputStream(propsFile)){
        props.load(in);
      }
      return props;
    }catch(Exception exp){
      logger.fatal("Unable to load conf file "+propsFile);
      exp.printStackTrace();
    }
    return null;
  }

  /**
   *
   * @return prd id of the product
   */
  public static String getPrd() {
    return prd;
  }

  /**
   * set the product id
   * @param prdId prd id
   */
  public static void setPrd(String prdId){
  	prd=prdId;
  }

  /**
   *
   * @return server home
   */
  public static String getServerHome() {
    return serverHome;
  }

  public static String getPnsServer() {
    return pnsServer;
  }
  public static String getAdminServer() {
    return wmsadminserver;
  }

  public static boolean isDirectPnsAccess(){
    return pnsServer!=null;
  }

  public static boolean isTCDBAvailable(){
    return tcDBInitialized;
  }

  public static String getLocalServer(){
    return wnetAddress;
  }

  public static int getEventDispatchThreadCount() {
    return eventDispatchThreads;
  }

  public static String getServerType() {
    return serverType;
  }

  public static String getBlog() {
    return blog;
  }

  public static String getRoutingServer() {
    return routingserver;
  }
  
  /**
   * Walks the interfaces in enumeration order and returns the first address that is site-local and
   * neither loopback nor link-local. Returns null if there is none.
   */
  private static String getLANIP() throws Exception{
     Enumeration n = NetworkInterface.getNetworkInterfaces();
     while(n.hasMoreElements()){
      NetworkInterface e = (NetworkInterface)n.nextElement();
      logger.info("Interface: "+e.getName());
      Enumeration a = e.getInetAddresses();
      while (a.hasMoreElements()){
        InetAddress addr=(InetAddress)a.nextElement();
        if(!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress()){
        	logger.info("Needed  "+addr.getHostAddress());
        	return addr.getHostAddress();
        }
        logger.info("Not Needed  "+addr.getHostAddress());
      }
     }
     return null;
  }

  public static long getEventTimeOut() {
    return eventtimeout;
  }

  public static long getTimeToDelayRestore() {
    return delayRestore;
  }

  public static int getEventTimeOutInterval() {
    return eventtimeoutinterval;
  }

  public static int getMaxRetry() {
    return maxretry;
  }

  public static String getContext() {
    return context;
  }

  public static String getCallbackClassName() {
    return cbclassname;
  }

  public static String getDefaultThirdPartyGcmProvider() {
    return defaultThirdPartyGcmProvider;
  }


}
