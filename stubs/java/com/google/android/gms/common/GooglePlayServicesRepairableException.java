// Stand-in for Google Play services' GooglePlayServicesRepairableException (never thrown by the
// stand-ins, which act as if Play services were up to date).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
