package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Ad consent (User Messaging Platform) and the banners of the screens (Google Mobile Ads).
 */
public class AdAdmob {

	/** Set once consent is gathered: the privacy options must then be offered in ListTitle's menu. */
	static boolean privacy_menu_visiable = false;

	static ConsentInformation consentInformation;

	/**
	 * Gathers consent, showing the form when it is required, then lets ListTitle show its menu
	 * and load its banner.
	 */
	public static void AdPrivacy(ListTitle activity) {
		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		consentInformation.requestConsentInfoUpdate(activity, params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
					privacy_menu_visiable = consentInformation.getPrivacyOptionsRequirementStatus()
							== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
					activity.visibleMenu();
					activity.afterLoadBanner();
				}),
				formError -> {
					activity.visibleMenu();
					activity.afterLoadBanner();
				});
	}

	public static boolean canRequestAds() {
		return consentInformation != null && consentInformation.canRequestAds();
	}

	public static void initAdmob(Context context) {
		MobileAds.initialize(context);
	}

	public static void presentForm(Activity activity) {
		UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> { });
	}

	/**
	 * Puts a banner into the screen's admobLayout and loads it; null while consent does not allow
	 * ads.
	 */
	public static AdView loadBanner(Activity activity, String unitId) {
		if (!canRequestAds()) return null;
		AdView adView = new AdView(activity);
		adView.setAdUnitId(unitId);
		adView.setAdSize(AdSize.BANNER);
		((LinearLayout) activity.findViewById(R.id.admobLayout)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	public static void adPause(AdView adView) {
		if (adView != null) adView.pause();
	}

	public static void adResume(AdView adView) {
		if (adView != null) adView.resume();
	}

	public static void adDestroy(AdView adView) {
		if (adView != null) adView.destroy();
	}
}
