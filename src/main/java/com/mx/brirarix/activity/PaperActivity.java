/*
 * Shows one wallpaper and lets the user set it as the wallpaper, save it to the gallery or share
 * it. initData reads a page URL and a file name from the intent, then scrapes that page with Jsoup
 * on a background thread to find the image URL. Scrape results and download progress come back to
 * the main thread as Handler messages keyed by small integer codes. Each action button stores its
 * kind in wallpaperType and then passes a storage-permission check. Unpaid users past a cutoff
 * must also watch a rewarded video before downloadAndApply fetches the file and carries out the
 * stored action.
 */
package com.mx.brirarix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ad.AdManager;
import app.popup.LoadingDialog;
import utils.DateUtils;
import utils.DownloadManager;
import utils.NetUtils;
import utils.PreferenceStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PaperActivity extends BaseActivity implements View.OnClickListener {

    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The action chosen by the last button: 1 sets the wallpaper, 2 saves to the gallery, 3
     * shares. The permission-result and ad-close paths read it later, so it must be set before
     * checkPermissionAndApply runs.
     */
    public int wallpaperType = 1;
    public String picName;
    public SimpleDraweeView previewImage;
    public RelativeLayout previewLayout, bottomLayout;
    public ImageView backButton, shareButton;
    public TextView setWallpaperButton, saveButton;
    /**
     * Set by fetchPicUrl on the background thread and null until the page has been scraped;
     * downloadAndApply uses whatever value it holds at that moment.
     */
    public String picUrl;
    /**
     * Tracks which of bottomLayout and previewLayout is visible, so a tap on the image can swap
     * them.
     */
    public boolean bottomVisible = true;
    public ProgressDialog progressDialog;
    public String picPath;
    public LoadingDialog loadingDialog;
    public AdManager adManager;

    /**
     * Built as a field initializer on the main thread, so it takes the main Looper and
     * handleMessage runs there, even for messages sent from the scraping or download threads.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 download failed, 2 saved to gallery, 3 wallpaper set, 4 setting failed, 5
            // image URL ready, 6 lock-screen success, 88 page load failed, 9 download progress
            // with the value in obj.
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(PaperActivity.this, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    Toast.makeText(context, "已保存系统相册", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    Toast.makeText(PaperActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(PaperActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    String imageUrl = (String) msg.obj;
                    // Fresco loads the trimmed src. The loading dialog opened in initView is
                    // closed only here or in case 88.
                    previewImage.setImageURI(imageUrl.trim());
                    loadingDialog.dismiss();
                    break;
                case 6:
                    progressDialog.dismiss();
                    Toast.makeText(PaperActivity.this, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
                    break;
                case 88:
                    loadingDialog.dismiss();
                    Toast.makeText(PaperActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    // Switches the dialog to a horizontal bar and shows it on the first progress
                    // message; later messages only move the bar.
                    int progress = (int) msg.obj;
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(progress);
                    progressDialog.setMessage("下载进度");
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.i;
    }

    @Override
    public void initData() {
        // picPath is the page to scrape, and picName later becomes the name of the downloaded
        // file.
        picPath = getIntent().getStringExtra("picPath");
        picName = getIntent().getStringExtra("picName");
        // Jsoup does blocking network I/O, which Android does not allow on the main thread, so the
        // scrape runs on a plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPicUrl(picPath);
            }
        }).start();
    }

    @Override
    public void initView() {
        previewLayout = findViewById(R.id.K);
        previewImage = findViewById(R.id.k);
        bottomLayout = findViewById(R.id.J);
        backButton = findViewById(R.id.h);
        shareButton = findViewById(R.id.m);
        setWallpaperButton = findViewById(R.id.u0);
        saveButton = findViewById(R.id.w0);
        setWallpaperButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.a);
        loadingDialog.show();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        // Not cancellable, so the back key cannot close it during a download. It is closed only by
        // the handler codes or by the share branch.
        progressDialog.setCancelable(false);
        previewImage.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and keeps the layout stable so the preview fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    /**
     * Reports only through the handler. Every failure path ends in code 88: no network, an
     * IOException, a missing detail-section-main element or no matching img.
     */
    public final void fetchPicUrl(String picPath) {
        if (NetUtils.isNetworkAvailable(context)) {
            Document document = null;
            try {
                document = Jsoup.connect(picPath).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also covers a failed fetch, since document stays null when Jsoup throws.
            if (document == null || document.getElementById("detail-section-main") == null) {
                handler.sendEmptyMessage(88);
                return;
            }
            Elements htmlElements = document.getElementById("detail-section-main")
                    .select("table > tbody > tr > td > img");
            if (htmlElements.size() > 0) {
                // attr on an Elements list returns the value from the first element that has the
                // attribute, so when several images match only the first src is used.
                String imageUrl = htmlElements.attr("src");
                picUrl = imageUrl;
                Log.e("WallpaperLog", "href : " + imageUrl);
                Message message = new Message();
                message.what = 5;
                message.obj = imageUrl;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(88);
            }
        } else {
            handler.sendEmptyMessage(88);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.u0) {
            wallpaperType = 1;
            checkPermissionAndApply(PaperActivity.this);
        } else if (id == R.id.w0) {
            wallpaperType = 2;
            checkPermissionAndApply(PaperActivity.this);
        } else if (id == R.id.k) {
            // Exactly one of the two layouts is visible after each tap on the preview.
            if (bottomVisible) {
                bottomVisible = false;
                bottomLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
            } else {
                bottomVisible = true;
                bottomLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.h) {
            finish();
        } else if (id == R.id.m) {
            wallpaperType = 3;
            checkPermissionAndApply(PaperActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for a single permission. A
        // denial does nothing; on a grant, the stored wallpaperType picks the action.
        if (requestCode == 10000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadAndApply(wallpaperType, picName, picUrl);
        }
    }

    public final void downloadAndApply(final int type, final String name, String url) {
        // Files go into a pic folder under the app-specific external directory, and the same path
        // plus name is rebuilt below to find the downloaded file.
        String path = getExternalFilesDir(null) + File.separator + "pic";
        DownloadManager.getInstance().download(url, path, name, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloading(int progress) {
                Log.e("WallpaperLog", "onDownloading");
                Message message = new Message();
                message.what = 9;
                // The progress is boxed into an Integer, so case 9 can unbox it with an int cast.
                message.obj = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadSuccess(File file) {
                Log.e("WallpaperLog", "onDownloadSuccess");
                if (type == 1) {
                    WallpaperManager instance = WallpaperManager.getInstance(PaperActivity.this);
                    try {
                        // Decodes from the rebuilt path rather than from the file argument, so
                        // this depends on DownloadManager saving under exactly path and name. An
                        // IOException from setBitmap sends code 4.
                        instance.setBitmap(BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator + "pic" + File.separator + name));
                        handler.sendEmptyMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(4);
                    }
                } else if (type == 2) {
                    try {
                        // Copies the file into the MediaStore images collection with name as its
                        // title. Code 2 is sent afterwards even when a FileNotFoundException was
                        // caught.
                        MediaStore.Images.Media.insertImage(PaperActivity.this.context.getContentResolver(),
                                file.getAbsolutePath(), name, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(2);
                } else {
                    // Any type other than 1 or 2 shares. The dialog is closed directly here rather
                    // than through a handler code, and then shareImage opens a chooser.
                    progressDialog.dismiss();
                    shareImage(PaperActivity.this.context, getExternalFilesDir(null) + File.separator + "pic" + File.separator + name);
                }
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("WallpaperLog", "onDownloadFailed = " + e.getMessage());
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * The gates run in order: storage permission, then the paid flag, then the date cutoff. Only
     * when all pass does the download start at once; otherwise the permission result or the ad
     * close resumes it. Any exception is printed and the tap has no effect.
     */
    public void checkPermissionAndApply(Activity activity) {
        try {
            int storageWritePermission = PackageManager.PERMISSION_GRANTED;
            // Below Android 13 the legacy write permission is checked; from Android 13 on the
            // check is skipped and the value stays granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                storageWritePermission = ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
            }
            if (storageWritePermission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 10000);
                }
            } else {
                // pay_result defaults to false, so a user with no stored flag is treated as
                // unpaid.
                boolean isOrder = (boolean) PreferenceStore.get(context, "wall_data", "pay_result", false);
                if (!isOrder) {
                    // 未付费用户在该日期之后需先观看激励广告
                    long orderTime = DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31") * 1000L;
                    // parseSeconds gives seconds, so it is multiplied by 1000L, computed as a
                    // long, to compare with the milliseconds from currentTimeMillis.
                    if (System.currentTimeMillis() > orderTime) {
                        showVipDialog();
                    } else {
                        downloadAndApply(wallpaperType, picName, picUrl);
                    }
                } else {
                    downloadAndApply(wallpaperType, picName, picUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no rewarded video is loaded yet, this starts a load, tells the user and returns, so the
     * dialog button must be tapped again later to reach the file.
     */
    public final void loadAndShowRewardAd() {
        adManager = AdManager.getInstance();
        TTRewardVideoAd rewardVideoAd = adManager.rewardVideoAd;
        if (rewardVideoAd == null || !adManager.rewardVideoReady) {
            Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
            adManager.loadRewardAd(context);
            return;
        }
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d("ADManager", "Callback --> rewardVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("ADManager", "Callback --> rewardVideoAd bar click");
            }

            @Override
            public void onAdClose() {
                Log.d("ADManager", "Callback --> rewardVideoAd close");
                // Runs whenever the ad is closed, watched to the end or not: it preloads the next
                // ad and then performs the stored action.
                adManager.loadRewardAd(context);
                downloadAndApply(wallpaperType, picName, picUrl);
            }

            @Override
            public void onVideoComplete() {
                Log.d("ADManager", "Callback --> rewardVideoAd complete");
                adManager.loadRewardAd(context);
            }

            @Override
            public void onVideoError() {
                Log.e("ADManager", "Callback --> rewardVideoAd error");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                       String rewardName, int errorCode, String errorMsg) {
                String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                        " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                Log.e("ADManager", "Callback --> " + logString);
            }

            @Override
            public void onSkippedVideo() {
                Log.e("ADManager", "Callback --> rewardVideoAd has onSkippedVideo");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

            }
        });

        // Clearing the field after showing means this ad object is not shown twice; a later call
        // needs the reload started in the callbacks.
        adManager.rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        adManager.rewardVideoAd = null;
    }

    /**
     * The gate shown to unpaid users. Outside taps do not close it, and its l0 button closes it
     * and moves on to the rewarded ad, whose close unlocks the download.
     */
    public final void showVipDialog() {
        Dialog purchaseDialog = new Dialog(context);
        purchaseDialog.setContentView(R.layout.q);
        purchaseDialog.setCanceledOnTouchOutside(false);
        TextView getForFreeButton = purchaseDialog.findViewById(R.id.l0);
        getForFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                loadAndShowRewardAd();
            }
        });
        purchaseDialog.show();
    }

    /**
     * 分享图片
     *
     * @param context          上下文
     * @param imgPathInSdCard  分享的图片路径
     */
    public static int shareImage(Context context, String imgPathInSdCard) {
        File imageFile = new File(imgPathInSdCard);
        Intent target = null;
        // Every path returns 0, so the result carries no information; a missing file just returns
        // without sharing.
        if (!imageFile.exists()) {
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }
        intent.setType("image/jpeg"); // 分享图片

        target = Intent.createChooser(intent, context.getString(R.string.a));
        // The chooser is started only if some app can handle the send intent, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(target);
        }
        return 0;
    }
}
