/*
 * Holds one queued event with a status text and a creation time in milliseconds;
 * PnsEventRecordBinding writes and reads these three fields.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;

public class PnsEventRecord {

	private WmsEvent event;
	
	/**
	 * Defaults to empty text and zero until the stores set init and the current time.
	 */
	private String status="";
	
	private long creationTime=0;
	
	
	
	public void setEvent(WmsEvent event)
	{
		this.event=event;
	}
	
	public void setStatus(String status)
	{
		this.status=status;
	}
	
	public void setCreationTime(long time)
	{
		this.creationTime=time;
	}
		
	public WmsEvent getEvent()
	{
		return event;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public long getCreationTime()
	{
		return this.creationTime;
	}
	
	
	@Override
	public String toString()
	{
		return "WmsEvent : status=" + status + " event=" +HttpDataWraper.getString(event);
	}
}
