/*
 * Tests how dispatch keeps an event that expects an acknowledgement in
 * PnsEventTimeOutListener.TRACKER under its "reqid" header, and how retry, acknowledgement, error
 * and expiry act on that entry. The attempt count is read back from the event's "apiretry" header,
 * so the tests hold on to the dispatched event itself.
 */
package com.zoho.pns.api;

import static org.junit.Assert.*;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.WmsEventError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Tracking, acknowledgement and retry of events that expect an ack. */
public class PnsEventDispatcherTest
{
	/**
	 * dispatch gives the event its "reqid" header, which the tests use as the tracking key.
	 */
	private static WmsEvent dispatched()
	{
		WmsEvent event = new WmsEvent();
		event.setOpr("cns.sendcustomnotification");
		event.putData("userUniqueID", "tracked-user");
		event.putData("pnsKey", "pnsdemo_mail_tracked");
		event.setRKey("pnsdemo_mail_tracked");
		PnsEventDispatcher.dispatch(event);
		return event;
	}

	private static boolean tracked(String reqid)
	{
		// contains finding a fresh TouchEvent relies on entries comparing by reqid alone.
		return PnsEventTimeOutListener.TRACKER.contains(new PnsEventTimeOutListener.TouchEvent(reqid));
	}

	@Test
	public void acknowledgedOrFailedEventIsNoLongerTrackedOrRetried()
	{
		// The first round ends with an acknowledgement and the second with an error; both must
		// stop tracking.
		for(int i = 0; i < 2; i++)
		{
			WmsEvent event = dispatched();
			String reqid = event.getHeader("reqid");
			assertTrue(tracked(reqid));
			PnsEventDispatcher.retry(reqid);
			assertEquals("1", event.getHeader("apiretry"));
			assertTrue(i == 0 ? PnsEventDispatcher.handleAcknowledge(reqid) : PnsEventDispatcher.handleError(reqid, new WmsEventError()));
			assertFalse(tracked(reqid));
			// Once the event is untracked, retry changes nothing, so "apiretry" stays "1".
			PnsEventDispatcher.retry(reqid);
			assertEquals("1", event.getHeader("apiretry"));
		}
	}

	@Test
	public void retryCountsAttemptsAndDropsPastMaxRetry()
	{
		WmsEvent event = dispatched();
		String reqid = event.getHeader("reqid");
		int max = ConfManager.getMaxRetry();
		// Each retry raises "apiretry" by one up to max + 1, and the next is dropped: with a max
		// of 3 the header runs "1" to "4" and then stays "4".
		for(int i = 1; i <= max + 1; i++)
		{
			PnsEventDispatcher.retry(reqid);
			assertEquals("" + i, event.getHeader("apiretry"));
		}
		PnsEventDispatcher.retry(reqid);
		assertEquals("" + (max + 1), event.getHeader("apiretry"));
	}

	@Test
	public void expiredEntryIsHandedToRetry()
	{
		WmsEvent event = dispatched();
		PnsEventTimeOutListener.TouchEvent entry = new PnsEventTimeOutListener.TouchEvent(event.getHeader("reqid"));
		assertFalse(PnsEventTimeOutListener.TRACKER.isExpired(entry));
		// Moving touchtime back by the timeout plus one unit makes isExpired true.
		entry.touchtime -= ConfManager.getEventTimeOut() + 1;
		assertTrue(PnsEventTimeOutListener.TRACKER.isExpired(entry));
		// handleExpired hands the expired entry to retry, which raises "apiretry" to "1".
		PnsEventTimeOutListener.TRACKER.handleExpired(new ArrayList(List.of(entry)));
		assertEquals("1", event.getHeader("apiretry"));
	}
}
