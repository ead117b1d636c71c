// Stand-in for Play services' ConnectionResult (play-services-base); no registry here serves it.
package com.google.android.gms.common;

public class ConnectionResult {
}
