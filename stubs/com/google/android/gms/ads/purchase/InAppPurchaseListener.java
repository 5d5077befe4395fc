// Stand-in for the ad service's InAppPurchaseListener (not the real service).
package com.google.android.gms.ads.purchase;

public interface InAppPurchaseListener
{
	public void onInAppPurchaseRequested(InAppPurchase inAppPurchase);
}
