// Stand-in for the billing SDK's state (not the real SDK), kept in memory.
package mm.purchasesdk.j;

public class c {
	private static String appId, paycode, session, orderId, orderedPaycode, leftDay;

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setPaycode(String code) {
		paycode = code;
	}

	public static boolean ordered(String code) {
		return orderId != null && code.equals(orderedPaycode);
	}

	public static String c() {
		return appId;
	}

	/** Forgets the last session and its orders. */
	public static void y() {
		session = orderId = orderedPaycode = leftDay = null;
	}

	public static void e(String sessionId) {
		session = sessionId;
	}

	/** The paycode being ordered. */
	public static String t() {
		return paycode;
	}

	/** Trade id of the last order, null when none. */
	public static String v() {
		return orderId;
	}

	public static void h(String id) {
		orderId = id;
		orderedPaycode = paycode;
	}

	public static void g(String day) {
		leftDay = day;
	}
}
