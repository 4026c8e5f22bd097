// Stand-in for the OMS data-connection helper (not the real one): without OMS no access point connects.
package oms.dataconnection.helper.v15;

public class ConnectByAp {
	/** Always false: there is no OMS access point to connect. */
	public boolean connect(int apId, long timeoutMs) {
		return false;
	}
}
