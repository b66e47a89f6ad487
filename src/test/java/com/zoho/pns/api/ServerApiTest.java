/*
 * Integration tests of each PnsApi call against PnsServerStandIn, started once on port 6060, the
 * routing and admin address in the conf. Results are checked both in each call's answer and in
 * what PnsServerStandIn recorded: devices by key and user, credentials, badges and pushes.
 * Notifications go out on other threads, so tests poll for the recorded push or badge. Each test
 * uses its own PnsKey app and user names so that one test's records cannot satisfy another's
 * checks. The cluster is shared; one test replaces it and then restores it.
 */
package com.zoho.pns.api;

import static org.junit.Assert.*;

import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.common.exception.WMSException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.PnsServerStandIn;

/** Each PnsApi call against the server stand-in on the conf's port. */
public class ServerApiTest
{
	/**
	 * initialize is called again on each pass because the server may still be starting; the loop
	 * stops once the cluster version is no longer "-1", or after ten seconds at most.
	 */
	@BeforeClass
	public static void startStandIn() throws Exception
	{
		PnsServerStandIn.start(6060);
		for(int i = 0; i < 100 && DistributionManager.getClusterVersion().equals("-1"); i++)
		{
			PnsApi.initialize();
			Thread.sleep(100);
		}
	}

	/**
	 * Each device gets a new installation ID, and the token becomes the "nfid" that
	 * PnsServerStandIn records.
	 */
	private static Android device(String token, boolean test) throws Exception
	{
		IAMClientOAuth auth = new IAMClientOAuth("1001", "token");
		auth.setServiceName("Mail");
		auth.setScope("pns");
		Android device = new Android(auth);
		device.setPackageName("com.example");
		device.setRegistrationKey(token);
		device.setChannel("inbox");
		device.setInstallationID(PnsApi.Devices.getInstallationID());
		device.setIsTestDevice(test);
		return device;
	}

	private static ArrayList<UnsPush> list(String... msgs)
	{
		ArrayList<UnsPush> list = new ArrayList<UnsPush>();
		for(String msg : msgs)
		{
			list.add(new UnsPush(msg));
		}
		return list;
	}

