package ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Holds the ad loader and the next reward ad. WallApplication calls init once the rules are
 * agreed; a screen that shows the reward ad nulls rewardVideoAd and loads the next one.
 */
public class AdManager {

    public static AdManager instance;

    public TTAdNative ttAdNative;
    public TTRewardVideoAd rewardVideoAd;
    public boolean rewardVideoReady;
    public boolean active;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        ttAdNative = new TTAdNative(context);
        loadRewardAd(context);
    }

    /**
     * Loads the next reward ad; rewardVideoReady is false until it has come.
     */
    public void loadRewardAd(Context context) {
        rewardVideoReady = false;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .build();
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                rewardVideoReady = true;
            }
        });
    }
}
