// Stand-in for the ad SDK (an ad service that no registry here serves): only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads. Made with new TTAdNative(context); every answer comes on the main thread, after the
 * caller's own code has returned.
 */
public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public Context context;

    public TTAdNative(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Answers with as many ads as the slot asks for, each a solid block with the word 广告 on it.
     */
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
                for (int i = 0; i < adSlot.adCount; i++) {
                    TextView view = new TextView(context);
                    view.setText("广告");
                    view.setTextSize(18);
                    view.setTextColor(Color.parseColor("#212121"));
                    view.setBackgroundColor(Color.parseColor("#FFC107"));
                    view.setGravity(Gravity.CENTER);
                    view.setPadding(padding, padding, padding, padding);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ads.add(new TTNativeExpressAd(view, adSlot.width, adSlot.height));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * Answers with one reward ad.
     */
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            }
        });
    }
}
