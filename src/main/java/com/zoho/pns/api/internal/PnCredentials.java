/*
 * Holds one app's push credentials in one of two shapes, chosen once by the constructor used: an
 * API key alone, or a certificate with its password. Subclasses add the APNs mode and an MD5 hash
 * through the protected setters. validate checks that the chosen shape is complete, and getHash
 * turns the fields that are set into a Hashtable under fixed names.
 */
package com.zoho.pns.api.internal;

import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

/**
 * Push credentials of an app: an API key, or a certificate with its password.
 */
public abstract class PnCredentials
{
	private String oscode;
	private String apiKey;
	private String certificate;
	private String password;
	private String comments;
	private String mode;
	private String md5Hash;
	/**
	 * Fixed by the constructor: true makes validate demand certificate and password, false makes
	 * it demand apiKey; the fields of the other shape stay null.
	 */
	private final boolean isCertificate;

	protected PnCredentials(String oscode, String apiKey, String comments)
	{
		this.oscode = oscode;
		this.apiKey = apiKey;
		this.comments = comments;
		this.isCertificate = false;
	}

	protected PnCredentials(String oscode, String certificate, String password, String comments)
	{
		this.oscode = oscode;
		this.certificate = certificate;
		this.password = password;
		this.comments = comments;
		this.isCertificate = true;
	}

	protected void setMode(String mode)
	{
		this.mode = mode;
	}

	protected void setMd5Hash(String md5Hash)
	{
		this.md5Hash = md5Hash;
	}

	/**
	 * Only a null password is refused, while an empty oscode, apiKey or certificate is refused
	 * too; for example an IOSP12 with a null password fails with "password not specified".
	 */
	public void validate() throws WMSException
	{
		if(oscode == null || oscode.isEmpty())
		{
			throw new WMSException("oscode not specified");
		}
		if(isCertificate)
		{
			if(certificate == null || certificate.isEmpty())
			{
				throw new WMSException("certificate not specified");
			}
			if(password == null)
			{
				throw new WMSException("password not specified");
			}
		}
		else if(apiKey == null || apiKey.isEmpty())
		{
			throw new WMSException("apiKey not specified");
		}
	}

	/**
	 * A new table of the values that are set, so callers may change it.
	 */
	public Hashtable getHash()
	{
		Hashtable hash = new Hashtable();
		put(hash, "oscode", oscode);
		put(hash, "apiKey", apiKey);
		put(hash, "certificate", certificate);
		put(hash, "password", password);
		put(hash, "comments", comments);
		// The mode field goes out under "apnsmode", not "mode".
		put(hash, "apnsmode", mode);
		put(hash, "md5hash", md5Hash);
		return hash;
	}

	/**
	 * Hashtable throws NullPointerException on a null value, so unset fields are left out rather
	 * than stored.
	 */
	private static void put(Hashtable hash, String key, String value)
	{
		if(value != null)
		{
			hash.put(key, value);
		}
	}
}
