/*
 * Unit tests of the library parts that work without a server: key building, push trimming, device
 * and credential tables, installation IDs, the shipped conf, request IDs and reading the signed-in
 * user. Each test builds its own objects. Only commonIamUtilReadsSignedInUser changes shared
 * state: the current thread's user and the service name held by IAMProxy.
 */
package com.zoho.pns.api;

import static org.junit.Assert.*;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.wms.common.exception.WMSException;
import com.zoho.pns.api.util.CommonIamUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

/** The library calls that need no server. */
public class LocalApiTest
{
	/**
	 * Shared OAuth sign-in for the device tests; its service name shows up as "iamservicename" in
	 * the device's "_auth" table.
	 */
	private static IAMClientOAuth auth()
	{
		IAMClientOAuth auth = new IAMClientOAuth("1001", "token");
		auth.setServiceName("Mail");
		auth.setScope("pns");
		return auth;
	}

	@Test
	public void pnsKeyJoinsServiceScopeAppAndSegment() throws Exception
	{
		// The conf's prd "pnsdemo" comes first, then the scope and app joined by "_"; a segment is
		// appended after "#$".
		assertEquals("pnsdemo_mail_app", new PnsKey("mail", "app").getPnsKey());
		assertEquals("pnsdemo_mail_app#$eu", new PnsKey("mail", "app", "eu").getPnsKey());
		try
		{
			// The missing scope is reported by getPnsKey, not by the constructor.
			new PnsKey(null, "app").getPnsKey();
			fail();
		}
		catch(WMSException e)
		{
			assertEquals("scope not specified", e.getMessage());
		}
	}

	@Test
	public void unsPushTrimsLongMessagesAndRefusesOversizedInfo()
	{
		UnsPush push = new UnsPush("x".repeat(400));
		String msg = (String)push.getHash().get("msg");
		// 400 characters are cut so that the message, ellipsis included, stays within 155.
		assertTrue(msg.endsWith("...") && msg.length() <= 155);
		// 120 characters, 170 UTF-8 bytes: cut to at most 152 bytes, not to the ellipsis alone.
		msg = (String)new UnsPush("\u00e9".repeat(50) + "x".repeat(70)).getHash().get("msg");
		assertTrue(msg.startsWith("\u00e9".repeat(50) + "x") && msg.getBytes(StandardCharsets.UTF_8).length <= 155);
		// Additional info of 3100 characters is refused with -28 and leaves addInfoCommon unset,
		// while a small table is accepted with 1.
		assertEquals(-28, push.setAdditionalInfo("y".repeat(3100)));
		assertNull(push.getHash().get("addInfoCommon"));
		Hashtable info = new Hashtable();
		info.put("mailId", "42");
		assertEquals(1, push.setAdditionalInfo(info));
		assertEquals(info, push.getAdditionalInfo());
		// IOS and Android are inner classes of UnsPush, so their settings land in this same push's
		// table under the "IOS." and "AND." prefixes; Android's additional info is stored as JSON
		// text.
		push.new IOS().setAlertTitle("New mail");
		assertEquals(1, push.new Android().setAdditionalInfo(info));
		assertEquals("New mail", push.getHash().get("IOS.alertTitle"));
		assertEquals("{\"mailId\":\"42\"}", push.getHash().get("AND.addInfo"));
	}

	@Test
	public void deviceInfoCarriesPlatformAndAuthEntries() throws Exception
	{
		Android android = new Android(auth());
		android.setPackageName("com.example");
		android.setRegistrationKey("reg");
		android.setChannel("inbox");
		android.setInstallationID(PnsApi.Devices.getInstallationID());
		android.setProvider("fcm");
		// Platform settings sit at the top of the table, and the authentication entries sit in a
		// nested table under "_auth".
		Hashtable info = android.getInfo();
		assertEquals("fcm", info.get("serviceprovider"));
		Hashtable authInfo = (Hashtable)info.get("_auth");
		assertEquals("1001", authInfo.get("zuid"));
		assertEquals("Mail", authInfo.get("iamservicename"));
		assertEquals("11", authInfo.get("authtype"));

		IOS ios = new IOS(auth());
		ios.setBundleIdentifier("com.example");
		ios.setDeviceToken("token");
		ios.setChannel("inbox");
		ios.setInstallationID(PnsApi.Devices.getInstallationID());
		ios.setAPNSMode("sandbox");
		assertEquals("sandbox", ios.getInfo().get("apnsmode"));
		assertEquals("IOS", ios.getInfo().get("oscode"));
	}

