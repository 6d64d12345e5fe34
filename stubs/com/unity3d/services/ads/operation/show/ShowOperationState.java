// Stand-in for Unity Ads (com.unity3d.services.ads.operation.show.ShowOperationState): the state of an ad show operation. No ads are shown here, so show events have no listener.
package com.unity3d.services.ads.operation.show;

public class ShowOperationState {
    /** Hands a show event of the operation to its listener; without ads there is none. */
    public static void dispatchShowEvent(ShowOperationState state, String event) {
    }
}
