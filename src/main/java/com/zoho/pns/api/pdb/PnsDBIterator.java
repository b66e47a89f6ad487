/*
 * Walks the records of the pnsevent WDB store and hands each stored event back to
 * PnsEventDispatcher.retry, logging a fatal line with record counts when the walk fails.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.servercommon.wdb.engine.WDBIterator;
import com.zoho.pns.api.PnsEventDispatcher;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PnsDBIterator extends WDBIterator{

	private static final Logger LOGGER=LogManager.getLogger(PnsDBIterator.class.getName());

	public PnsDBIterator()
	{
		super("pnsevent");		
	}
	
	@Override
	public void handleRecord(String key, Object value)
	{
		LOGGER.debug("GS --> handle record  -----" + key+" value ---"+value);		
		// Stored values are expected to be PnsEventRecord; any other type throws
		// ClassCastException here.
		PnsEventDispatcher.retry(((PnsEventRecord)value).getEvent());
	}
	
	@Override
	public void handleFailure(long totalrecords, long iteratedrecords)
	{
		LOGGER.fatal("GS --> Failure -----total->" + totalrecords + " iterated--->" + iteratedrecords);
	}

}
