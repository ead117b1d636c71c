// Server stand-in (stubs/server): the billing service behind download discharge, scheduled purchase and music
// purchase. The stand-in charges nothing: UNPAID refuses every charge. Only test code may set StubServer.billing
// to one that answers paid.
package stubserver;

public interface Billing {

	/**
	 * @param kind "discharge", "schedule" or "purchase"
	 * @param productId the download or song id
	 * @param msisdn the number read from the request's token, or null when it could not be read
	 * @return true when the charge is paid
	 */
	boolean charge(String kind, String productId, String msisdn);

	Billing UNPAID = new Billing() {
		@Override
		public boolean charge(String kind, String productId, String msisdn) {
			return false;
		}
	};
}
