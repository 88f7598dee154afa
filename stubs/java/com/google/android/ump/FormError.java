/*
 * Stand-in for the User Messaging Platform's FormError (the SDK is served by no registry
 * reachable here). The stand-in forms never fail, so none is made.
 */
package com.google.android.ump;

public class FormError {
}
