// Stand-in for Google Play services base (play-services-base) ConnectionResult: Google Play services
// is a host program absent here. Only the status code the app compares with.
package com.google.android.gms.common;

/**
 * Holds only SUCCESS and cannot be built; the real class has public constructors and the other
 * codes.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
