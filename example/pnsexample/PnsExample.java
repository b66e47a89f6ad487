/*
 * Walks an application server through the library in order, against the servers named in the conf:
 * initialize, wait for the cluster, upload Android credentials, register a test device, send two
 * notifications, reset a badge and unregister. The cluster version can still read "-1" right after
 * initialize, so run polls it before any call that needs routing. Every result is printed; any
 * exception prints its stack trace and ends the process with status 1, and success ends it with 0.
 */
package pnsexample;

import com.zoho.pns.api.Android;
import com.zoho.pns.api.AndroidApiKey;
import com.zoho.pns.api.DistributionManager;
import com.zoho.pns.api.IAMClientOAuth;
import com.zoho.pns.api.PnsApi;
import com.zoho.pns.api.PnsKey;
import com.zoho.pns.api.UnsPush;

/**
 * What an application server does with the library, against the servers that the conf names.
 */
public class PnsExample
{
	public static void main(String[] args)
	{
		try
		{
			run();
			System.exit(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void run() throws Exception
	{
		PnsApi.initialize();
		// Polls at most 100 times 100 ms, about ten seconds, while the version is "-1"; past that
		// it goes on and prints "-1" rather than failing.
		for(int i = 0; i < 100 && DistributionManager.getClusterVersion().equals("-1"); i++)
		{
			Thread.sleep(100);
		}
		System.out.println("cluster version: " + DistributionManager.getClusterVersion());

		// Following the pattern LocalApiTest checks, this key reads
		// "pnsdemo_mail_com.example.mail": the conf's prd joined with the two arguments.
		PnsKey pnsKey = new PnsKey("mail", "com.example.mail");
		System.out.println("upload: " + PnsApi.Credentials.upload(pnsKey, new AndroidApiKey("example-api-key", "example key")));

		IAMClientOAuth auth = new IAMClientOAuth("1001", "example-oauth-token");
		auth.setServiceName("ExampleMail");
		auth.setScope("pns");
		Android device = new Android(auth);
		device.setPackageName("com.example.mail");
		device.setRegistrationKey("example-registration-token");
		device.setChannel("inbox");
		// The ID comes from the library because setInstallationID refuses text that is not such an
		// ID with "Invalid Key".
		device.setInstallationID(PnsApi.Devices.getInstallationID());
		// Marking it a test device is what makes getAllTestDevicesForApp below list it.
		device.setIsTestDevice(true);
		System.out.println("register: " + PnsApi.Devices.register("alice", pnsKey, device));
		System.out.println("test devices: " + PnsApi.Devices.getAllTestDevicesForApp(pnsKey));

		PnsApi.Notification.sendCustomNotification("alice", pnsKey, new UnsPush("You have new mail"), null, "example");
		// No device is registered for bob, so this notification ends in the handleNoDevice
		// callback that the conf names, NoDeviceCallback.
		PnsApi.Notification.sendCustomNotification("bob", pnsKey, new UnsPush("Is anyone there?"), null, "example");
		Thread.sleep(1000); // the notifications go out on the dispatcher's threads
		System.out.println("reset badge: " + PnsApi.Notification.resetBadgeCount("alice", pnsKey, "inbox", "unread", 0, "example"));
		System.out.println("unregister: " + PnsApi.Devices.unregister("alice", pnsKey, device));
	}
}
