// Stand-in for firebase-config's ConfigFetchHandler (Firebase Remote Config, not in this build): only the type of a fetch's answer.
package com.google.firebase.remoteconfig.internal;

public class ConfigFetchHandler {

    /** The answer of one fetch of the remote values. */
    public static class FetchResponse {
    }
}
