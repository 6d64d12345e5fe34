// Stand-in for Unity Ads (not served): no ads, so there is never a token.
package com.unity3d.services.ads;

import com.unity3d.ads.IUnityAdsTokenListener;

public final class UnityAdsImplementation {
    private UnityAdsImplementation() {
    }

    public static void getToken(IUnityAdsTokenListener listener) {
        listener.onUnityAdsTokenReady(null);
    }
}
