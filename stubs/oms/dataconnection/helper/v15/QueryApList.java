// Stand-in for the OMS data-connection helper (not the real one): this host has no OMS access points.
package oms.dataconnection.helper.v15;

public class QueryApList {
	public int getApSize() {
		return 0;
	}

	public String getApType(int index) {
		throw new IndexOutOfBoundsException("no access point " + index);
	}

	public int getApId(int index) {
		throw new IndexOutOfBoundsException("no access point " + index);
	}
}
