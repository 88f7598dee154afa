/*
 * Stand-in for the User Messaging Platform's request parameters (the SDK is served by no registry
 * reachable here). Only the builder that AdAdmob uses.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
