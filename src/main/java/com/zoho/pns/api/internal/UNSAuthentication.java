/*
 * Builds the device's authentication table: the common zuid, token and authtype entries first,
 * then whatever the subclass's getSpecificInfo adds.
 */
package com.zoho.pns.api.internal;

import java.util.Hashtable;

/**
 * Authentication that a device is registered with; subclasses add their own entries through
 * getSpecificInfo.
 */
public abstract class UNSAuthentication
{
	protected String zuid;
	protected String token;
	protected int authType;

	protected UNSAuthentication(String zuid, String token, int authType)
	{
		this.zuid = zuid;
		this.token = token;
		this.authType = authType;
	}

	public Hashtable getInfo()
	{
		Hashtable info = new Hashtable();
		// zuid and token must not be null here, since Hashtable refuses null values.
		info.put("zuid", zuid);
		info.put("token", token);
		// authType travels as text, so 11 becomes "11", as LocalApiTest expects for
		// IAMClientOAuth.
		info.put("authtype", "" + authType);
		// Added last, so a subclass entry with the same key replaces the common one; a null table
		// adds nothing.
		Hashtable specific = getSpecificInfo();
		if( specific != null )
		{
			info.putAll(specific);
		}
		return info;
	}

	public abstract Hashtable getSpecificInfo();
}
