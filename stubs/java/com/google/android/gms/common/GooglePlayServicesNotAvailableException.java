// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (never thrown by the
// stand-ins, which act as if Play services were present).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
