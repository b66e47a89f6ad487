/*
 * Reads details of the current IAM request context: the user's ZUID as text, the user's ticket and
 * the running service name.
 */
package com.zoho.pns.api.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.wms.common.exception.WMSException;

public class CommonIamUtil {

	public static String getLoginZUID() throws WMSException {
		try {
			// Any exception is printed and rethrown as a WMSException.
			return "" + IAMUtil.getCurrentUser().getZUID();
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new WMSException("Unable to getLoginZUID");
		}
	}

	public static String getTicket() {
		// Casts the current user to Ticket, so a user object of another type throws
		// ClassCastException.
		Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
		return ticket.getTicket();
	}

	public static String getServiceName() {
		IAMProxy proxy = IAMProxy.getInstance();
		return proxy.getCurrentServiceName();
	}
}