	/** Waits for the stand-in to record a push of msg to user and gives it. */
	private static Hashtable awaitPush(String user, String msg) throws Exception
	{
		// Polls 100 times at 50 ms, five seconds, before failing; a push matches on both its user
		// and msg entries, so a reused message could match an earlier push.
		for(int i = 0; i < 100; i++)
		{
			for(Hashtable push : PnsServerStandIn.pushes())
			{
				if(user.equals(push.get("user")) && msg.equals(push.get("msg")))
				{
					return push;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no push of " + msg + " to " + user);
	}

	@Test
	public void initializeLoadsClusterThatRoutesKeys() throws Exception
	{
		assertNotEquals("-1", DistributionManager.getClusterVersion());
		// With one server in the cluster, every key routes to localhost:6060.
		assertEquals("localhost:6060", DistributionManager.getServer(new PnsKey("mail", "route").getPnsKey()));
		WmsEvent event = new WmsEvent();
		// The routing key is a comma-separated list; splitEvent groups the keys by server, here
		// both into one event.
		event.setRKey("a,b");
		assertEquals("a,b", ((WmsEvent)DistributionManager.splitEvent(event).get("localhost:6060")).getRKey());
		// A cluster with no server to give: the keys are left out instead of failing the split.
		DistributionManager.updatePnsCluster(new Hashtable(Map.of("cur", new Hashtable(Map.of("version", "0", "servers", List.of())))));
		try
		{
			assertTrue(DistributionManager.splitEvent(event).isEmpty());
		}
		finally
		{
			// updatePnsCluster set version "0", so initialize is repeated until the loaded cluster
			// replaces it, which leaves routing working for the other tests.
			for(int i = 0; i < 100 && DistributionManager.getClusterVersion().equals("0"); i++)
			{
				PnsApi.initialize();
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void registersAndUnregistersDevicesInBothForms() throws Exception
	{
		PnsKey key = new PnsKey("mail", "devices");
		Android device = device("reg-1", false);
		assertEquals("success", PnsApi.Devices.register("carol", key, device));
		assertEquals(1, PnsServerStandIn.devicesOfUser(key.getPnsKey(), "carol").size());
		assertEquals("success", PnsApi.Devices.unregister("carol", key, device));
		assertTrue(PnsServerStandIn.devicesOfUser(key.getPnsKey(), "carol").isEmpty());

		// In the "zuid:session" form no PnsKey is given; the device is stored under "prd:pnsdemo"
		// and the part before the colon, 2002.
		assertEquals("success", PnsApi.Devices.register("2002:session", device));
		assertEquals("reg-1", PnsServerStandIn.devicesOfUser("prd:pnsdemo", "2002").get(0).get("nfid"));
		assertEquals("success", PnsApi.Devices.unregister("2002:session", device));
		assertTrue(PnsServerStandIn.devicesOfUser("prd:pnsdemo", "2002").isEmpty());
	}

	@Test
	public void testDevicesAreListedUntilDeleted() throws Exception
	{
		PnsKey key = new PnsKey("mail", "testdevices");
		PnsApi.Devices.register("dave", key, device("reg-2", true));
		PnsApi.Devices.register("dave", key, device("reg-3", false));
		// Only the device registered as a test device is listed, under its user.
		List devices = (List)PnsApi.Devices.getAllTestDevicesForApp(key).get("dave");
		assertEquals(1, devices.size());
		assertEquals("reg-2", ((Hashtable)devices.get(0)).get("nfid"));
		assertEquals("success", PnsApi.Devices.deleteTestDevice("dave", key));
		assertFalse(PnsApi.Devices.getAllTestDevicesForApp(key).containsKey("dave"));
		// Deleting the test device leaves it registered; only its test listing goes.
		assertEquals(1, PnsServerStandIn.devicesOfUser(key.getPnsKey(), "dave").size());
	}

	@Test
	public void credentialLifecycle() throws Exception
	{
		PnsKey key = new PnsKey("mail", "credentials");
		// Each credential call answers with JSON text; the environment moves from sandbox to
		// production and back, and status follows changeCredentialStatus.
		assertTrue(PnsApi.Credentials.upload(key, new AndroidApiKey("api-key", "note")).contains("\"environment\":\"sandbox\""));
		assertEquals("AND", PnsServerStandIn.credentialOf(key.getPnsKey()).get("oscode"));
		assertTrue(PnsApi.Credentials.moveToProduction(key, null).contains("\"environment\":\"production\""));
		assertTrue(PnsApi.Credentials.revert(key, null).contains("\"environment\":\"sandbox\""));
		assertTrue(PnsApi.Credentials.changeCredentialStatus(key, null, false).contains("\"status\":\"false\""));
		assertEquals("false", PnsServerStandIn.credentialOf(key.getPnsKey()).get("status"));
		// togglestatus, sent straight through dispatchusingWMSAdmin with its own params, sets
		// status back to "true".
		Hashtable params = new Hashtable(Map.of("pnsKey", key.getPnsKey(), "status", "true"));
		assertTrue(PnsEventDispatcher.dispatchusingWMSAdmin(key, null, params, "togglestatus", null).contains("\"status\":\"true\""));
		PnsApi.Credentials.remove(key, null);
		assertNull(PnsServerStandIn.credentialOf(key.getPnsKey()));
	}

	@Test
	public void iosCredentialsAreUploadedAndTested() throws Exception
	{
		PnsKey key = new PnsKey("mail", "ioscredentials");
		// Before any upload, test answers with an "error" entry instead of tokens.
		assertTrue(PnsApi.Credentials.test(key, "IOS", null, new UnsPush("hi")).containsKey("error"));
		PnsApi.Credentials.upload(key, new IOSP12(ByteBuffer.wrap(new byte[]{1, 2, 3}), "secret", "note"));
		assertEquals("520eba57017f5d2cbf967dd4ba953018", PnsServerStandIn.credentialOf(key.getPnsKey()).get("md5hash"));
		IOS ios = new IOS(null);
		ios.setBundleIdentifier("com.example");
		ios.setDeviceToken("ios-token");
		ios.setChannel("inbox");
		ios.setInstallationID(PnsApi.Devices.getInstallationID());
		ios.setAPNSMode("sandbox");
		ios.setIsTestDevice(true);
		PnsApi.Devices.register("erin", key, ios);
		PnsApi.Devices.register("erin", key, device("and-token", true));
		// test lists, per user, only the tokens of test devices of the given os, so the Android
		// "and-token" is left out; the push then reaches those devices.
		assertEquals(List.of("ios-token"), PnsApi.Credentials.test(key, "IOS", null, new UnsPush("test push")).get("erin"));
		awaitPush("erin", "test push");
	}

	@Test
	public void customNotificationsSetAndRaiseBadge() throws Exception
	{
		PnsKey key = new PnsKey("mail", "notify");
		PnsApi.Devices.register("frank", key, device("reg-4", false));
		// A given count sets the badge; without one, each push raises it by one: 5, then 6 and 7
		// for the list, then 8, then set to 3.
		PnsApi.Notification.sendCustomNotification("frank", key, 5, new UnsPush("one"), null, "t");
		assertEquals(5, awaitPush("frank", "one").get("badge"));
		PnsApi.Notification.sendCustomNotification("frank", key, list("two", "three"), null, "t");
		assertEquals(7, awaitPush("frank", "three").get("badge"));
		PnsApi.Notification.sendCustomNotification("frank", key, new UnsPush("four"), null, "t");
		assertEquals(8, awaitPush("frank", "four").get("badge"));
		PnsApi.Notification.sendCustomNotification("frank", key, 3, list("five"), null, "t");
		assertEquals(3, awaitPush("frank", "five").get("badge"));
		// Polls up to five seconds for the badge to reach 0 before asserting it.
		PnsApi.Notification.resetCustomNotification("frank", key, null, "t");
		for(int i = 0; i < 100 && PnsServerStandIn.badgeOf(key.getPnsKey(), "frank") != 0; i++)
		{
			Thread.sleep(50);
		}
		assertEquals(0, (int)PnsServerStandIn.badgeOf(key.getPnsKey(), "frank"));
	}

	@Test
	public void avNotificationsInBothForms() throws Exception
	{
		PnsKey key = new PnsKey("mail", "av");
		PnsApi.Devices.register("gina", key, device("reg-5", false));
		PnsApi.Notification.sendAVNotification("gina", key, 4, list("call"), null, "t");
		assertEquals(4, awaitPush("gina", "call").get("badge"));
		PnsApi.Devices.register("3003:s", device("reg-6", false));
		// In the zuid form with a count of -1, only the push reaching device reg-6 under user 3003
		// is checked.
		PnsApi.Notification.sendAVNotification("3003:s", -1, list("zuid call"), null, "t");
		assertEquals("reg-6", awaitPush("3003", "zuid call").get("nfid"));
	}

	@Test
	public void resetBadgeCountStoresCountAndRefusesEmptyChannel() throws Exception
	{
		PnsKey key = new PnsKey("mail", "badge");
		// The count is already stored when the call returns, so no polling is needed here.
		assertEquals("success", PnsApi.Notification.resetBadgeCount("hana", key, "inbox", "unread", 9, "t"));
		assertEquals(9, (int)PnsServerStandIn.badgeOf(key.getPnsKey(), "hana"));
		try
		{
			PnsApi.Notification.resetBadgeCount("hana", key, "", "unread", 0, "t");
			fail();
		}
		catch(WMSException e)
		{
			assertEquals("nfchannel is null/empty", e.getMessage());
		}
	}

	@Test
	public void doPostAnswersFromServer() throws Exception
	{
		PnsKey key = new PnsKey("mail", "dopost");
		PnsApi.Devices.register("ivan", key, device("reg-7", true));
		Hashtable info = new Hashtable();
		info.put("pnsKey", key.getPnsKey());
		// doPost with the operation name "getalltestdevicesforapp" gives the parsed answer, a
		// Hashtable keyed by user.
		Hashtable answer = (Hashtable)PnsEventDispatcher.doPost(key.getPnsKey(), "getalltestdevicesforapp", "unsInfo", info);
		assertTrue(answer.containsKey("ivan"));
	}

	@Test
	public void noDeviceAnswerReachesConfiguredCallback() throws Exception
	{
		// System.out is swapped to capture what NoDeviceCallback prints; the finally puts it back
		// even when the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			PnsApi.Notification.sendCustomNotification("nobody", new PnsKey("mail", "callback"), new UnsPush("anyone?"), null, "t");
			// Waits up to five seconds for the callback line; the check below still fails if it
			// never comes.
			for(int i = 0; i < 100 && !printed.toString().contains("callback: no device"); i++)
			{
				Thread.sleep(50);
			}
		}
		finally
		{
			System.setOut(out);
		}
		// Hashtable's toString prints its entries as key=value, hence "user=nobody".
		assertTrue(printed.toString().contains("user=nobody"));
	}
}
