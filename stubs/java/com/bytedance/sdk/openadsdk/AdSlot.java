// Stand-in for the ad SDK (an ad service that no registry here serves): only what the app calls.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad request asks for: the ad position, the accepted view size and how many ads.
 */
public class AdSlot {

    public String codeId;
    public float width;
    public float height;
    public int adCount = 1;

    public static class Builder {

        public AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            adSlot.width = width;
            adSlot.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            adSlot.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
