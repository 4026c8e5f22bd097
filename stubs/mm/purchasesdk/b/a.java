// Stand-in for the billing SDK (not the real SDK): the authorization record of one paycode.
package mm.purchasesdk.b;

public class a {
	public String a;

	public void a(String paycode) {
		a = paycode;
	}
}
