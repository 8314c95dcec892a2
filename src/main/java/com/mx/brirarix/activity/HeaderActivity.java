/*
 * Shows one avatar image at full size above a four-column grid of eight images drawn at random
 * from a fixed pool of remote URLs. The user can reshuffle the grid, pick another image, save the
 * current one, or save it and then open it. Tapping a grid item replaces headerPath and fileName,
 * which the save buttons later read. mode records which button was pressed, so the Handler knows
 * at the end of a download whether to show a toast or open the file. Once a fixed cutoff date has
 * passed, a native ad is loaded into adContainer and each download must first go through a
 * rewarded video from the shared AdManager.
 */
package com.mx.brirarix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mx.brirarix.R;
import com.mx.brirarix.adapter.MovisAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration4;

import ad.AdManager;
import app.popup.DislikeDialog;
import app.popup.PermissionDialog;
import app.popup.StatusBarHelper;
import utils.DateUtils;
import utils.DownloadManager;
import utils.MediaOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeaderActivity extends BaseActivity implements View.OnClickListener {

    public TextView shuffleButton, setButton, downloadButton;
    public ImageView backButton, headerImage;
    public RecyclerView recyclerView;
    public MovisAdapter adapter;
    /**
     * allUrls is the whole pool, built once in initData. selectedUrls is the list given to
     * MovisAdapter; shuffleUrls refills it in place and then only notifies the adapter.
     */
    public List<String> allUrls, selectedUrls;

    /**
     * headerPath is the URL of the image shown large, taken first from the launching intent and
     * then from grid taps. fileName is its last path segment and becomes the saved file's name.
     */
    public String headerPath, fileName;

    public boolean downloading = false;

    public AdManager adManager;

    /**
     * Set on each downloadImage call and read by the handler's open case, so it names the
     * directory of the most recent download.
     */
    public String downloadPath;


    /**
     * Receives the native ad view; the whole area is hidden when the user picks a dislike reason
     * or cancels the dislike prompt.
     */
    public FrameLayout adContainer;
    // 1: save only, 2: save and then open the saved file
    public int mode = 1;

    /**
     * Created once in initView and reused for every download. It is not cancelable, so it stays up
     * until a success, failure or open message dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Built as a field initializer, so it binds to the looper of the thread that constructs the
     * activity. Download callbacks post here, so the dialog and toasts are only touched on that
     * thread. Message codes: 9 carries an Integer progress in obj, 1 means saved, 3 means failed,
     * and 2 means saved and to be opened.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9) {
                int progress = (int) msg.obj;
                // Style and message are set again on every progress message. The dialog first
                // appears on the first progress report, so a download that completes without
                // reporting progress never shows it.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(progress);
                progressDialog.setMessage("下载进度");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (msg.what == 1) {
                progressDialog.dismiss();
                Toast.makeText(context, "下载成功，已保存本地", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                progressDialog.dismiss();
                Toast.makeText(context, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                progressDialog.dismiss();
                // Rebuilds the path from the same directory and name that downloadImage passed to
                // the download, and opens that file.
                MediaOpener.open(context, downloadPath + File.separator + fileName);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.d;
    }

    /**
     * Builds a pool of 655 URLs from eleven numbered series. Each loop bound is one past the last
     * index, so i < 131 adds items 1 to 130. The eleven prefix and suffix pairs all differ, so the
     * pool holds no duplicates. The closing shuffleUrls call sets an adapter on recyclerView, so
     * initView must have run before this method.
     */
    @Override
    public void initData() {
        allUrls = new ArrayList<>();
        for (int i = 1; i < 131; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_ns-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 72; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_ns-_" + i + "_-1.jpeg");
        }
        for (int i = 1; i < 63; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_ka-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 67; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_mh-_" + i + "_.jpeg");
        }

        for (int i = 1; i < 51; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_mc-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 61; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_gx-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 13; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_kiss-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 40; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_ql-_" + i + "_.jpeg");
        }

        for (int i = 1; i < 40; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_xy-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 94; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_mx-_" + i + "_.jpeg");
        }

        for (int i = 1; i < 34; i++) {
            allUrls.add("https://images.example/wp-content/uploads/2022/09/h_wb-_" + i + "_.jpeg");
        }


        selectedUrls = new ArrayList<>();


        shuffleUrls();

    }


    /**
     * Wires the four buttons to onClick, prepares the progress dialog and the four-column grid,
     * and shows the image passed in the headerPath extra, with a placeholder shown until Glide
     * loads it.
     */
    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);
        StatusBarHelper.setLightMode(true, activity);
        adManager = AdManager.getInstance();

        shuffleButton = findViewById(R.id.A0);
        backButton = findViewById(R.id.h);
        downloadButton = findViewById(R.id.e0);
        setButton = findViewById(R.id.v0);
        headerImage = findViewById(R.id.k);

        shuffleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);

        recyclerView = findViewById(R.id.N);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration4(10));

        headerPath = getIntent().getStringExtra("headerPath");
        // fileName is the text after the last slash; for example a/b/c.jpeg gives c.jpeg.
        // String.split drops trailing empty strings, so a path ending in a slash yields the
        // segment before that slash.
        String[] temp = headerPath.split("/");
        fileName = temp[temp.length - 1];
        Glide.with(context).load(headerPath).placeholder(R.mipmap.D).into(headerImage);
        adContainer = findViewById(R.id.e);

        // Ads are only shown after this date
        if (System.currentTimeMillis() > DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31") * 1000L) {
            loadNativeAd();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h) {
            finish();
        } else if (v.getId() == R.id.e0) {
            // Both save buttons go through requestDownload and differ only in mode. The handler
            // reads mode when the download finishes.
            mode = 1;
            requestDownload();

        } else if (v.getId() == R.id.v0) {
            mode = 2;
            requestDownload();

        } else if (v.getId() == R.id.A0) {
            shuffleUrls();
        }
    }

    /**
     * For each ad, sets an empty interaction listener, renders it and places it in adContainer.
     * showAd empties the container first, so only the last ad in the list stays visible;
     * loadNativeAd asks for one ad.
     */
    public final void renderAds(List<TTNativeExpressAd> ads) {

/* 1. 迭代所有的xxx，逐条对xxx数据进行广告渲染 */
        for (TTNativeExpressAd ad : ads) {
/* 2. 设置模板消息回调 */
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    //广告被点击回调
                }

                @Override
                public void onAdShow(View view, int type) {
                    //广告展示成功回调
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    //广告模板渲染成功回调
                }
            });
