// Stand-in for Unity Ads (com.unity3d.services.ads.operation.load.LoadOperationState): the state of an ad load operation. No ads are loaded here.
package com.unity3d.services.ads.operation.load;

public class LoadOperationState {
}
