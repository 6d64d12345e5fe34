// Stand-in for Unity Ads (not served): a change of the device volume settings that the ads SDK is told of.
package com.unity3d.ads.core.data.datasource;

public class VolumeSettingsChange {
}
