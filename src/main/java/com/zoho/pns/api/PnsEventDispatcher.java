/*
 * Sends WmsEvent requests over HTTP to the PNS server picked for each routing key. If that fails
 * it tries one alternate server, and if that also fails it refreshes the cluster info. dispatch
 * stores each event that expects an acknowledgement in pnsdb and registers its reqid with
 * PnsEventTimeOutListener.TRACKER before a pool thread posts it to /process. An acknowledgement,
 * an error or a completed restore removes both entries, while a timeout leads back to retry.
 * doPost and postRequest are synchronous variants that return the server's payload, and
 * dispatchusingWMSAdmin sends credential operations to the admin server instead.
 */
package com.zoho.pns.api;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsEventError;
import com.adventnet.wms.common.WmsResponse;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.pns.api.internal.PnCredentials;
import com.zoho.pns.api.pdb.PnsDB;
import com.zoho.pns.api.pdb.PnsEventDB;
import com.zoho.pns.api.pdb.PnsEventLocalDB;
import com.zoho.pns.api.pdb.PnsEventRecord;

import java.util.Hashtable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PnsEventDispatcher
{
    private static Logger logger = LogManager.getLogger(PnsEventDispatcher.class.getName());
    /**
     * The queue is unbounded, so it never fills: the pool never starts threads beyond its core
     * size, and execute never rejects a task for lack of room.
     */
    private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Core and maximum sizes are the same configured count, so the pool is fixed-size and the 100
     * ms keep-alive has no threads to apply to.
     */
    private static ThreadPoolExecutor reqpoolex = new ThreadPoolExecutor(ConfManager.getEventDispatchThreadCount(), ConfManager.getEventDispatchThreadCount(), 100L, TimeUnit.MILLISECONDS, queue);
    private static PnsCallbackListener pnsCallbackListener = null;
    /**
     * Set only after the listener class has been loaded and instantiated successfully;
     * handleResponse checks this flag before it calls pnsCallbackListener.
     */
    private static boolean isCallbackImplemented = false;
    private static PnsDB pnsdb = new PnsEventDB(); // In-Memory db used to save the request and process the same on failures.
    
    /**
     * Static initializers run in textual order, so this runs after the field initializers above
     * and initialize() replaces the default pnsdb.
     */
    static
    {
        PnsEventDispatcher.initialize();
    }
    
    private static void initialize()
    {
        if(ConfManager.isTCDBAvailable())
        {
            logger.info("INMemory DB : TCDB");
            pnsdb = new PnsEventDB();
        }
        else
        {
            logger.info("INMemory DB : LocalDB");
            pnsdb = new PnsEventLocalDB();
        }
        // The named class must implement PnsCallbackListener and have a public no-arg constructor.
        // Any failure is only logged and leaves the flag false, so a 203 response then goes
        // through the plain status check and throws.
        if(ConfManager.getCallbackClassName() != null)
        {
            try
            {
                pnsCallbackListener = (PnsCallbackListener)Class.forName(ConfManager.getCallbackClassName()).newInstance();
                isCallbackImplemented = true;                
            }
            catch(Exception ex)
            {
                logger.info("GS --> unable to load callback class : "+ex.getMessage());
            }
        }
    }
    
    /**
     * Called by the timeout listener with an expired reqid. If the record is already gone, because
     * an acknowledgement or error removed it, nothing is re-sent.
     */
    public static void retry(String reqId)
    {
        PnsEventRecord record = pnsdb.get(reqId);
        if(record == null)
        {
            return;
        }
        retry(record.getEvent());
    }
    
    /**
     * Unlike dispatch, this does not call fillDefaults, so the reqid stays the same and a late
     * acknowledgement still matches. Example with a max retry of 3: no header gives count 1, and
     * the fourth retry reaches 4 > 3, so the event is dropped.
     */
    public static void retry(WmsEvent evt)
    {
        try
        {
            if(evt == null)
            {
                return;
            }
            int retrycnt = 0;
            if(evt.getHeader("apiretry")!=null)
            {
                retrycnt = Integer.parseInt(evt.getHeader("apiretry"));
            }
            retrycnt++;
            // The count is carried in the event's own headers, so it travels with the event that
            // pnsdb stores next and survives into later retries.
            evt.putHeader("apiretry", ""+retrycnt);
            if(retrycnt > ConfManager.getMaxRetry())
            {
                logger.warn("GS -> Event dropped as max retry reached "+evt);
                pnsdb.remove(evt);
                return;
            }
            evt.putHeader("srcwnet", ConfManager.getLocalServer());
            // Storing and touching again starts a fresh timeout window for the same reqid, because
            // TouchEvent equality looks only at reqid.
            pnsdb.put(evt);
            PnsEventTimeOutListener.TRACKER.touch(evt);
            logger.debug("GS --> Api Retrying.... "+evt);
            reqpoolex.execute(new PnsRequestExecutor(evt));
        }
        catch(Exception e)
        {
            // Any failure here is only printed, and nothing else is changed for the event.
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronous request that is never stored in pnsdb or tracked, so a timeout never retries it.
     * The status is checked by code only, so a 203 is treated as an error here, unlike in
     * postRequest.
     */
    public static Object doPost(String rkey, String url, String name, Object value) throws WMSException
    {
        String server = null;
        WmsEvent evt = new WmsEvent();
        evt.putData(name,value);
        evt.setRKey(rkey);
        fillDefaults(evt);
        evt.setRCV(DistributionManager.getClusterVersion());
        try
        {
            // Any exception in this block sends control to the alternate route, including the
            // WMSException that handleResponse throws for a non-200 status.
            server = PnsEventDispatcher.getServer(rkey);
            HttpConnection con = new HttpConnection("http://"+server+"/"+url);
            con.addParameter(name, value);
            con.addParameter("event", evt);
            Object obj = con.doPost();
            PnsEventDispatcher.handleResponse(con.getStatusCode());
            return obj;
        }
        catch(Exception e)
        {
            logger.info("GS --> Unable to connect to server="+server+" , trying alternate route : url="+url+" error "+e.getMessage());
            try
            {
                // The alternate is derived from the server that just failed. A second failure
                // refreshes the cluster info and the exception is rethrown to the caller.
                server = DistributionManager.getAlternateServer(server);
                HttpConnection con = new HttpConnection("http://"+server+"/"+url);
                con.addParameter(name, value);
                con.addParameter("event", evt);
                Object obj = con.doPost();
                PnsEventDispatcher.handleResponse(con.getStatusCode());
                return obj;
            }
            catch(Exception exp)
            {
                logger.info("GS --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
                DistributionManager.refreshPnsCluster();
                throw exp;
            }
        }
    }
    
    /**
     * Same two-attempt flow as doPost, but it reads a WmsResponse, so a 203 can reach the callback
     * listener; it returns the response's data.
     */
    public static Object postRequest(String rkey, String url, String name, Object value) throws WMSException
    {
        String server = null;
        WmsEvent evt = new WmsEvent();
        evt.putData(name,value);
        evt.setRKey(rkey);
        fillDefaults(evt);
        evt.setRCV(DistributionManager.getClusterVersion());
        try
        {
            server = PnsEventDispatcher.getServer(rkey);
            HttpConnection con = new HttpConnection("http://"+server+"/"+url);
            con.addParameter(name, value);
            con.addParameter("event", evt);
            WmsResponse response = con.postRequest();
            PnsEventDispatcher.handleResponse(response);
            return response.getData();
        }
        catch(Exception e)
        {
            logger.info("GS --> Unable to connect to server="+server+" , trying alternate route : url="+url+" error "+e.getMessage());
            try
            {
                server = DistributionManager.getAlternateServer(server);
                HttpConnection con = new HttpConnection("http://"+server+"/"+url);
                con.addParameter(name, value);
                con.addParameter("event", evt);
                WmsResponse response = con.postRequest();
                PnsEventDispatcher.handleResponse(response);
                return response.getData();
            }
            catch(Exception exp)
            {
                logger.info("GS --> Unable to dispatch request, server="+server+" url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
                DistributionManager.refreshPnsCluster();
                throw exp;
            }
        }
    }
    
    /**
     * dispatchusingWMSAdmin
     * <p>
     * Method to dispatch the request directly to WMS ADMIN server.
     * this can be used for use cases where credential data has to directly sent to admin server
     * <p>
     *
     * @param PnsKey pnsKey, PnCredentials credentials, Hashtable<String,Object> params, String opr, String httpMethod
     * @return String response
     */
    public static String dispatchusingWMSAdmin(PnsKey pnsKey, PnCredentials credentials, Hashtable<String,Object> params, String opr, String httpMethod) throws WMSException
    {
        // The opr value becomes the last path segment of the admin URL.
        String wmsadminurl = "http://"+ConfManager.getAdminServer()+"/wms/v1/pns/credential/"+opr;
        String response = null;
        try
        {
            // The signature from SecurityUtil.sign is sent as the iscsignature parameter and, for
            // upload, is also placed in the form params.
            String internalTicket=SecurityUtil.sign();
            HttpConnection con = new HttpConnection(wmsadminurl);
            String pnsk = pnsKey.getPnsKey();
            JSONArray json = new JSONArray();
            if(credentials != null)
            {
                // Within this hash, the pnsKey is added and any apiKey entry is moved to the
                // password key before the hash becomes the single element of the JSON array.
                Hashtable hash = credentials.getHash();
                if(pnsk != null)
                {
                    hash.put("pnsKey", pnsk);
                }
                String apiKey = (String)hash.remove("apiKey");
                if(apiKey != null)
                {
                    hash.put("password", apiKey);
                }
                json.put(new JSONObject(hash));
                // For upload, the caller's params are replaced by a new table holding the JSON
                // text and the signature; that table is only sent when httpMethod is POST. Every
                // other opr sends the array as the data parameter.
                if(!opr.equals("upload"))
                {
                    con.addParameter("data",json);
                }
                else
                {
                    params = new Hashtable<>();
                    params.put("data",json.toString());
                    params.put("iscsignature",internalTicket);
                }
            }
            else
            {
                // Without credentials the array holds only the pnsKey, and only the PUT branch
                // sends it, as the body.
                JSONObject jobj = new JSONObject();
                jobj.put("pnsKey", pnsk);
                json.put(jobj);
            }
            con.addParameter("iscsignature",internalTicket);
            // For POST, params go to doPost as the request body instead of being added as
            // connection parameters.
            if(params!= null && !"POST".equals(httpMethod))
            {
                Set<String> keys = params.keySet();
                for(String key : keys)
                {
                    con.addParameter(key, params.get(key));
                }
            }
            // A null or unrecognised httpMethod falls through to GET.
            if(httpMethod != null && httpMethod.equals("POST"))
            {
                response = HttpDataWraper.getString(con.doPost(params,null));
            }
            else if(httpMethod != null && httpMethod.equals("PUT"))
            {
                response = HttpDataWraper.getString(con.doPut(json.toString(),null));
            }
            else if(httpMethod != null && httpMethod.equals("DELETE"))
            {
                response = HttpDataWraper.getString(con.doDelete());
            }
            else
            {
                response=HttpDataWraper.getString(con.doGet());
            }
        }
        catch(Exception e)
        {
            // Errors are logged and reported as a null return rather than an exception, so callers
            // must check for null.
            response = null;
            logger.info("VNR --> failed uploading credentails to WMS ADMIN server, pnskey="+pnsKey.getPnsKey()+" error="+e.getMessage());
            e.printStackTrace();
        }
        return response;
    }
    
    private static void handleResponse(WmsResponse response) throws WMSException
    {
        // A 203 goes to handleNoDevice only when a listener loaded; otherwise the status check
        // treats it as non-200 and throws.
        if(isCallbackImplemented && response.getStatusCode() == 203)
        {
            pnsCallbackListener.handleNoDevice((Hashtable)response.getData());
        }
        else
        {
            PnsEventDispatcher.handleResponse(response.getStatusCode());
        }
    }
    
    private static void handleResponse(int statuscode) throws WMSException
    {
        // A 202 does not throw: the cluster info is refreshed and the caller still returns the
        // response data. Only 200 and 202 avoid the exception.
        if(statuscode == 202)
        {
            logger.fatal("GS --> PN Cluster version mismatch refresh PNS Cluster....");
            DistributionManager.refreshPnsCluster();
        }
        else if(statuscode != 200)
        {
            throw new WMSException("Unable to get data");
        }
    }
    
    /**
     * Each call gives the event a new reqid through fillDefaults. When the noAck header is "true"
     * the event is neither stored nor tracked, so a timeout can never retry it.
     */
    public static void dispatch(WmsEvent evt)
    {
        try
        {
            fillDefaults(evt);
            String noAck = evt.getHeader("noAck");
            if( (noAck == null) || (!noAck.equals("true")) ) 
            {
                pnsdb.put(evt);
                PnsEventTimeOutListener.TRACKER.touch(evt);             
            }
            reqpoolex.execute(new PnsRequestExecutor(evt));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Clearing both the tracker entry and the stored record stops any further timeout retry. It
     * returns false only if one of the removals throws.
     */
    public static boolean handleAcknowledge(String reqid)
    {
        try
        {
            PnsEventTimeOutListener.TRACKER.remove(reqid);
            pnsdb.remove(reqid);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Same cleanup as handleAcknowledge; it returns true once both removals succeed.
     */
    public static boolean handleError(String reqid, WmsEventError error)
    {
        try
        {
            PnsEventTimeOutListener.TRACKER.remove(reqid);
            pnsdb.remove(reqid);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Same cleanup as handleAcknowledge, without a result; failures are only printed.
     */
    public static void restoreCompleted(String reqid)
    {
        try
        {
            PnsEventTimeOutListener.TRACKER.remove(reqid);
            pnsdb.remove(reqid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static String getServer(String rkey)
    {
        return DistributionManager.getServer(rkey);
    }
    
    private static void fillDefaults(WmsEvent evt) throws WMSException
    {
        // A new random reqid is set on every call, overwriting any earlier one. That is why retry,
        // which must keep the reqid, skips this method.
        evt.putHeader("reqid",UUID.randomUUID().toString());
        evt.putHeader("srcwnet",ConfManager.getLocalServer());
        evt.putHeader("reqTime",""+System.currentTimeMillis());
        if(ConfManager.getContext() != null)
        {
            evt.putHeader("context", ConfManager.getContext());
        }
    }
    
    /**
     * Pool task that posts one event to /process on the chosen server, with a single alternate
     * attempt if that fails.
     */
    static class PnsRequestExecutor implements Runnable
    {
        private WmsEvent event = null;
        
        public PnsRequestExecutor(WmsEvent evt)
        {
            event = evt;
        }
        
        @Override
        public void run()
        {
            String server = null;
            try
            {
                // The version is stamped when the event is sent, so a retried event carries the
                // current cluster version.
                event.setRCV(DistributionManager.getClusterVersion());
                logger.debug("GS --> dispatching event "+event);
                server = PnsEventDispatcher.getServer(event.getRKey());
                // Stored events stay in pnsdb and in the tracker when dropped here, so the timeout
                // path can still retry them.
                if(server == null)
                {
                    logger.fatal("GS --> PNS -> event dropped as no pns server available "+event);
                    return;
                }
                HttpConnection con = new HttpConnection("http://"+server+"/process");
                con.addParameter("event",event);
                WmsResponse response = con.postRequest();
                PnsEventDispatcher.handleResponse(response);                
            }
            catch(Exception e)
            {
                logger.info("GS --> Unable to dispatch the event, trying alternate route ev="+event+" error "+e.getMessage());
                try
                {
                    server = DistributionManager.getAlternateServer(server);
                    HttpConnection con = new HttpConnection("http://"+server+"/process");
                    con.addParameter("event",event);
                    WmsResponse response = con.postRequest();
                    PnsEventDispatcher.handleResponse(response);
                }
                catch(Exception exp)
                {
                    // After both attempts fail, only the cluster info is refreshed; any stored
                    // copy is left for the timeout path to retry.
                    logger.fatal("GS --> Unable to dispatch the message to the alternate server "+server+" event "+event+" error "+exp.getMessage());
                    DistributionManager.refreshPnsCluster();
                }
            }
        }
    }
}
