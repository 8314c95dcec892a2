/*
 * Shows the wallpaper home screen: a carousel, a three-column grid of 18 randomly picked pictures,
 * category tabs, a login row and a search bar, each opening another screen. onCreateView calls
 * initViews, which wires the views and decides whether to request one native express ad. That
 * request runs at once, or the stored firstRule flag is checked once more after a ten-second
 * handler message, and it runs only when the flag is true. A loaded ad goes through renderAds,
 * which renders it and calls showAd to attach dislike and download handling and place its view in
 * adContainer. A login tap either opens a popup whose button sends a WeChat authorization request
 * or opens the order screen.
 */
package com.mx.brirarix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mx.brirarix.R;
import com.mx.brirarix.activity.EmojiActivity;
import com.mx.brirarix.activity.EmojiListActivity;
import com.mx.brirarix.activity.HeaderListActivity;
import com.mx.brirarix.activity.OrderActivity;
import com.mx.brirarix.activity.PicActivity;
import com.mx.brirarix.activity.PicListActivity;
import com.mx.brirarix.activity.SearchActivity;
import com.mx.brirarix.activity.VideoListActivity;
import com.mx.brirarix.adapter.WallAdapter;
import com.mx.brirarix.base.BaseFragment;
import com.mx.brirarix.util.SpaceItemDecoration;
import com.mx.brirarix.widget.carousel.CarouselFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ad.AdManager;
import utils.DateUtils;
import utils.PreferenceStore;
import app.popup.DislikeDialog;
import app.popup.StatusBarHelper;
import app.popup.WallpaperPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallFragment extends BaseFragment implements CarouselFragment.CarouselClickListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public WallAdapter adapter;
    /**
     * Filled once per view creation in initViews and shared with WallAdapter; the item click
     * listener reads the same list by position, so both must see the same contents.
     */
    public List<String> picUrls;
    public CarouselFragment carouselFragment;
    public TextView backgroundTab, lockScreenTab, videoTab, emojiTab, headerTab;
    public IWXAPI wxApi;
    /**
     * Built in the rl_login branch of onClick with this fragment as its click listener; the E0
     * branch dismisses it.
     */
    public WallpaperPopup loginPopup;
    public RelativeLayout loginLayout;
    public AdManager adManager;
    /**
     * Receives every ad view; the dislike callbacks hide this field, not the container passed to
     * showAd.
     */
    public FrameLayout adContainer;

    // 延时结束后，若已同意规则则加载广告
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean firstRule = (Boolean) PreferenceStore.get(context, "wall_data", "firstRule", Boolean.FALSE);
            if (firstRule) {
                loadAd();
            }
        }
    };

    @Override
    public void onCategoryClick(int position) {
        if (position == 1) {
            Intent intent = new Intent(getActivity(), PicListActivity.class);
            intent.putExtra("title", "萌宠");
            intent.putExtra("type", 7);
            startActivity(intent);
        } else if (position == 2) {
            // Position 2 opens EmojiActivity with a fixed remote GIF path instead of a list
            // screen.
            Intent intent = new Intent(getActivity(), EmojiActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("path", "https://www.wallpaper.example/wp-content/uploads/2023/06/emoji_g-_3_.gif");
            startActivity(intent);
        } else if (position == 3) {
            Intent intent = new Intent(getActivity(), PicListActivity.class);
            intent.putExtra("title", "卡通");
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (position == 4) {
            Intent intent = new Intent(getActivity(), PicListActivity.class);
            intent.putExtra("title", "炫酷");
            intent.putExtra("type", 11);
            startActivity(intent);
        }
    }

    /**
     * 渲染广告
     */
    public final void renderAds(List<TTNativeExpressAd> ads){
        // Each ad is rendered and then placed by showAd; because showAd clears the container
        // first, only the last ad's view stays. loadAd requests a count of one.
        for (TTNativeExpressAd ad:ads){
            // All interaction callbacks are empty; the listener is set before render is called.
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {

                }
            });

            ad.render();
            showAd(adContainer,ad);
        }
    }

    /**
     * 在容器中加入广告view
     * @return 广告容器
     */
    public final View showAd(FrameLayout container, TTNativeExpressAd ad){
        // Binding runs first, so dislike and download handling are attached before the view is
        // shown. The container itself is returned; when null is passed, nothing is added and null
        // comes back.
        bindAd(container,ad);

        if (container != null) {
            View view = ad.getExpressAdView();
            if (view != null) {
                //先移除广告view所在的父容器中的广告view，然后将最新的广告view添加到父容器中
                container.removeAllViews();
                // The view is added only when it has no parent; a view still attached elsewhere is
                // not moved, and this container stays empty after removeAllViews.
                if (view.getParent()==null) {
                    container.addView(view);
                }
            }
        }
        return container;
    }

    /**
     * 绑定广告
     */
    public final void bindAd(FrameLayout adContainerView, TTNativeExpressAd ad) {
        // Passing false selects the SDK dislike callback path, which hides adContainer.
        setupDislike(ad, false);
        int interactionType = ad.getInteractionType();
        // A download listener is attached only to app-download ads. Other types get only the
        // dislike handling.
        if (interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            setupDownloadListener(ad);
        }
    }

    /**
     * 设置不感兴趣的处理
     * @param customStyle 是否使用自定义的不感兴趣弹窗
     */
    public final void setupDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom path installs a DislikeDialog only when the ad supplies at least one filter
        // word; with null or empty words it returns, and the ad gets no dislike handling from this
        // method. Both dialog listeners are empty.
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo==null||dislikeInfo.getFilterWords()==null||dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
            dislikeDialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord filterWord) {

                }
            });
            dislikeDialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPersonalizationSelected(PersonalizationPrompt personalizationPrompt) {

                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            // The cast requires the fragment's context to be an Activity, otherwise a
            // ClassCastException is thrown here. Both a selected reason and a cancel hide the
            // whole ad container; onShow does nothing.
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onShow() {}
            });
        }
    }

    public final void setupDownloadListener(TTNativeExpressAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener(){

            // Set on the first onDownloadActive callback and never reset, so that branch runs at
            // most once per ad.
            public boolean hasShow = false;

            @Override
            public void onIdle() {
                if (!checkState()) return;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!checkState()) return;
                if (!hasShow) {
                    hasShow = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!checkState()) return;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!checkState()) return;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!checkState()) return;
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!checkState()) return;
            }

            // Returns true in every case, so the early returns in the callbacks above never fire.
            public final boolean checkState(){return true;}
        });
    }

    @Override
    public void onClick(View v) {
        // Each view id maps to one destination; any other id falls through with no action.
        if(v.getId()==R.id.tv_video){
            startActivity(new Intent(getActivity(), VideoListActivity.class));
        }else if(v.getId()==R.id.tv_lock_screen){
            Intent intent = new Intent(getActivity(), PicListActivity.class);
            intent.putExtra("title", "锁屏壁纸");
            intent.putExtra("type", 18);
            startActivity(intent);
        } else if(v.getId()==R.id.tv_background){
            Intent intent = new Intent(getActivity(), PicListActivity.class);
            intent.putExtra("title", "背景");
            intent.putExtra("type", 19);
            startActivity(intent);
        } else if(v.getId()==R.id.tv_header){
            startActivity(new Intent(getActivity(), HeaderListActivity.class));
        } else if(v.getId()==R.id.tv_emoji){
            startActivity(new Intent(getActivity(), EmojiListActivity.class));
        } else if(v.getId()==R.id.rl_login){
            // loginType is stored as 1 on every tap, before the nickname check.
            PreferenceStore.put(context, "user_data", "loginType", 1);
            // An empty stored nickname, which is the default when none is saved, shows the login
            // popup centred on the window; any other value opens the order screen.
            if(TextUtils.isEmpty((String) PreferenceStore.get(context, "user_data", "nickname", ""))){
                    loginPopup = new WallpaperPopup(getActivity(),this);
                    loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Sets the activity background alpha back to 1f when the popup closes.
                            loginPopup.setBackgroundAlpha(getActivity(), 1f);
                        }
                    });
            } else {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }

        } else if(v.getId()==R.id.E0){
            // Dismisses the popup opened in the rl_login branch before checking whether the WeChat
            // client is installed.
            loginPopup.dismiss();
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(getContext(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // The authorization request asks for the snsapi_userinfo scope and carries a fixed
                // state string.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        } else if(v.getId()== R.id.search_bar){
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadAd needs the activity, so a pending check goes with the view. initViews sends it
        // again when the view is made again.
        handler.removeMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall, container, false);
        // The title bar and the light status bar are set before initViews wires the content.
        setTitleBarLayout(view, R.id.title_bar, 0);
        StatusBarHelper.setLightMode(true, getActivity());
        initViews(view);
        return view;
    }

    public final void initViews(View view){
        // A new WeChat API instance is made on each view creation; only the E0 branch of onClick
        // uses it.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        adManager = AdManager.getInstance();
        adContainer = view.findViewById(R.id.ad_container);
        // pay_result defaults to false, so a user with no stored value is shown ads once the date
        // condition holds.
        boolean payResult = (Boolean) PreferenceStore.get(context, "wall_data", "pay_result",false);
        // 未付费且已过指定日期时才展示广告
        if(!payResult && (System.currentTimeMillis() > 1000l * DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31"))) {
            boolean firstRule = (Boolean) PreferenceStore.get(context, "wall_data", "firstRule", false);
            // When the rule is already accepted, the ad loads at once; otherwise the handler
            // checks the flag again after 10000 ms.
            if(firstRule){
                loadAd();
            }else {
                handler.sendEmptyMessageDelayed(0, 10000);
            }
        }

        picUrls = new ArrayList<>();
        Random rand = new Random();
        // i runs from 1 to 18, giving 18 URLs with random indices from 0 to 973; repeats are
        // possible, and the set changes each time the view is created.
        for (int i = 1; i < 19; i++) {
            picUrls.add("https://www.wallpaper.example/wp-content/uploads/2022/09/rm-_" + rand.nextInt(974) + "_.jpg");
        }

        // The carousel is looked up in the child fragment manager, so it must be declared in
        // fragment_wall; the cast assumes that type.
        carouselFragment = (CarouselFragment) getChildFragmentManager().findFragmentById(R.id.carousel_fragment);
        carouselFragment.setCornerRadius(8);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Three columns, so the 18 pictures fill six rows.
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        adapter = new WallAdapter(context, picUrls);
        adapter.setOnItemClickListener(new WallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                String pic = picUrls.get(position);
                intent.putExtra("picPath", pic);
                // The picture name is the last path segment; for example, a path ending in
                // "/x/y.jpg" gives "y.jpg".
                String[] arr = pic.split("/");
                intent.putExtra("picName", arr[arr.length-1]);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        String[] bannerText = new String[]{"123","123","123","123"};
        // Six bitmaps go with four captions, in the order banner_4, 1, 2, 3, 4, 1, so an image is
        // repeated at each end.
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_2);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_3);
        Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(),R.mipmap.banner_4);
        bitmapList.add(bitmap4);
        bitmapList.add(bitmap1);
        bitmapList.add(bitmap2);
        bitmapList.add(bitmap3);
        bitmapList.add(bitmap4);
        bitmapList.add(bitmap1);
        carouselFragment.setData(bannerText, R.drawable.carousel_indicator, bitmapList);
        // Carousel taps reach this fragment through onCategoryClick.
        carouselFragment.setCarouselClickListener(this);
        videoTab = view.findViewById(R.id.tv_video);
        lockScreenTab = view.findViewById(R.id.tv_lock_screen);
        backgroundTab = view.findViewById(R.id.tv_background);
        emojiTab = view.findViewById(R.id.tv_emoji);
        headerTab = view.findViewById(R.id.tv_header);
        // All tabs, the login row and the search bar share onClick, which dispatches on view id.
        videoTab.setOnClickListener(this);
        lockScreenTab.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        emojiTab.setOnClickListener(this);
        headerTab.setOnClickListener(this);

        loginLayout = view.findViewById(R.id.rl_login);
        loginLayout.setOnClickListener(this);
        view.findViewById(R.id.search_bar).setOnClickListener(this);
    }

    public final void loadAd(){
        //创建feed广告请求参数AdSlot
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setExpressViewAcceptedSize(displayWidth, 0)
                .setAdCount(1)
                .build();
        //请求广告，对回调的广告作渲染处理
        adManager.ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("ADManager"," code = " + code + "  ," + "message = "+ message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("ADManager"," onNativeExpressAdLoad = " + ads.size());
                // An empty list ends here without touching the container.
                if (ads.isEmpty()) return;
                renderAds(ads);
            }
        });
    }
}
