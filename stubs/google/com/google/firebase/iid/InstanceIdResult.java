// Stand-in for Firebase's InstanceIdResult (firebase-iid); no registry here serves it.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
