package com.zoho.pns.api;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;
import com.eaio.uuid.UUID;
import com.zoho.pns.api.internal.Device;
import com.zoho.pns.api.internal.PnCredentials;
import com.zoho.pns.common.util.PnsSecurityUtil;
import com.zoho.pns.common.util.PnsUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class PnsApi 
{
	/**
	 * Device registration calls. The pnsKey overloads key the request by userUniqueID; the user
	 * overloads derive a zuid and add the product name.
	 */
	public static class Devices 
	{		
		/**
		*  Associates device with the user specified by userUniqueID.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey associated with the app.
		*  @param device                   Device object.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String register(String userUniqueID, PnsKey pnsKey, Device device) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("userUniqueID",userUniqueID);
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			try {
				// Stamped before getInfo() is read. A failure in either call is reported as
				// "Invalid device info".
				device.setRegisterTime();
				unsInfo.put("device",device.getInfo());
			} catch(Exception e) {
				e.printStackTrace();
				throw new WMSException("Invalid device info");
			}
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			return (String)PnsEventDispatcher.postRequest(userUniqueID,"pnregisteruns","unsInfo",unsInfo);
		}
		
		/**
		*  Associates device with the user specified by zuid.
		*
		*  @param user                     Unique identifier provided by service for its user.
		*  @param device                     Device object.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String register(String user, Device device) throws WMSException
		{
			// zuid is the text before the first ':', e.g. "12345:abc" gives "12345"; with no ':'
			// it is the whole string. The request is still routed by the full user string.
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			Hashtable zuidsHash = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			try {
				zuidsHash.put(zuid, device.getInfo());
			} catch(Exception e) {
				e.printStackTrace();
				throw new WMSException("Invalid device info");
			}
			info.put("zuidsHash", zuidsHash);
			// Here clock is sent as a String, while the pnsKey overloads put the timestamp in
			// unchanged.
			info.put("clock", PnsUtil.Cassandra.getTimeStamp()+"");
			return (String)PnsEventDispatcher.postRequest(user,"registeruns","unsInfo",info);
		}
		
		/**
		*  Disassociates device with the user specified by userUniqueID.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey associated with the app.
		*  @param device                     Device object.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String unregister(String userUniqueID,PnsKey pnsKey, Device device) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("userUniqueID",userUniqueID);
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			try {
				unsInfo.put("device",device.getInfo());
			} catch(Exception e) {
				e.printStackTrace();
				throw new WMSException("Invalid device info");
			}
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			return (String)PnsEventDispatcher.postRequest(userUniqueID,"pnunregisteruns","unsInfo",unsInfo);
		}
		
		/**
		*  Disassociates device with the user specified by zuid.
		*
		*  @param user                     Unique identifier provided by service for its user.
		*  @param device                     Device object.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String unregister(String user, Device device) throws WMSException
		{
			// Same zuid rule as register: the text before the first ':', with routing by the full
			// user string.
			String zuid = user.split(":")[0];
			Hashtable info = new Hashtable();
			info.put("prd", ConfManager.getPrd());
			info.put("zuid", zuid);
			try {
				// The device goes under "deviceInfo" beside "zuid", not inside a zuid-keyed table
				// as in register.
				info.put("deviceInfo", device.getInfo());
			} catch(Exception e) {
				throw new WMSException("Invalid device info");
			}
			info.put("clock", PnsUtil.Cassandra.getTimeStamp()+"");
			return (String)PnsEventDispatcher.postRequest(user,"unregisteruns","unsInfo",info);
		}
		
		public static String deleteTestDevice(String userUniqueID, PnsKey pnsKey) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("userUniqueID",userUniqueID);
			// The flag is sent as the text "true"; no device object is needed.
			unsInfo.put("isTestDevice","true");
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			return (String)PnsEventDispatcher.postRequest(userUniqueID,"deletedevice","unsInfo",unsInfo);
		}
		
		public static Hashtable getAllTestDevicesForApp(PnsKey pnsKey) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			// Routed by the pns key because there is no user for this lookup.
			return (Hashtable)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"getalltestdevicesforapp","unsInfo",unsInfo);
		}

		/**
		 * Returns an encrypted new UUID, or an empty string if encryption throws; callers must
		 * treat the empty result as no id.
		 */
		public static String getInstallationID()
		{
			try
			{
				return PnsSecurityUtil.encrypt(new UUID().toString());
			}
			catch(Exception e)
			{
				return "";
			}
		}
	}
	
	/**
	 * Credential calls send a direct request and then an admin request, returning the admin answer
	 * when there is one.
	 */
	public static class Credentials 
	{
		
		/**
		*  Sets up PNS credentials of an application.
		*
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param credentials              PnCredentials object holding credentials information.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String upload(PnsKey pnsKey,PnCredentials credentials) throws WMSException
		{
			// Runs before any request is posted.
			credentials.validate();
			Hashtable credentialsHash = credentials.getHash();
			credentialsHash.put("pnsKey",pnsKey.getPnsKey());
			credentialsHash.put("clock", PnsUtil.Cassandra.getTimeStamp());
			credentialsHash.put("operation", "upload");		
		
			String directPnsResponse = (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"pndbcredentials","credentialsInfo",credentialsHash);

			// Both paths always run in this order. The admin response is returned when it is
			// non-null; otherwise the direct response is returned.
			String admintoPnsResponse=PnsEventDispatcher.dispatchusingWMSAdmin(pnsKey,credentials,null,"upload","POST");
			if(admintoPnsResponse==null)
				return directPnsResponse;
			
			return admintoPnsResponse;
		}

		
		/**
		*  Moves credentials of an application to production.
		*
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param mode                     APNS mode, optional.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String moveToProduction(PnsKey pnsKey, String mode) throws WMSException
		{
			Hashtable credentials = new Hashtable();
			
			credentials.put("pnsKey",pnsKey.getPnsKey());
			if(mode!=null&&!mode.isEmpty())
				credentials.put("apnsmode",mode);
			credentials.put("clock", PnsUtil.Cassandra.getTimeStamp());
			credentials.put("operation", "moveToProduction");
			
			String directPnsResponse = (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"pndbcredentials","credentialsInfo",credentials);

			String admintoPnsResponse=PnsEventDispatcher.dispatchusingWMSAdmin(pnsKey,null,null,"movetoproduction","PUT");
			if(admintoPnsResponse==null)
				return directPnsResponse;
			
			return admintoPnsResponse;
		}
		
		/**
		*  Revert back credentials of an application to sandbox mode.
		*
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param mode                     APNS mode, optional.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String revert(PnsKey pnsKey,String mode) throws WMSException
		{
			Hashtable credentials = new Hashtable();
			
			credentials.put("pnsKey",pnsKey.getPnsKey());
			if(mode!=null&&!mode.isEmpty())
				credentials.put("apnsmode",mode);
			credentials.put("clock", PnsUtil.Cassandra.getTimeStamp());
			credentials.put("operation", "revert");

			String directPnsResponse = (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"pndbcredentials","credentialsInfo",credentials);

			String admintoPnsResponse=PnsEventDispatcher.dispatchusingWMSAdmin(pnsKey,null,null,"revert","PUT");
			if(admintoPnsResponse==null)
				return directPnsResponse;
			
			return admintoPnsResponse;
		}
		
		
		/**
		*  Removes credentials of an application from PNS services.
		*
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*
		*  @return                         String indicating whether operation succeeded.  
		*/
		public static String remove(PnsKey pnsKey, String mode) throws WMSException
		{		
		 	Hashtable credentials = new Hashtable();
		
			credentials.put("pnsKey",pnsKey.getPnsKey());
			if(mode!=null&&!mode.isEmpty())
				credentials.put("apnsmode",mode);
			credentials.put("clock", PnsUtil.Cassandra.getTimeStamp());
			credentials.put("operation", "remove");

				
			String directPnsResponse = (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"pndbcredentials","credentialsInfo",credentials);

			// The direct request has already been posted with this table. Removing operation and
			// clock makes the admin call get only pnsKey and, when given, apnsmode.
			credentials.remove("operation");
			credentials.remove("clock");
			String admintoPnsResponse=PnsEventDispatcher.dispatchusingWMSAdmin(pnsKey,null,credentials,"remove","DELETE");
			if(admintoPnsResponse==null)
				return directPnsResponse;
			
			return admintoPnsResponse;
		}
		
		
		/**
		*  Changes status of credentials of an application, so as to enable or disable notification in this environment
		*
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param mode                     APNS mode, optional.
		*  @param status                   New status of the credentials.
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String changeCredentialStatus(PnsKey pnsKey,String mode,boolean status) throws WMSException
		{		
		 	Hashtable credentials = new Hashtable();
		
			credentials.put("pnsKey",pnsKey.getPnsKey());
			if(mode!=null&&!mode.isEmpty())
				credentials.put("apnsmode",mode);
			credentials.put("clock", PnsUtil.Cassandra.getTimeStamp());
			// The boolean is sent as the text "true" or "false".
			credentials.put("status",status+"");
			credentials.put("operation", "togglestatus");

				
			String directPnsResponse = (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"pndbcredentials","credentialsInfo",credentials);
			
			// The admin call gets its own table with only status and optional apnsmode, not the
			// pnsKey, clock or operation sent on the direct path.
			Hashtable params = new Hashtable();
			params.put("status",status+"");
			if(mode!=null&&!mode.isEmpty())
				params.put("apnsmode",mode);
			String admintoPnsResponse=PnsEventDispatcher.dispatchusingWMSAdmin(pnsKey,null,params,"togglestatus","PUT");
			if(admintoPnsResponse==null)
				return directPnsResponse;
			
			return admintoPnsResponse;
		}
		
		
		@Deprecated
		public static Hashtable test(PnsKey pnsKey,String mode, UnsPush cnsPush) throws WMSException
		{
			// Passes a null oscode, so the oscode key is left out.
			return test(pnsKey,null,mode,cnsPush);
		}
		public static Hashtable test(PnsKey pnsKey, String oscode,String mode, UnsPush cnsPush) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			if(mode!=null&&!mode.isEmpty())
				unsInfo.put("testMsgMode",mode);
			// unsPushList is always sent, empty when cnsPush is null.
			ArrayList<Hashtable> uplHash = new ArrayList<Hashtable>();
			if(cnsPush!=null)
				uplHash.add(cnsPush.getHash());
			if(oscode!=null)
				unsInfo.put("oscode",oscode);
			unsInfo.put("unsPushList",uplHash);
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			return (Hashtable)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"testcredentials","unsInfo",unsInfo);
		}
	}
		
		
	/**
	 * Sends fire-and-forget events, except resetBadgeCount, which posts a request and returns its
	 * answer.
	 */
	public static class Notification
	{		
		
		/**
		*  Sends application-specific notification.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param badgeCount               Count to be shown in app icon(Currently used only in iOS).
		*  @param cnsPush                   Unified Push Element for sending all notification specific parameters
		*  @param cnsConfig                Info regarding the notification config of the user (like notification channel-group details).
		*/
		public static void sendCustomNotification(String userUniqueID, PnsKey pnsKey, int badgeCount, UnsPush cnsPush, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			ArrayList<UnsPush> cnsPushList = null;
			if(cnsPush != null)
			{
				cnsPushList = new ArrayList<UnsPush>();
				cnsPushList.add(cnsPush);
			}
			// Single push with no increment: badgeincr is -1, so only the given badge is sent, and
			// a negative badgeCount sends neither field.
			sendCustomNotification(userUniqueID, pnsKey, badgeCount, -1,cnsPushList, cnsConfig, false, accFrom);
		}
		
		
		/**
		*  Sends upl list of application-specific notification.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param badgeCount               Count to be shown in app icon(Currently used only in iOS).
		*  @param cnsPushList               Unified Push list for sending all notification specific parameters, indexed by position
		*  @param cnsConfig                Info regarding the notification config of the user (like notification channel-group details).
		*/
		public static void sendCustomNotification(String userUniqueID, PnsKey pnsKey, int badgeCount, ArrayList<UnsPush> cnsPushList, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			sendCustomNotification(userUniqueID, pnsKey, badgeCount, -1,cnsPushList, cnsConfig, false, accFrom);
		}
		
		/**
		*  Sends application-specific notification, incrementing the badge count by one.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param cnsPush                   Unified Push Element for sending all notification specific parameters
		*  @param cnsConfig                Info regarding the notification config of the user (like notification channel-group details).
		*/
		
		public static void sendCustomNotification(String userUniqueID, PnsKey pnsKey, UnsPush cnsPush, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			ArrayList<UnsPush> cnsPushList = null;
			if(cnsPush != null)
			{
				cnsPushList = new ArrayList<UnsPush>();
				cnsPushList.add(cnsPush);
			}
			// No absolute badge (-1); the badge is raised by 1 for the single push, even when
			// cnsPush is null and no push list goes out.
			sendCustomNotification(userUniqueID, pnsKey, -1, 1,cnsPushList, cnsConfig, false, accFrom);
		}
		
		
		public static void sendCustomNotification(String userUniqueID, PnsKey pnsKey, ArrayList<UnsPush> cnsPushList, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			// The increment equals the list size, e.g. three pushes send badgeincr "3".
			// cnsPushList must not be null, since size() is called on it before anything else.
			sendCustomNotification(userUniqueID, pnsKey, -1, cnsPushList.size(),cnsPushList, cnsConfig, false, accFrom);
		}
		
		public static void resetCustomNotification(String userUniqueID, PnsKey pnsKey, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			// A reset sends badge 0, no increment and no push list, and adds a resettime stamp.
			sendCustomNotification(userUniqueID, pnsKey, 0, -1,null, cnsConfig, true, accFrom);
		}
		
		/**
		 * Shared by every custom-notification overload. badgeCount and badgeCountIncr are each
		 * sent only when zero or more, so -1 means "leave out". The event is dispatched with noAck
		 * and routed by the pns key, so nothing comes back to the caller.
		 */
		private static void sendCustomNotification(String userUniqueID, PnsKey pnsKey, int badgeCount,int badgeCountIncr, ArrayList<UnsPush> cnsPushList, Hashtable cnsConfig, boolean reset, String accFrom) throws WMSException {
			WmsEvent event	=	new WmsEvent();
			event.setOpr("cns.sendcustomnotification");
			event.putHeader("prd",ConfManager.getPrd());
			event.putHeader("clock",PnsUtil.Cassandra.getTimeStamp());
			event.putHeader("noAck","true");
			event.putData("userUniqueID",userUniqueID);
			event.putData("pnsKey",pnsKey.getPnsKey());
			// Negative values mean the field is not sent
			if(badgeCount >= 0)
				event.putData("badge", badgeCount+"");
			if(badgeCountIncr >= 0)
				event.putData("badgeincr", badgeCountIncr+"");
			// Concatenation turns a null accFrom into the text "null" rather than leaving the key
			// out.
			event.putData("accFrom",accFrom+"");
			if(cnsPushList != null)
			{
				ArrayList<Hashtable> uplHash = new ArrayList<Hashtable>();
				// Null entries are skipped, so the sent list can be shorter than cnsPushList or
				// empty. A null list leaves unsPushList out entirely.
				for(UnsPush unsPush:cnsPushList)
					if(unsPush != null)
						uplHash.add(unsPush.getHash());
				event.putData("unsPushList",uplHash);
			}
			if(cnsConfig != null)
				event.putData("cnsConfig", cnsConfig);
			// resettime uses local wall-clock milliseconds, while clock comes from
			// PnsUtil.Cassandra.
			if(reset == true)
				event.putData("resettime", System.currentTimeMillis()+"");

			event.setRKey(pnsKey.getPnsKey());
			PnsEventDispatcher.dispatch(event);
		}

		/**
		*  Sends an audio/video notification to the user specified by userUniqueID.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param badgeCount               Count to be shown in app icon, ignored if negative.
		*  @param cnsPushList              Unified Push list for sending all notification specific parameters.
		*  @param cnsConfig                Info regarding the notification config of the user.
		*/
		public static void sendAVNotification(String userUniqueID, PnsKey pnsKey, int badgeCount,ArrayList<UnsPush> cnsPushList, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			WmsEvent event	=	new WmsEvent();
			event.setOpr("av.sendcustomnotification");
			event.putHeader("prd",ConfManager.getPrd());
			event.putHeader("clock",PnsUtil.Cassandra.getTimeStamp());
			event.putHeader("noAck","true");
			event.putData("userUniqueID",userUniqueID);
			event.putData("pnsKey",pnsKey.getPnsKey());
			// A negative badgeCount leaves the badge field out.
			if(badgeCount >= 0)
				event.putData("badge", badgeCount+"");
			event.putData("accFrom",accFrom+"");
			if(cnsPushList != null)
			{
				ArrayList<Hashtable> uplHash = new ArrayList<Hashtable>();
				for(UnsPush unsPush:cnsPushList)
					if(unsPush != null)
						uplHash.add(unsPush.getHash());
				event.putData("unsPushList",uplHash);
			}
			if(cnsConfig != null)
				event.putData("cnsConfig", cnsConfig);

			event.setRKey(pnsKey.getPnsKey());
			PnsEventDispatcher.dispatch(event);
		}
		
		/**
		 * zuid variant: sends no pnsKey or userUniqueID and routes by zuid. There is no badge
		 * increment here.
		 */
		public static void sendAVNotification(String user, int badgeCount, ArrayList<UnsPush> cnsPushList, Hashtable cnsConfig, String accFrom) throws WMSException
		{
			String zuid = user.split(":")[0];
			WmsEvent event	=	new WmsEvent();
			event.setOpr("av.sendcustomnotification");
			event.putHeader("prd",ConfManager.getPrd());
			event.putHeader("clock",PnsUtil.Cassandra.getTimeStamp());
			event.putHeader("noAck","true");
			event.putData("zuid",zuid);
			if(badgeCount >= 0)
				event.putData("badge", badgeCount+"");
			event.putData("accFrom",accFrom+"");
			if(cnsPushList != null)
			{
				ArrayList<Hashtable> uplHash = new ArrayList<Hashtable>();
				for(UnsPush unsPush:cnsPushList)
					if(unsPush != null)
						uplHash.add(unsPush.getHash());
				event.putData("unsPushList",uplHash);
			}
			if(cnsConfig != null)
				event.putData("cnsConfig", cnsConfig);
			event.setRKey(zuid);
			PnsEventDispatcher.dispatch(event);
		}
		
		/**
		*  Resets the badge count for the given notification channel and notification group.
		*
		*  @param userUniqueID             Unique identifier provided by service for its user.
		*  @param pnsKey                   Pnskey of the app, provided by PNS.
		*  @param nfchannel                Notification channel
		*  @param nfGroupId                Notification group id within given channel
		*  @param resetbadgecount          Number to reset badge count
		*
		*  @return                         String indicating whether operation succeeded.
		*/
		public static String resetBadgeCount(String userUniqueID,PnsKey pnsKey,String nfchannel, String nfGroupId,int resetbadgecount, String accFrom) throws WMSException
		{
			Hashtable unsInfo = new Hashtable();
			unsInfo.put("userUniqueID",userUniqueID);
			unsInfo.put("pnsKey",pnsKey.getPnsKey());
			// A null or empty channel or group id throws before any request is built or sent.
			if(nfchannel == null || nfchannel.isEmpty())
				throw new WMSException("nfchannel is null/empty");
			if(nfGroupId == null || nfGroupId.isEmpty())
				throw new WMSException("nfGroupId is null/empty");
			unsInfo.put("nfchannel",nfchannel);
			unsInfo.put("nfGroupId",nfGroupId);
			unsInfo.put("badgecount", resetbadgecount+"");
			unsInfo.put("accFrom",accFrom+"");
			unsInfo.put("clock", PnsUtil.Cassandra.getTimeStamp());
			unsInfo.put("resettime", System.currentTimeMillis()+"");
			// Routed by the pns key, not the user id.
			return (String)PnsEventDispatcher.postRequest(pnsKey.getPnsKey(),"resetbadge","unsInfo",unsInfo);
		}
		
	}
	
	
	/**
	*  Refreshes the PNS cluster information.
	*/
	
	public static void initialize()
	{
	    // Errors are printed and swallowed, so a failed refresh does not stop the caller.
	    try{
	    		DistributionManager.refreshPnsCluster();
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	}
}
