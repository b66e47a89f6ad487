/*
 * Tests the stored form of pending events: PnsEventRecordBinding writes a PnsEventRecord to a WDB
 * stream and reads it back, and PnsEventDB keeps events by their "reqid" header until
 * PnsDBIterator hands them to retry.
 */
package com.zoho.pns.api.pdb;

import static org.junit.Assert.*;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.wdb.engine.WDBDataInputStream;
import com.adventnet.wms.servercommon.wdb.engine.WDBDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PnsEventStoreTest
{
	private static WmsEvent event(String reqid)
	{
		WmsEvent event = new WmsEvent();
		event.setOpr("cns.sendcustomnotification");
		event.setRKey("pnsdemo_mail_app");
		event.putHeader("reqid", reqid);
		event.putData("userUniqueID", "store-user");
		return event;
	}

	/**
	 * The record is written into a byte array and read back from the same bytes, so status,
	 * creation time and the event's opr, headers and data must all survive.
	 */
	@Test
	public void bindingWritesAndReadsRecord() throws Exception
	{
		PnsEventRecord record = new PnsEventRecord();
		record.setEvent(event("bind-1"));
		record.setStatus("init");
		record.setCreationTime(1234L);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PnsEventRecordBinding binding = new PnsEventRecordBinding();
		binding.objectToDBEntry(record, new WDBDataOutputStream(bytes));
		PnsEventRecord read = (PnsEventRecord)binding.dbEntryToObject(new WDBDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("init", read.getStatus());
		assertEquals(1234L, read.getCreationTime());
		assertEquals("bind-1", read.getEvent().getHeader("reqid"));
		assertEquals("cns.sendcustomnotification", read.getEvent().getOpr());
		assertEquals("store-user", read.getEvent().getData().get("userUniqueID"));
	}

	@Test
	public void storedEventIsHandedToRetryByIterator()
	{
		PnsEventDB db = new PnsEventDB();
		WmsEvent event = event("db-1");
		// put wraps the event in a record with status "init", found again by its "reqid".
		db.put(event);
		assertEquals("init", db.get("db-1").getStatus());
		// One pass of the iterator retries the stored event, raising the same event object's
		// "apiretry" to "1".
		new PnsDBIterator().iterate();
		assertEquals("1", event.getHeader("apiretry"));
		db.remove("db-1");
		assertNull(db.get("db-1"));
	}
}
