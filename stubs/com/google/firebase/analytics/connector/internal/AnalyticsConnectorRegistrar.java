// Stand-in for Firebase Analytics (not served): the registrar's connector factory; there is no analytics connector here.
package com.google.firebase.analytics.connector.internal;

public class AnalyticsConnectorRegistrar {
    /** The analytics connector built from a component container: none without Firebase. */
    public static Object zza(Object container) {
        return null;
    }
}
