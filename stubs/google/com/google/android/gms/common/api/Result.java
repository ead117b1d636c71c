// Stand-in for Play services' Result (play-services-base); no registry here serves it.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
