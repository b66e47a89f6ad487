/*
 * NoDeviceCallback is the example implementation; it prints the Hashtable, whose entries include
 * the user.
 */
package com.zoho.pns.api;

import java.util.Hashtable;

/**
 * Implemented by the caller and named in "callback.impl"; told when a notification finds no
 * device for its user.
 */
public interface PnsCallbackListener
{
	public void handleNoDevice(Hashtable data);
}