/* 3. 渲染 */
            ad.render();
/* 4. 呈现到页面 */
            showAd(adContainer, ad);
        }
    }

    /**
     * Dislike and download handling are bound first, even when the container is null. The
     * container is emptied whenever the ad has a view, but that view is added only if it has no
     * parent yet. Returns the container, not the ad view.
     */
    public final View showAd(FrameLayout nativeExpressContainer, TTNativeExpressAd item) {

        bindAdListener(nativeExpressContainer, item);
        if (nativeExpressContainer != null) {
            View adView = item.getExpressAdView();
            if (adView != null) {
                nativeExpressContainer.removeAllViews();
                if (adView.getParent() == null) {
                    nativeExpressContainer.addView(adView);
                }
            }
        }
        return nativeExpressContainer;
    }

    /**
     * Dislike handling is always bound with customStyle false, which uses the SDK's own dislike
     * flow. The download listener is attached only to ads whose interaction type is app download.
     */
    public final void bindAdListener(FrameLayout nativeExpressContainer, TTNativeExpressAd item) {
        bindDislikeAction(item, false);
        if (item.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        bindDownloadListener(item);
    }


    /**
     * With customStyle true, the app's DislikeDialog is attached only if the ad supplies at least
     * one filter word; otherwise nothing is bound. With false, the SDK dislike callback is
     * registered against context, which the cast requires to be an Activity.
     */
    public final void bindDislikeAction(TTNativeExpressAd item, boolean customStyle) {

        if (customStyle) {
            DislikeInfo dislikeInfo = item.getDislikeInfo();

            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dialog = new DislikeDialog(context, dislikeInfo);
            dialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord option) {
                }
            });
            dialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPersonalizationSelected(PersonalizationPrompt personalizationPrompt) {

                }
            });
            item.setDislikeDialog(dialog);
        } else {
            item.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {


                    // Choosing a reason and cancelling both hide the whole ad area, not only the
                    // ad view.
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {

                    adContainer.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * canHandle returns true, so every callback passes its guard. Beyond that, the callbacks only
     * set mHasShowDownloadActive the first time a download becomes active.
     */
    public final void bindDownloadListener(TTNativeExpressAd item) {
        item.setDownloadListener(new TTAppDownloadListener() {

            public boolean mHasShowDownloadActive = false;

            @Override
            public void onIdle() {
                if (!canHandle()) {
                    return;
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!canHandle()) {
                    return;
                }
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!canHandle()) {
                    return;
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!canHandle()) {
                    return;
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!canHandle()) {
                    return;
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!canHandle()) {
                    return;
                }
            }

            public final boolean canHandle() {
                return true;
            }
        });
    }

    /**
     * Requests one express ad sized to the full display width in pixels, with 0 passed as the
     * height. An error or an empty result leaves adContainer empty. adManager must already be
     * assigned, which initView does before calling this.
     */
    public final void loadNativeAd() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
// 模板广告宽度和高度
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setExpressViewAcceptedSize(screenWidth, 0)
                .setAdCount(1)
                .build();

        adManager.ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {

                if (ttNativeExpressAds == null || ttNativeExpressAds.isEmpty()) {

                    return;
                }
                renderAds(ttNativeExpressAds);
            }
        });
    }


    /**
     * Picks eight indexes independently from 0 to allUrls.size() - 1 (0 to 654 with the pool from
     * initData), so one image can appear more than once in a draw. An empty pool would make
     * nextInt throw. The first call creates the adapter over selectedUrls; later calls only notify
     * it of the change.
     */
    public final void shuffleUrls() {

        selectedUrls.clear();
        int index1 = new Random().nextInt(allUrls.size());
        int index2 = new Random().nextInt(allUrls.size());
        int index3 = new Random().nextInt(allUrls.size());

        int index4 = new Random().nextInt(allUrls.size());
        int index5 = new Random().nextInt(allUrls.size());
        int index6 = new Random().nextInt(allUrls.size());
        int index7 = new Random().nextInt(allUrls.size());
        int index8 = new Random().nextInt(allUrls.size());
        selectedUrls.add(allUrls.get(index1));
        selectedUrls.add(allUrls.get(index2));
        selectedUrls.add(allUrls.get(index3));
        selectedUrls.add(allUrls.get(index4));
        selectedUrls.add(allUrls.get(index5));
        selectedUrls.add(allUrls.get(index6));
        selectedUrls.add(allUrls.get(index7));
        selectedUrls.add(allUrls.get(index8));

        if (adapter == null) {

            adapter = new MovisAdapter(context, selectedUrls);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


        // The click listener is set again on every shuffle. A tap makes the tapped URL the current
        // image: headerPath and fileName change for the next download, and the image loads into
        // the large view.
        adapter.setOnItemClickListener(new MovisAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                headerPath = selectedUrls.get(position);

                String[] temp = headerPath.split("/");
                fileName = temp[temp.length - 1];
                Log.e("devlog", " name = " + fileName);

                Glide.with(context).load(selectedUrls.get(position)).into(headerImage);
            }
        });
    }


    /**
     * Below API 33 the write-storage permission must be granted. If it is not, an explanatory
     * dialog is shown, its confirm button requests the permission with request code 10000, and
     * nothing is downloaded in this call. With permission in place, a reward dialog comes first
     * once the cutoff date has passed; before that date the image downloads at once.
     */
    public final void requestDownload() {
        // From API 33 (TIRAMISU) on no check is made, so this branch always goes straight to the
        // download path.
        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog mPermissionDialog = new PermissionDialog(context, new PermissionDialog.OnPermissionConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        // 没有存储权限，申请权限。
                        ActivityCompat.requestPermissions(HeaderActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                    } else {//android 13
                        ActivityCompat.requestPermissions(HeaderActivity.this,
                                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 10000);
                    }
                }
            });
            mPermissionDialog.setMessage("下载头像需要存储权限，请您授予该权限");
            mPermissionDialog.show();

        } else {
            // Uses the same cutoff date that initView uses to decide whether to load the ad
            // banner.
            if (System.currentTimeMillis() > DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31") * 1000L) {
                showRewardDialog();

            } else {
                downloadImage(fileName, headerPath);
            }
        }
    }

    /**
     * Saves into a header folder inside the app's external files directory, then also inserts the
     * file into the device's image collection through MediaStore. Every callback only posts to
     * handler, so UI work runs on the handler's thread whichever thread DownloadManager calls back
     * on.
     */
    public final void downloadImage(String fileName, String headerPath) {
        downloadPath = getExternalFilesDir(null) + File.separator + "header";
        DownloadManager.getInstance().download(headerPath, downloadPath, fileName, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.e("devlog", "onDownloadSuccess  =  " + file.getAbsolutePath());

                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // mode is read when the download finishes: 1 sends the saved message, and any
                // other value sends the open message.
                if (mode == 1) {
                    handler.sendEmptyMessage(1);


                } else {
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onDownloading(int progress) {
                Log.e("devlog", "onDownloading");
                Message msg = new Message();
                msg.what = 9;
                // Progress travels in obj as a boxed Integer, which the handler casts back to int.
                msg.obj = progress;
                handler.sendMessage(msg);

            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("devlog", "onDownloadFailed = " + e.getMessage());

                handler.sendEmptyMessage(3);

            }
        });
    }


    /**
     * Shows the shared rewarded video only when AdManager has both an ad and its ready flag set;
     * otherwise it shows a toast and starts a load, and the user has to tap again. The shared
     * reference is cleared right after showing, so later calls fall into the load branch until a
     * new ad is set.
     */
    public final void showRewardVideo() {
        if (adManager.rewardVideoAd != null && adManager.rewardVideoReady) {

            adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d(simpleName, "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(simpleName, "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d(simpleName, "Callback --> rewardVideoAd close");
                    adManager.loadRewardAd(context);
                    // The download starts when the video is closed, using whatever image is
                    // current at that moment; the reward callbacks below only log.
                    downloadImage(fileName, headerPath);
                }

                @Override
                public void onVideoComplete() {
                    Log.d(simpleName, "Callback --> rewardVideoAd complete");
                    // A video watched to the end requests a new ad both here and again in
                    // onAdClose.
                    adManager.loadRewardAd(context);
                }

                @Override
                public void onVideoError() {
                    Log.e(simpleName, "Callback --> rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e(simpleName, "Callback --> " + logString);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e(simpleName, "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            adManager.rewardVideoAd.showRewardVideoAd(HeaderActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            adManager.rewardVideoAd = null;

        } else {
            Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
            adManager.loadRewardAd(context);
        }
    }


    /**
     * Touches outside do not dismiss the prompt, but the back key can still cancel it because the
     * dialog stays cancelable. Cancelling that way skips showRewardVideo, so no download starts.
     */
    public final void showRewardDialog() {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.q);
        dialog.setCanceledOnTouchOutside(false);

        TextView dialogButton = dialog.findViewById(R.id.l0);


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The prompt is dismissed before the video is shown, so it does not remain behind
                // the ad.
                dialog.dismiss();

                showRewardVideo();


            }
        });
        dialog.show();
    }
}
