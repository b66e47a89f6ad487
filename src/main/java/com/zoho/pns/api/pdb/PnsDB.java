/*
 * Contract for storing, fetching and removing pending WmsEvent records by string key.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.WmsEvent;

public interface PnsDB {

	void put(WmsEvent event);
	
	PnsEventRecord get(String uid);
	
	void remove(WmsEvent event);
	
	void remove(String uid);
}
