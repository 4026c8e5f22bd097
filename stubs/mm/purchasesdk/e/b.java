// Stand-in for the billing SDK (not the real SDK): holds the last init answer.
package mm.purchasesdk.e;

public class b {
	/** The answer's session part; b is the session id. */
	public static class a {
		public String b;
	}

	private static b last;
	/** Set through Purchase.setInitFailForTest: the stand-in service refuses init. */
	public static volatile boolean refused;
	public final a b = new a();

	/** Starts a fresh answer for an init; 0 means ready. */
	public static int a() {
		if (refused) {
			return mm.purchasesdk.PurchaseCode.INIT_REFUSED;
		}
		last = new b();
		return 0;
	}

	public static b b() {
		return last;
	}
}