	@Test
	public void installationIdIsAcceptedAndBuildsPnid() throws Exception
	{
		String id = PnsApi.Devices.getInstallationID();
		// A null authentication is accepted when the device is built.
		Android device = new Android(null);
		try
		{
			device.setInstallationID("not-an-id");
			fail();
		}
		catch(WMSException e)
		{
			assertEquals("Invalid Key", e.getMessage());
		}
		device.setInstallationID(id);
		device.setPnid(id, null, new PnsKey("mail", "app"));
		device.setPackageName("app");
		device.setRegistrationKey("reg");
		device.setChannel("inbox");
		// The pnid is three "/"-separated parts: a 36-character ID, "0" and the pnsKey.
		String[] pnid = ((String)device.getInfo().get("pnid")).split("/");
		assertEquals(36, pnid[0].length());
		assertEquals("0", pnid[1]);
		assertEquals("pnsdemo_mail_app", pnid[2]);
	}

	@Test
	public void credentialsHashAndValidate() throws Exception
	{
		Hashtable android = new AndroidApiKey("api-key", "note").getHash();
		assertEquals("api-key", android.get("apiKey"));
		assertEquals("AND", android.get("oscode"));
		ByteBuffer p12 = ByteBuffer.wrap("p12-certificate-bytes".getBytes(StandardCharsets.UTF_8));
		IOSP12 ios = new IOSP12(p12, "secret", "note");
		ios.validate();
		// Both expected strings follow only from the bytes wrapped above; changing those bytes
		// changes them.
		assertEquals("93346afbede7f99a8254aef6f86ecd37", ios.getHash().get("md5hash"));
		assertEquals("cDEyLWNlcnRpZmljYXRlLWJ5dGVz", ios.getHash().get("certificate"));
		assertRefused(new AndroidApiKey(null, "note"));
		// A one-byte certificate is present, so the null password is what makes validate refuse
		// it.
		assertRefused(new IOSP12(ByteBuffer.wrap(new byte[]{1}), null, "note"));
	}

	/**
	 * Any WMSException counts; its message is not checked.
	 */
	private static void assertRefused(com.zoho.pns.api.internal.PnCredentials credentials)
	{
		try
		{
			credentials.validate();
			fail();
		}
		catch(WMSException e)
		{
		}
	}

	@Test
	public void confManagerReadsShippedConf()
	{
		// These values come from the conf shipped with the tests and must match the port that
		// ServerApiTest starts on.
		assertEquals("pnsdemo", ConfManager.getPrd());
		assertEquals("localhost:6060", ConfManager.getRoutingServer());
		assertEquals("localhost:6060", ConfManager.getAdminServer());
		assertEquals("localhost", ConfManager.getLocalServer());
		assertEquals("pnsexample.NoDeviceCallback", ConfManager.getCallbackClassName());
	}

	@Test
	public void requestIdsDiffer() throws Exception
	{
		assertNotEquals(PnsRequestIDGenerator.getUniqueId(), PnsRequestIDGenerator.getUniqueId());
	}

	@Test
	public void commonIamUtilReadsSignedInUser() throws Exception
	{
		// IAMUtil keeps the user per thread, so the test sets and reads it on the same thread;
		// with no user set, getLoginZUID throws.
		IAMUtil.setCurrentUser(null);
		try
		{
			CommonIamUtil.getLoginZUID();
			fail();
		}
		catch(WMSException e)
		{
		}
		IAMUtil.setCurrentUser(new Ticket(42L, "ticket-1"));
		IAMProxy.getInstance().setCurrentServiceName("Mail");
		// The long ZUID 42 comes back as the text "42".
		assertEquals("42", CommonIamUtil.getLoginZUID());
		assertEquals("ticket-1", CommonIamUtil.getTicket());
		assertEquals("Mail", CommonIamUtil.getServiceName());
	}
}
