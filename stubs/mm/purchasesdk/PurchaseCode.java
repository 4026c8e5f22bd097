// Stand-in for the billing SDK's result codes (not the real SDK). The app compares raw numbers:
// 100 init OK, 102 and 104 bought.
package mm.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100, ORDER_OK = 102, AUTH_OK = 104, INIT_FAIL = 110, INIT_REFUSED = 111;
	public static final int AUTH_NO_ORDER = 240, PAYCODE_ERROR = 241, ORDER_FAIL = 250;
	private static volatile int status;

	public static void setStatusCode(int code) {
		status = code;
	}

	public static int getStatusCode() {
		return status;
	}
}
