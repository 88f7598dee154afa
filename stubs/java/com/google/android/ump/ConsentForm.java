/*
 * Stand-in for the User Messaging Platform's ConsentForm (the SDK is served by no registry
 * reachable here). Only the listener that AdAdmob passes.
 */
package com.google.android.ump;

public class ConsentForm {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
