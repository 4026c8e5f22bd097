// Stand-in for the billing SDK (not the real SDK): the authorization check.
package mm.purchasesdk.a;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.j.c;

public class b {
	/** TRUE (code AUTH_OK) when the paycode was ordered this session, FALSE when not, null without a paycode. */
	public static Boolean a(mm.purchasesdk.b.a auth) {
		if (auth.a == null || auth.a.length() == 0) {
			PurchaseCode.setStatusCode(PurchaseCode.PAYCODE_ERROR);
			return null;
		}
		if (!c.ordered(auth.a)) {
			return Boolean.FALSE;
		}
		PurchaseCode.setStatusCode(PurchaseCode.AUTH_OK);
		return Boolean.TRUE;
	}
}
