// Stand-in for the ad service's interstitial (not the real service): no ad network is reached, and
// show() stands for an interstitial that the user closes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.InAppPurchaseListener;

public class InterstitialAd
{
	private Context context;
	private AdListener adListener = new AdListener();
	private boolean loaded;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setInAppPurchaseListener(InAppPurchaseListener inAppPurchaseListener)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		adRequest.load(context, new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				loaded = true;
				adListener.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		adListener.onAdOpened();
		adListener.onAdClosed();
	}
}
