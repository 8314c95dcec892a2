/*
 * Shows one remote picture full screen and, on request, downloads it into the app's external files
 * "pic" folder to set it as wallpaper, insert it into the system gallery, or share it. initData
 * passes the path to the main-thread handler, which loads the preview. Each button sets actionType
 * and then calls checkPermissionAndApply. That call may ask for storage permission, show a pay
 * dialog that leads to a reward video ad, or go straight to downloadPic. Download callbacks post
 * numbered messages to the handler, which drives the progress dialog and the result toasts.
 * actionType is shared state that is read later, after a permission grant or an ad close, so it
 * must be set before the check runs.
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ad.AdManager;

import utils.DateUtils;
import utils.DownloadManager;
import utils.PreferenceStore;

import app.popup.LoadingDialog;
import app.popup.PermissionDialog;

public class PicActivity extends BaseActivity implements View.OnClickListener{
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public SimpleDraweeView previewImage;

    public RelativeLayout previewLayout;
    public RelativeLayout bottomLayout;

    public ImageView backButton;
    public TextView setWallpaperText;
    public TextView saveText;
    public ImageView shareButton;

    public boolean bottomVisible = true;

    /**
     * File name used when saving. PicListActivity passes the last "/"-separated segment of the
     * URL, e.g. "fjs5s.jpg" for item 5 of category "fj".
     */
    public String picName;
    public String picPath;
    public LoadingDialog loadingDialog;
    /**
     * Read again when the permission result or the ad-close callback calls downloadPic, so it
     * holds the last button pressed.
     */
    public int actionType = 1; // 1表示设置壁纸；  2表示保存相册；  3分享图片

    /**
     * Created once in initView; shown by the first progress message (what 9) and dismissed by
     * every result branch.
     */
    public ProgressDialog progressDialog;

    public AdManager adManager;
    @Override
    public int getLayoutId() {
        return R.layout.j;
    }

    public static int shareImage(Context ctx, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.setType("image/jpeg");
        Intent chooser = Intent.createChooser(intent, ctx.getString(R.string.a));
        // The raw intent is checked rather than the chooser; if no app handles an image send,
        // nothing is started and no message is shown.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(chooser);
        }
        return 0;
    }

    @Override
    public void initData() {
        picPath = getIntent().getStringExtra("picPath");
        picName = getIntent().getStringExtra("picName");
        // The path is posted as message what 5, so setImageURI and the dismissal of the loading
        // dialog run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5;
                message.obj = picPath;
                handler.sendMessage(message);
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
        setWallpaperText = findViewById(R.id.u0);
        saveText = findViewById(R.id.w0);

        setWallpaperText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Stays visible until the handler's what-5 branch has set the preview image.
        loadingDialog = new LoadingDialog(this, R.style.a);
        loadingDialog.show();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);
        previewImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each action button stores its code in actionType before the shared permission and pay
        // check, which reads it later.
        if (id == R.id.u0) {
            actionType = 1;
            checkPermissionAndApply(this);
        } else if (id == R.id.w0) {
            actionType = 2;
            checkPermissionAndApply(this);
        } else if (id == R.id.k) {
            // Tapping the image switches between the preview layout and the bottom action bar.
            // bottomVisible records which one is currently shown.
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
            actionType = 3;
            checkPermissionAndApply(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while keeping the layout stable, so the picture can use the whole
        // screen.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10000 is the request code used in checkPermissionAndApply, and only the first result is
        // checked. A grant starts the download with the stored actionType. A denial does nothing
        // further.
        if (requestCode == 10000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPic(actionType, picName, picPath);
        }
    }

    public final void downloadPic(final int actionType, final String picName, final String picPath) {
        // The success branches rebuild this same directory plus picName to read the file back, so
        // the two paths must stay identical.
        String saveDir = this.getExternalFilesDir(null) + File.separator + "pic";
        DownloadManager.getInstance().download(picPath, saveDir, picName, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess(File savePic) {
                Log.e("mlee", "onDownloadSuccess");
                if (actionType == 1) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(PicActivity.this);
                    try {
                        // Decodes the saved file and sets it as wallpaper. Success posts what 3
                        // (success toast); an IOException posts what 4 (failure toast).
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(PicActivity.this.getExternalFilesDir(null) + File.separator + "pic" + File.separator + picName));
                        handler.sendEmptyMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(4);
                    }
                } else if (actionType == 2) {
                    try {
                        // Copies the downloaded file into the MediaStore images collection. What 2
                        // is posted whether or not this throws.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), savePic.getAbsolutePath(), picName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(2);
                } else {
                    // For sharing, the progress dialog is closed here directly and the chooser is
                    // started on the saved file.
                    progressDialog.dismiss();
                    shareImage(context, PicActivity.this.getExternalFilesDir(null) + File.separator + "pic" + File.separator + picName);
                }
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("mlee", "onDownloading");
                // The percentage travels as a boxed Integer in msg.obj and is unboxed in the
                // what-9 branch.
                Message message = new Message();
                message.what = 9;
                message.obj = progress;
                handler.sendMessage(message);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("mlee", "onDownloadFailed = " + e.getMessage());
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Message codes: 1 means download failed, 2 saved to gallery, 3 wallpaper set, 4 wallpaper
     * failed, 5 load the preview from a URL in obj, 6 lock-screen toast, 9 progress value in obj.
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressDialog.dismiss();
                Toast.makeText(PicActivity.this, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                progressDialog.dismiss();
                Toast.makeText(PicActivity.this.context, "已保存系统相册", Toast.LENGTH_SHORT).show();
            }  else if (msg.what == 3) {
                progressDialog.dismiss();
                Toast.makeText(PicActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                progressDialog.dismiss();
                Toast.makeText(PicActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                String picUrl = (String) msg.obj;
                // The URL is trimmed first, so surrounding whitespace in the intent extra does not
                // break the image load.
                previewImage.setImageURI(picUrl.trim());
                loadingDialog.dismiss();
            } else if (msg.what == 6) {
                progressDialog.dismiss();
                Toast.makeText(PicActivity.this, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 9) {
                int progress = (int) msg.obj;
                // The dialog is restyled on every update and shown only once, on the first update
                // that finds it hidden.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(progress);
                progressDialog.setMessage("下载进度");
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    };

    /**
     * An ad is shown only when the manager holds one and marks it ready. Otherwise a toast is
     * shown and a new ad is requested. The download starts only in onAdClose, so closing the ad,
     * whether or not it was watched fully, leads to the download.
     */
    public final void showRewardAd() {
        adManager = AdManager.getInstance();
        TTRewardVideoAd ttRewardVideoAd = adManager.rewardVideoAd;
        if (ttRewardVideoAd != null && adManager.rewardVideoReady) {
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
                    // A replacement ad is requested before the download starts, so the next paid
                    // action has a chance of finding one ready.
                    adManager.loadRewardAd(context);
                    downloadPic(actionType, picName, picPath);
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
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("ADManager", "Callback --> " + logString);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("ADManager", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });

            // 展示广告
            adManager.rewardVideoAd.showRewardVideoAd(activity,
                    TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the reference means each loaded ad is shown at most once; later calls take
            // the else branch until rewardVideoAd is set again.
            adManager.rewardVideoAd = null;
        } else {
            Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
            adManager.loadRewardAd(context);
        }
    }

    /**
     * Touching outside the dialog does not close it. The button closes it and opens the reward ad,
     * which downloads once the ad is closed.
     */
    public final void showPayDialog() {
        final Dialog dialog = new Dialog(context);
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
     * On API 33 and up no runtime check is made and permission counts as granted. Below that,
     * missing write permission shows an explanation dialog whose confirm button requests it with
     * code 10000; onRequestPermissionsResult then continues.
     */
    public void checkPermissionAndApply(Activity act) {
        try {
            boolean hasStoragePermission = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                hasStoragePermission = ContextCompat.checkSelfPermission(act,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            if (!hasStoragePermission) {
                PermissionDialog permissionDialog = new PermissionDialog(context, new PermissionDialog.OnPermissionConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(PicActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 10000);
                        } else {
                            ActivityCompat.requestPermissions(PicActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                        }
                    }
                });
                permissionDialog.setMessage("下载壁纸需要存储权限，请您授予该权限");
                permissionDialog.show();
                return;
            }
            // A stored true under "pay_result" in the "wall_data" store skips the ad gate; the
            // default is false.
            Boolean payResult = (Boolean) PreferenceStore.get(context, "wall_data", "pay_result", false);
            if (payResult) {
                downloadPic(actionType, picName, picPath);
            } else {
                // The cutoff is parsed in seconds and multiplied by 1000 to compare with the
                // millisecond clock. After the cutoff, unpaid users see the pay dialog; before it,
                // the download starts at once.
                long timeSecond = DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31");
                if (System.currentTimeMillis() > timeSecond * 1000L) {
                    showPayDialog();
                } else {
                    downloadPic(actionType, picName, picPath);
                }
            }
        } catch (Exception e) {
            // Any exception in the check is only printed, and no action follows.
            e.printStackTrace();
        }
    }
}
