/*
 * Keeps events in an in-process HashMap under the same contract as the WDB-backed store, keyed by
 * the reqid header; entries exist only for the life of this object.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.WmsEvent;

import java.util.HashMap;

public class PnsEventLocalDB implements PnsDB{

	private HashMap<String, PnsEventRecord> ldb;

	public PnsEventLocalDB()
	{
		ldb = new HashMap<String, PnsEventRecord>();
	}

	@Override
	public void put(WmsEvent event) {

		try
		{ 
			String reqid = event.getHeader("reqid");
			PnsEventRecord record = new PnsEventRecord();
			record.setEvent(event);
			record.setStatus("init");
			record.setCreationTime(System.currentTimeMillis());		
			// A second event with the same reqid replaces the earlier record.
			ldb.put(reqid, record );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public PnsEventRecord get(String uid) {
		
		try
		{
			// Returns null when the key is absent, the same as the error path.
			return ldb.get(uid);
		}catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public void remove(WmsEvent event)
	{
		try
		{
			String reqid = event.getHeader("reqid");
			ldb.remove(reqid);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}

	@Override
	public void remove(String uid) 
	{
		try
		{
			ldb.remove(uid);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
