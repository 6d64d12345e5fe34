// Stand-in for Unity Ads (com.unity3d.services.ads.operation.load.LoadOperationState): the state of an ad load operation. No ads are loaded here.
package com.unity3d.services.ads.operation.load;

public class LoadOperationState {
    /** Reports a failed load to the operation's listener; with no ads there is no listener. */
    public static void b(LoadOperationState state, com.unity3d.ads.UnityAds.UnityAdsLoadError error, String message) {
    }

    /** A step the SDK queues on its executor for a load; with no ads there is nothing to do. */
    public static void a(LoadOperationState state) {
    }
}
