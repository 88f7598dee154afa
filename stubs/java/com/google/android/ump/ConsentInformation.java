/*
 * Stand-in for the User Messaging Platform's consent information (the SDK is served by no
 * registry reachable here). Only the members AdAdmob calls. It reports consent not required and
 * ads allowed; only a test's own call sets the two fields otherwise.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

	public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	/** Whether the consent form and the privacy options are required. */
	public static boolean required = false;
	/** Whether ads may be requested. */
	public static boolean allowed = true;

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return allowed;
	}

	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		return required ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
	}
}
