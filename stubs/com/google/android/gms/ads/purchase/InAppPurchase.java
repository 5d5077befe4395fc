// Stand-in for the ad service's InAppPurchase (not the real service): the purchase request that
// the service hands in; nothing in the stand-in makes one.
package com.google.android.gms.ads.purchase;

public interface InAppPurchase
{
	public String getProductId();

	public void recordResolution(int resolution);
}
