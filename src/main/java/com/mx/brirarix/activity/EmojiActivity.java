/*
 * Shows one picture full size above a grid of eight random pictures from a pool, and lets the user
 * save or share the shown picture. initData builds the pool from the "type" extra and fills the
 * grid through refreshEmojis. Tapping a grid cell changes picPath and picName, which the save and
 * share buttons then use. Save and share either download at once or, after a fixed cutoff and with
 * no stored pay flag, go through a dialog and a rewarded video whose close starts the download.
 * Download callbacks post message codes to handler, which drives the progress dialog and the final
 * toast or share.
 */
package com.mx.brirarix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.R;
import com.mx.brirarix.adapter.MovisAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ad.AdManager;

import utils.DateUtils;
import utils.DownloadManager;
import utils.PreferenceStore;

import app.popup.DislikeDialog;
import app.popup.StatusBarHelper;

public class EmojiActivity  extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the reward video callbacks, taken from the base class's simpleName.
     */
    public final String TAG = simpleName;

    public ImageView backButton;

    public SimpleDraweeView previewImage;

    public TextView saveText,shareText,refreshText;

    public RecyclerView recyclerView;

    /**
     * The eight URLs shown in the grid. The list is passed to the adapter when the adapter is
     * first made; later refreshes clear and refill this same list object and then call
     * notifyDataSetChanged.
     */
    public List<String> selectedUrls;

    public MovisAdapter adapter;

    /**
     * Pool that the grid picks from, filled once in initData with either still-picture or animated
     * URLs, depending on previewType.
     */
    public List<String> allUrls;

    /**
     * URL of the picture to save or share; set from the "path" extra and replaced on each grid
     * tap.
     */
    public String picPath;

    /**
     * Last path segment of picPath, used as the local file name in the emoji folder so handler can
     * find the downloaded file again for sharing.
     */
    public String picName;

    /**
     * 0 means still pictures loaded with setImageURI; any other value means animated pictures
     * played through an auto-playing Fresco controller.
     */
    public int previewType = 0;

    /**
     * Last action the user chose, 1 for save and 2 for share; kept so the reward video close
     * callback knows which download to start.
     */
    public int actionType = 1;

    public FrameLayout adLayout;

    public AdManager adManager;

    /**
     * Created once in initView and reused for every download; handler shows it on the first
     * progress message and dismisses it on success or failure.
     */
    public ProgressDialog progressDialog;

    /**
     * Attaches an interaction listener to each loaded ad, renders the ad and puts its view in
     * adLayout; since renderAdView clears the container first, the last ad of the list is the one
     * left in it.
     */
    public final void addNativeAds(List<TTNativeExpressAd> ads) {
        for (final TTNativeExpressAd ad : ads) {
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
            // render is called before the view is placed; the listener callbacks are empty, so
            // render success or failure changes nothing here.
            ad.render();
            renderAdView(adLayout, ad);

        }
    }

    /**
     * Wires up dislike handling and, only for ads whose interaction type is a download, the
     * download listener.
     */
    public final void setupAd(FrameLayout contentLayout, TTNativeExpressAd ttNativeExpressAd) {
        setupDislike(ttNativeExpressAd, false);
        if (ttNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            setupDownloadListener(ttNativeExpressAd);
        }
    }

    /**
     * With isCsj true, a custom DislikeDialog is attached only if the ad offers at least one
     * filter word; otherwise the SDK's own dislike callback is used.
     */
    public final void setupDislike(TTNativeExpressAd nativeExpressAd, boolean isCsj) {
        if (isCsj) {
            DislikeInfo dislikeInfo = nativeExpressAd.getDislikeInfo();
            if (dislikeInfo != null) {
                List<FilterWord> words = dislikeInfo.getFilterWords();
                if (words != null && !words.isEmpty()) {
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
                    nativeExpressAd.setDislikeDialog(dislikeDialog);
                }
            }
        } else {
            nativeExpressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Picking any dislike reason hides the whole ad area.
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    // Cancelling the dislike menu also hides the ad area, the same as picking a
                    // reason.
                    adLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Registers download progress callbacks for download-type ads; each callback first checks
     * canHandle, which returns true here, and then does nothing further.
     */
    public final void setupDownloadListener(TTNativeExpressAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            // Flips to true on the first active-download callback and stays true for the life of
            // this listener.
            public boolean hasShow = false;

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
                if (!hasShow) {
                    hasShow = true;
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
     * Downloads the picture into the "emoji" folder; type 1 only saves it, any other type hands the file on to PicActivity.
     */
    public final void downloadEmoji(int type,String fileName,String downloadUrl) {
        // Target folder is the app's external files directory plus "emoji"; handler rebuilds this
        // same path with picName for sharing, so the two must stay in step.
        String path = getExternalFilesDir(null) + File.separator + "emoji";
        DownloadManager.getInstance().download(downloadUrl,path,fileName,new DownloadManager.DownloadListener(){
            @Override
            public void onDownloading(int progress) {
                Log.e("devlog","onDownloading");
                // Progress goes through handler, whose handleMessage runs on the looper it was
                // created on, so dialog updates happen there whatever thread the download reports
                // from.
                Message message = new Message();
                message.what = 9;
                message.obj = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadSuccess(File file) {
                Log.e("devlog","onDownloadSuccess");
                // The captured type, not the actionType field, picks the follow-up: 1 posts
                // message 1 for the saved toast, anything else posts message 2 to share.
                if (type == 1){
                    handler.sendEmptyMessage(1);
                }else {
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("devlog","onDownloadFailed = "+e.getMessage());
                // Failure posts message 3, which closes the dialog and shows a network error
                // toast.
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Dispatcher for download results: 1 saved, 2 share the file, 3 failed, 9 progress update.
     * Message 0 comes from the delayed send in initView and only reads the firstRule preference.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                boolean show = (boolean) PreferenceStore.get(context,"wall_data","firstRule",false);

            }else if (msg.what == 1){
                // initView creates progressDialog, so it exists here; if no progress message came
                // first, the dialog was never shown and dismiss has nothing visible to close.
                progressDialog.dismiss();
                Toast.makeText(EmojiActivity.this,"下载成功，已保存本地",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 2){
                progressDialog.dismiss();
                // Builds the same path downloadEmoji wrote to, from the current picName, and hands
                // it to PicActivity.shareImage.
                PicActivity.shareImage(context,getExternalFilesDir(null) + File.separator + "emoji" + File.separator + picName);
            }else if (msg.what == 3){
                progressDialog.dismiss();
                Toast.makeText(EmojiActivity.this,"下载失败，请检查网络",Toast.LENGTH_SHORT).show();
            }else if (msg.what == 9){
                // msg.obj carries the boxed int from onDownloading; style and message are set
                // again on each update, and the dialog is shown only if it is not already showing.
                int progress = (int) msg.obj;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(progress);
                progressDialog.setMessage("下载进度");
                if (!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }
        }
    };

    /**
     * Sets up dislike and download handling, then clears the container and adds the ad's express
     * view only when that view has no parent, since adding a view that already has a parent
     * throws. Returns the container.
     */
    public final View renderAdView(FrameLayout mFeedContainer, TTNativeExpressAd mTTAd) {
        View feedView = null;
        setupAd(mFeedContainer, mTTAd);
        if (mFeedContainer != null) {
            feedView = mTTAd.getExpressAdView();
            if (feedView != null) {
                mFeedContainer.removeAllViews();
                if (feedView.getParent() == null) {
                    mFeedContainer.addView(feedView);
                }
            }
        }
        return mFeedContainer;
    }

    /**
     * Requests one express ad whose accepted width is the screen width; loaded ads go to
     * addNativeAds, and errors are only logged.
     */
    public final void loadAd() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setExpressViewAcceptedSize(width, 0)
                .setAdCount(1)
                .build();

        adManager.ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("ADManager"," code = "+code+"  ,message = "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("ADManager"," onNativeExpressAdLoad = "+ads.size());
                // An empty result returns early, so addNativeAds only ever gets at least one ad.
                if (ads.isEmpty()) {
                    return;
                }

                addNativeAds(ads);
            }
        });
    }

    /**
     * Refills selectedUrls with eight picks, each an independent uniform index into allUrls, so
     * the same URL can appear more than once. For example, with the pool of 143 animated pictures
     * each nextInt returns 0 to 142. allUrls must not be empty, because nextInt(0) throws.
     */
    public final void refreshEmojis(){
        selectedUrls.clear();
        int random = new Random().nextInt(allUrls.size());
        int random1= new Random().nextInt(allUrls.size());
        int random2= new Random().nextInt(allUrls.size());
        int random3 = new Random().nextInt(allUrls.size());
        int random4= new Random().nextInt(allUrls.size());
        int random5= new Random().nextInt(allUrls.size());
        int random6 = new Random().nextInt(allUrls.size());
        int random7= new Random().nextInt(allUrls.size());
        selectedUrls.add(allUrls.get(random));
        selectedUrls.add(allUrls.get(random1));
        selectedUrls.add(allUrls.get(random2));
        selectedUrls.add(allUrls.get(random3));
        selectedUrls.add(allUrls.get(random4));
        selectedUrls.add(allUrls.get(random5));
        selectedUrls.add(allUrls.get(random6));
        selectedUrls.add(allUrls.get(random7));
        // The adapter is built once with this list; later calls only notify it that the contents
        // changed.
        if(adapter == null){
            adapter = new MovisAdapter(context, selectedUrls);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // Tapping a cell makes it the current picture: picPath and picName change, so the next
        // save or share acts on the tapped one.
        adapter.setOnItemClickListener(new MovisAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                picPath = selectedUrls.get(position);
                String[] split = picPath.split("/");
                // picName is the text after the last '/'; for example, a URL ending in
                // "emoji_g-_7_.gif" gives "emoji_g-_7_.gif".
                picName = split[split.length - 1];
                // previewType picks plain URI loading or an auto-playing controller, the same
                // choice initData made for the first preview.
                if (previewType == 0){
                    previewImage.setImageURI(selectedUrls.get(position));
                }else{
                    // animated pictures play automatically
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(selectedUrls.get(position)).build();
                    previewImage.setController(controller);
                }
            }
        });
    }

    /**
     * Plays the cached rewarded video only when AdManager holds one and flags it ready; otherwise
     * it shows a toast and asks for a new load, and no download starts.
     */
    public final void showRewardAd() {
        TTRewardVideoAd rewardVideoAd = adManager.rewardVideoAd;
        if (rewardVideoAd != null && adManager.rewardVideoReady) {
            adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d(TAG, "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "Callback --> rewardVideoAd close");
                    // The download starts on close with no check of the reward result; actionType
                    // decides whether it ends in a save or a share.
                    adManager.loadRewardAd(context);
                    downloadEmoji(actionType,picName,picPath);
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "Callback --> rewardVideoAd complete");
                    // A completed video also asks for the next ad, so loadRewardAd can run twice
                    // for one viewing, once here and once on close.
                    adManager.loadRewardAd(context);
                }

                @Override
                public void onVideoError() {
                    Log.e(TAG, "Callback --> rewardVideoAd error");
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e(TAG, "Callback --> " + logString);
                }


                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the reference keeps the same ad from being shown twice; the next one comes
            // from loadRewardAd.
            adManager.rewardVideoAd = null;
        } else {
            Toast.makeText(context,"请先加载广告",Toast.LENGTH_SHORT).show();
            adManager.loadRewardAd(context);
        }
    }

    /**
     * Shown before save or share once the cutoff has passed. Tapping outside does not close it;
     * its button closes it and goes on to the rewarded video.
     */
    public final void showPayDialog(){
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.q);
        dialog.setCanceledOnTouchOutside(false);
        TextView payButton = dialog.findViewById(R.id.l0);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRewardAd();
            }
        });
        dialog.show();
    }

    /**
     * Reads the picture URL and type from the intent, fills allUrls from the matching numbered
     * series and then fills the grid. The "path" extra must be present, since split on null
     * throws, and initView must already have run, because previewImage and recyclerView are used
     * here.
     */
    @Override
    public void initData() {
        allUrls = new ArrayList<>();
        picPath = getIntent().getStringExtra("path");
        int length = picPath.split("/").length;
        picName = picPath.split("/")[length - 1];
        previewType = getIntent().getIntExtra("type",0);
        if (previewType == 0){
            previewImage.setImageURI(picPath);
            // Loop bounds are exclusive, so each series runs from 1 to bound minus 1: 80 + 181 +
            // 81 + 92 + 237 gives 671 still pictures.
            for (int x = 1; x < 81; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_d-_"+x+"_.jpeg");
            }
            for (int x = 1; x < 182; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_gx-_"+x+"_.jpg");
            }
            for (int x = 1; x < 82; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_l-_"+x+"_.jpeg");
            }
            for (int x = 1; x < 93; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_z-_"+x+"_.jpeg");
            }
            for (int x = 1; x < 238; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_xn-_"+x+"_.jpg");
            }
        }else {
            DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(picPath).build();
            previewImage.setController(controller);
            // 143 animated pictures, numbered 1 to 143.
            for (int x = 1; x < 144; x++) {
                allUrls.add("https://images.example/wp-content/uploads/2022/09/emoji_g-_"+x+"_.gif");
            }
        }
        // selectedUrls has to exist before refreshEmojis, which clears and refills it.
        selectedUrls = new ArrayList<>();
        refreshEmojis();
    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0,0);
        StatusBarHelper.setLightMode(true,activity);
        adManager = AdManager.getInstance();
        adLayout = findViewById(R.id.e);
        backButton = findViewById(R.id.h);
        saveText = findViewById(R.id.e0);
        shareText = findViewById(R.id.v0);
        recyclerView = findViewById(R.id.O);
        previewImage = findViewById(R.id.k);
        refreshText = findViewById(R.id.A0);
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        refreshText.setOnClickListener(this);

        // ads are only loaded after this date
        if( System.currentTimeMillis() > DateUtils.parseSeconds("yyyy-MM-dd","2024-10-31") * 1000L ){
            // Past the cutoff, the firstRule flag decides: if it is set, an ad loads now; if not,
            // message 0 is posted after ten seconds, and that message only rereads the flag and
            // loads nothing.
            boolean show = (boolean) PreferenceStore.get(context,"wall_data","firstRule",false);
            if (show){
                loadAd();
            }else{
                handler.sendEmptyMessageDelayed(0,10000);
            }
        }

        // An existing progressDialog is kept. It is made non-cancelable so the user can't dismiss
        // it while a download runs.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);

        // Four columns, so the eight picks from refreshEmojis fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration4(10));

    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The parseSeconds result is scaled by 1000 so it can be compared with currentTimeMillis.
        long deadline = DateUtils.parseSeconds("yyyy-MM-dd","2024-10-31") * 1000L;
        boolean pay_result = (boolean) PreferenceStore.get(context, "wall_data", "pay_result", false);
        int i = v.getId();
        if(i == R.id.h) {
            finish();
        }else if(i == R.id.e0) {
            actionType = 1;
            if (pay_result){
                downloadEmoji(1,picName,picPath);
            }else {
                if (currentTime > deadline){
                    showPayDialog();
                }else {
                    downloadEmoji(1,picName,picPath);
                }
            }
        }else if(i == R.id.v0) {
            actionType = 2;
            if (pay_result){
                downloadEmoji(2,picName,picPath);
            }else {
                if (currentTime > deadline){
                    showPayDialog();
                }else {
                    downloadEmoji(2,picName,picPath);
                }
            }
        }else if(i == R.id.A0) {
            refreshEmojis();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.b;
    }
}
