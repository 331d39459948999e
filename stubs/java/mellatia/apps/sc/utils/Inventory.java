// Stand-in for the Play billing helper's inventory, which is not served as a jar. It holds no purchase.
package mellatia.apps.sc.utils;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
