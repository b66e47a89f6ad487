/*
 * Persists events in the pnsevent WDB store, keyed by each event's reqid header. New records start
 * with status init and the current time; write and delete errors are printed and swallowed, and
 * get returns null on any error.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.wdb.engine.WDBManager;

public class PnsEventDB implements PnsDB{

	@Override
	public void put(WmsEvent event) {

		try
		{ 
			String reqid = event.getHeader("reqid");
			PnsEventRecord record = new PnsEventRecord();
			record.setEvent(event);
			record.setStatus("init");
			record.setCreationTime(System.currentTimeMillis());		
			WDBManager.put("pnsevent",reqid,record);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public PnsEventRecord get(String uid) {
		
		try
		{
			return (PnsEventRecord)WDBManager.get("pnsevent",uid);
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
			// Reads the same reqid header that put used, so both reach the same entry.
			WDBManager.delete("pnsevent",reqid);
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
			WDBManager.delete("pnsevent",uid);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
