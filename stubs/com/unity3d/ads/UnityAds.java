// Stand-in for Unity Ads (com.unity3d.ads.UnityAds): only the load error kinds the app passes along. No ads are loaded here.
package com.unity3d.ads;

public final class UnityAds {
    public enum UnityAdsLoadError {
        INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT
    }
}
