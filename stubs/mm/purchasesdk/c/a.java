// Stand-in for the billing SDK (not the real SDK): the init request opens a local session.
package mm.purchasesdk.c;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.b_2;

public class a {
	public static int a(b_2 request) {
		mm.purchasesdk.e.b.b().b.b = "S" + System.currentTimeMillis();
		return PurchaseCode.INIT_OK;
	}
}
