/*
 * Stand-in for the User Messaging Platform (the SDK is served by no registry reachable here).
 * Only the members AdAdmob calls. A form is a plain dialog; closing it dismisses the form.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {

	private static final ConsentInformation consentInformation = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return consentInformation;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		if (ConsentInformation.required) {
			showForm(activity, "Consent form", listener);
		} else {
			listener.onConsentFormDismissed(null);
		}
	}

	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		showForm(activity, "Privacy options", listener);
	}

	private static void showForm(Activity activity, String title, ConsentForm.OnConsentFormDismissedListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage("Stand-in form: no consent is stored.")
				.setPositiveButton("OK", null).setOnDismissListener(d -> listener.onConsentFormDismissed(null)).show();
	}
}
