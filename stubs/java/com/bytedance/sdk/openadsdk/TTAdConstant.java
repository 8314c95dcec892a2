// Stand-in for the ad SDK (an ad service that no registry here serves): only what the app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    /** An ad whose click downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    /** Where a reward ad is shown. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
