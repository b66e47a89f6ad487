package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.WmsEvent;

/**
 * Store of pending events keyed by each event's "reqid" header.
 */
public abstract interface PnsDB {

	public abstract void put(WmsEvent event);
	
	public abstract PnsEventRecord get(String uid);
	
	public abstract void remove(WmsEvent event);
	
	public abstract void remove(String uid);
}
