// Stand-in for firebase-installations' FirebaseInstallationsRegistrar (not served): its component factory.
package com.google.firebase.installations;

public class FirebaseInstallationsRegistrar {
    /** The installations component built from a component container: none without Firebase. */
    public static Object a(Object container) {
        return null;
    }
}
