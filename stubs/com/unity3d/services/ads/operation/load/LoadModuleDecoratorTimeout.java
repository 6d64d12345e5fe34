// Stand-in for Unity Ads (com.unity3d.services.ads.operation.load.LoadModuleDecoratorTimeout): the time limit of an ad load. No ads are loaded here, so a timed-out load has nobody to tell.
package com.unity3d.services.ads.operation.load;

public class LoadModuleDecoratorTimeout {
    /** Reports that the load of state ran out of time. */
    public static void a(LoadOperationState state) {
    }
}
