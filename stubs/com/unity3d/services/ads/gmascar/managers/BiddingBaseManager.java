// Stand-in for Unity Ads (com.unity3d.services.ads.gmascar.managers.BiddingBaseManager): the manager of ad bidding signals. No ads are loaded here, so its queued step does nothing.
package com.unity3d.services.ads.gmascar.managers;

public abstract class BiddingBaseManager {
    /** The step the SDK queues on its executor; with no ads there is nothing to do. */
    public static void c(BiddingBaseManager manager) {
    }
}
