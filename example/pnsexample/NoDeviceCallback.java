/*
 * Prints the table of each notification that reached no device of its user; ServerApiTest waits
 * for this printed prefix and for the table's user entry.
 */
package pnsexample;

import com.zoho.pns.api.PnsCallbackListener;

import java.util.Hashtable;

/**
 * The caller's callback, named by "callback.impl" in conf/pnsapi.properties.
 */
public class NoDeviceCallback implements PnsCallbackListener
{
	public void handleNoDevice(Hashtable data)
	{
		System.out.println("callback: no device for the notification: " + data);
	}
}
