// Stand-in for the Play billing helper's purchase, which is not served as a jar.
package mellatia.apps.sc.utils;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
