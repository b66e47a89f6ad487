/*
 * Holds the registration details of one push-notification device and turns them into a Hashtable
 * through getInfo. Callers fill the fields through the setters, where installation IDs are
 * decrypted and must parse as a UUID. Subclasses add platform fields through getSpecificInfo, and
 * because getInfo copies the shared fields first and then the subclass map, a subclass key
 * replaces a shared key of the same name.
 */
package com.zoho.pns.api.internal;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.util.WmsSecurityUtil;
import com.zoho.pns.api.PnsKey;
import com.zoho.pns.common.util.PnsSecurityUtil;
import com.zoho.pns.common.util.PnsUtil;

import java.util.Hashtable;
import java.util.UUID;

public abstract class Device{

	protected String oscode;
	protected String appid;
	protected String nfid;
	protected String nfchannel;
	/**
	 * Set when the object is built, not at registration; getInfo sends it as a decimal string.
	 */
	protected long time = System.currentTimeMillis();
	protected String insid;
	protected String sinfo;
	protected String dinfo;
	protected String duid;
	protected UNSAuthentication auth;
	protected String appGroup;
	protected boolean isTestDevice=false; 
	protected String pnid;
	protected String userinfo=null; 
	private String registertime;   
        
        private boolean disableBadge = false;


	protected Device(String oscode, UNSAuthentication auth)
	{ 	    
		  this.oscode = oscode;
		  this.auth = auth;
	}

	public void setChannel( String channel )
	{
		this.nfchannel = channel;
	}

	/**
	 * Tries PnsSecurityUtil first and falls back to WmsSecurityUtil on any exception; the
	 * decrypted text must be a UUID or a WMSException is thrown, though the field already holds
	 * the decrypted value by then.
	 */
	public void setInstallationID( String insid ) throws WMSException
	{		 
		try
		{	
			this.insid = PnsSecurityUtil.decrypt(insid);
		}
		catch (Exception e)
		{
			this.insid = WmsSecurityUtil.decrypt(insid);
		}
		 
		try
		{
			UUID.fromString(this.insid);
		}	
		catch (Exception e)
		{ 
			throw new WMSException("Invalid Key");
		}
	}

	public void setOSInfo( String osinfo )
	{
		this.sinfo=osinfo;
	}

	public void setDeviceInfo( String dinfo )
	{
		this.dinfo = dinfo;
	}

	public void setDeviceID( String duid )
	{
		this.duid = duid;
	}

	public void setAppGroup(String appGroup)
	{
		this.appGroup=appGroup;
	}

	public void setPnid( String pnid )
	{
		this.pnid=pnid;
	}

	/**
	 * Builds pnid as insid/version/key from a decrypted installation ID that must parse as a UUID;
	 * a null or empty version becomes "0", so version null gives "<uuid>/0/<key>". The insid field
	 * itself is left unchanged.
	 */
	public void setPnid( String insid, String version, PnsKey pnsKey ) throws WMSException
	{
		String ins = null;
		try
		{
			ins = PnsSecurityUtil.decrypt(insid);
		}
		catch (Exception e)
		{
			ins = WmsSecurityUtil.decrypt(insid);
		}      
		try
		{
			UUID.fromString(ins);
		}
		catch (Exception e)
		{ 
			throw new WMSException("Invalid insid");
		}

		String pk = pnsKey.getPnsKey();
		if( version == null || version.isEmpty()){ version = "0"; }
		this.pnid=ins+"/"+version+"/"+pk;
	}

	public void setIsTestDevice( boolean isTestDevice )
	{
		this.isTestDevice=isTestDevice;
	}

	public void setUserinfo( String userinfo )
	{
		this.userinfo=userinfo;
	}

	public void setRegisterTime()
	{
		this.registertime=PnsUtil.getDate();  
	}
        
        public void disableBadge(boolean disableBadge){
            this.disableBadge = disableBadge;
        }


	public Hashtable getInfo()
	{			
		Hashtable info = new Hashtable();

		// Hashtable rejects null values, so oscode, appid, nfid, nfchannel and insid must be set
		// before this call or put throws NullPointerException.
		info.put("oscode", oscode);		
		info.put("appid", appid);
		info.put("nfid", nfid );
		info.put("nfchannel", nfchannel);
		info.put("time", "" + time);                
		info.put("insid", insid);
		info.put("isTestDevice", "" + isTestDevice);
                info.put("disableBadge", "" + disableBadge);
		if( pnid != null)
		{
			info.put("pnid",pnid);
		}
		if( sinfo != null)
		{
			info.put("sinfo",sinfo);
		}
		if(dinfo != null )
		{
			info.put("dinfo",dinfo);
		}
		if( duid != null )
		{
			info.put("duid",duid);
		}
		if( appGroup != null )
		{ 
			info.put("appGroup",appGroup);
		}

		info.put("appid",appid);

		// Called twice, once for the check and once for the copy; entries copied here overwrite
		// same-named keys put above.
		if( getSpecificInfo() != null)
		{
			info.putAll( getSpecificInfo() );
		}

		if( userinfo != null && !userinfo.isEmpty() )
		{
			try
			{
				// Keeps the first 29 characters, so a 40-character value is cut to 29.
				info.put("userinfo", userinfo.substring(0,29));
			}
			catch(IndexOutOfBoundsException iob) // values shorter than 29 characters are stored whole
			{
				info.put("userinfo", userinfo);
			}
		}

		if( registertime != null && registertime != "" )
		{
			info.put("registertime",registertime);
		}

		if( auth != null )
		{ 
			info.put("_auth", auth.getInfo() );
		}

		return info;
	}

	protected void setAppID( String appid ) 
	{
		this.appid = appid;
	}

	protected void setNfID( String nfid )
	{
		this.nfid = nfid;
	}

	protected abstract Hashtable getSpecificInfo();


}
