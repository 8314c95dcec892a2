/*
 * Previews one video in full screen and lets the user set it as a live wallpaper. Once storage
 * access is granted, the activity either finds a file of the same name in its video folder or
 * downloads one on a background thread. The surface callback plays a file found at start, or else
 * streams the URL, in a loop. A long press opens the system live wallpaper picker, but unpaid
 * users past a cutoff first get a reward ad prompt, and closing the ad applies the wallpaper. A
 * tap, or any return from the picker, finishes the screen.
 */
package com.mx.brirarix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.VideoWallpaper;

import app.popup.LoadingDialog;
import app.popup.PermissionDialog;

import java.io.File;
import java.io.IOException;

import ad.AdManager;

import utils.DateUtils;
import utils.DownloadManager;
import utils.PreferenceStore;

/**
 * Des: 预览动态壁纸
 *
 */
public class VideoActivity extends BaseActivity {

    /**
     * Path segment of videoUrl used as the cached file name under <external files dir>/video; set
     * once storage permission is granted.
     */
    private String videoUrl;
    /**
     * Stays null until the granted branch of checkStorageAndDownload runs. cached and downloaded
     * only turn true in or after that branch, so the paths built from this name in surfaceCreated
     * and applyWallpaper never see null.
     */
    private String videoName;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private RelativeLayout containerLayout;

    /**
     * Set true only by onDownloadSuccess and reset on progress or failure; applyWallpaper accepts
     * it in place of cached.
     */
    private boolean downloaded = false;
    /**
     * True only when the file already sat in the folder at check time. A download that finishes
     * during this visit leaves it false, so playback keeps streaming the URL.
     */
    private boolean cached = false;
    /**
     * Shown in initView and dismissed only in onPrepared, so it stays up until the player first
     * becomes ready.
     */
    private LoadingDialog loadingDialog;

    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created on the thread that builds the activity. onDownloadSuccess sends message 0 here, the
     * only message sent, so the cache-done toast is shown from that thread rather than from the
     * download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                Toast.makeText(context, "缓存完成", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Registers the surface callbacks. It reads surfaceView, which initView sets, so initView has
     * to run first.
     */
    @Override
    public void initData() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                try {
                    // onStop released the player, so a screen that comes back gets a new one.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // setDataSource is only valid on an idle player, so setup is skipped while a
                    // player is already running.
                    if (!mediaPlayer.isPlaying()) {
                        String path;
                        // cached picks the local copy, e.g. <external files dir>/video/s-_5_.mp4
                        // for a name found in the folder; otherwise the player streams videoUrl
                        // directly.
                        if (cached){
                            path = getExternalFilesDir(null)+ File.separator + "video" + File.separator +videoName;
                        }else {
                            path = videoUrl;
                        }
                        mediaPlayer.setDataSource(path);
                        // Looping keeps the preview repeating until onStop releases the player.
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                loadingDialog.dismiss();
                                mp.start();
                            }
                        });
                        // Preparation runs asynchronously, so surfaceCreated returns at once and
                        // onPrepared starts playback later.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setDisplay(surfaceHolder);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {}
        });
    }

    @Override
    public void initView() {
        // Has to be read before checkStorageAndDownload, which splits it to get videoName.
        videoUrl = getIntent().getStringExtra("videoPath");
        //全屏显示
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Runs before the views are found. The granted path only touches files and starts the
        // download thread, and the other path only shows a dialog.
        checkStorageAndDownload(this);
        loadingDialog = new LoadingDialog(VideoActivity.this, R.style.a);
        loadingDialog.show();
        containerLayout = findViewById(R.id.rl_container);
        surfaceView = findViewById(R.id.player_sv);
        // Only used if the surface appears before any onStop; after a release, surfaceCreated
        // makes a replacement.
        mediaPlayer = new MediaPlayer();

        surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Paid users go straight to applying. Others get the reward ad prompt once the
                // current time passes the cutoff. parseSeconds gives seconds, hence the *
                // 1000 for comparing with milliseconds.
                Boolean payResult = (Boolean) PreferenceStore.get(context,"wall_data","pay_result",false);
                if (payResult) {
                    // The return value is the long-click consumed flag. applyWallpaper always
                    // returns true, so the click listener's finish() does not follow the press.
                    return applyWallpaper();
                }else {
                    if (System.currentTimeMillis() > (DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31") * 1000L)){
                        showRewardPrompt();
                        return true;
                    }
                    return applyWallpaper();
                }
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Only a file on disk can be applied: either one found at start (cached) or one whose download
     * finished (downloaded). Both branches store the same local path under wall_data/dynamic_key
     * and open the picker aimed at VideoWallpaper. While the download is pending, the user only
     * gets a wait toast. Every branch returns true.
     */
    private boolean applyWallpaper(){
        if (cached) {
            // ACTION_CHANGE_LIVE_WALLPAPER with the component extra opens the system preview for
            // VideoWallpaper directly, rather than a list of all live wallpapers.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, VideoWallpaper.class));
            String videoPath = getExternalFilesDir(null)+ File.separator + "video" + File.separator +videoName;
            PreferenceStore.put(getApplicationContext(),"wall_data","dynamic_key",videoPath);
            // onActivityResult checks no request code, so any return from the picker finishes
            // this screen.
            startActivityForResult(intent, 0);
            return true;
        }else if (downloaded){
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, VideoWallpaper.class));
            String videoPath = getExternalFilesDir(null)+ File.separator + "video" + File.separator +videoName;
            PreferenceStore.put(getApplicationContext(),"wall_data","dynamic_key",videoPath);
            startActivityForResult(intent, 0);
            return true;
        }else {
            Toast.makeText(context, "请先等待缓存完成", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    //激励视频广告
    private AdManager rewardAdManager;

    /**
     * Shows the preloaded reward ad only when AdManager holds one flagged ready, then clears it
     * from the manager, so the next call sees null until loadRewardAd supplies another. Otherwise
     * it shows a toast and requests a load, so a later long press can succeed.
     */
    private void showRewardVideo(){
        rewardAdManager = AdManager.getInstance();

        TTRewardVideoAd mttRewardVideoAd = rewardAdManager.rewardVideoAd;
        if (mttRewardVideoAd != null && rewardAdManager.rewardVideoReady){
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d(simpleName, "Callback --> " + "rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(simpleName, "Callback --> " + "rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    // Applies the wallpaper on every close, so it is set whether the reward was
                    // verified or the video was skipped.
                    Log.d(simpleName, "Callback --> " + "rewardVideoAd close");
                    //重新加载
                    rewardAdManager.loadRewardAd(context);
                    applyWallpaper();
                }

                @Override
                public void onVideoComplete() {
                    Log.d(simpleName, "Callback --> " + "rewardVideoAd complete");
                    //重新加载
                    rewardAdManager.loadRewardAd(context);
                }

                @Override
                public void onVideoError() {
                    Log.e(simpleName, "Callback --> " + "rewardVideoAd error");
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
                    Log.e(simpleName, "Callback --> " + "rewardVideoAd has onSkippedVideo");
                }
            });
            rewardAdManager.rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,"scenes_test");
            rewardAdManager.rewardVideoAd = null;
        }else {
            Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
            //重新加载
            rewardAdManager.loadRewardAd(context);
        }
    }

    /**
     * Outside touches cannot close the prompt, but the back key still can, and then neither the ad
     * nor the wallpaper follows. Its confirm button dismisses it and hands over to
     * showRewardVideo.
     */
    private void showRewardPrompt() {
        Dialog promptDialog = new Dialog(context);
        promptDialog.setContentView(R.layout.q);
        promptDialog.setCanceledOnTouchOutside(false);
        //Okay
        promptDialog.findViewById(R.id.l0)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                promptDialog.dismiss();
                                showRewardVideo();
                            }
                        });

        promptDialog.show();
    }

    /**
     * Without write permission (below API 33), this call only shows the explanation dialog and
     * starts no download. onRequestPermissionsResult calls it again once the permission is granted.
     */
    public void checkStorageAndDownload(Activity mContext) {
        try {
            // From API 33 on, the check is skipped. The value stays PERMISSION_GRANTED, so the
            // download branch runs directly.
            int hasWriteStoragePermission = PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                hasWriteStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED){

                // The dialog only explains. The system request starts on confirm, with code 10000,
                // which onRequestPermissionsResult matches before retrying.
                PermissionDialog permissionDialog = new PermissionDialog(context, new PermissionDialog.OnPermissionConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(VideoActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    10000);
                        }else {
                            ActivityCompat.requestPermissions(VideoActivity.this,
                                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                    10000);
                        }
                    }
                });
                permissionDialog.setMessage("下载视频需要存储权限，请您授予该权限");
                permissionDialog.show();

            }else {
                // videoName is the last '/' segment, e.g. a URL ending in /s-_5_.mp4 gives
                // s-_5_.mp4. A null extra makes split throw, which the outer catch swallows, so
                // nothing is cached or downloaded.
                String[] temp = videoUrl.split("/");
                videoName = temp[temp.length - 1];
                Log.e("devlog"," videoName = "+videoName);
                String videoDir = getExternalFilesDir(null)+File.separator+ "video";
                File dirFile = new File(videoDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs(); // 创建文件夹
                }
                // list returns null when the folder could not be made or read. cached then stays
                // false and a download is attempted.
                String[] fileNames = dirFile.list();
                if (fileNames != null) {
                    for (String name : fileNames) {
                        // Exact, case-sensitive name match; other files in the folder are only
                        // logged.
                        if (name.equals(videoName)){
                            cached = true;
                        }
                        Log.e("devlog"," name = "+name);
                    }
                }
                if (!cached){
                    // Runs on its own thread, off the UI thread. The callbacks set downloaded, and
                    // success posts to handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            downloadVideo(videoUrl,videoDir,videoName);
                        }
                    }).start();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission asked for. On grant the
        // check reruns and now takes the download branch.
        if (requestCode == 10000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkStorageAndDownload(this);
        }
    }

    /**
     * 拥有写入权限，直接下载
     */
    private void downloadVideo(String url,String saveDir,String fileName) {
        DownloadManager.getInstance().download(url,saveDir,fileName, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloading(int progress) {
                Log.e("devlog","onDownloading");
                downloaded = false;
            }

            @Override
            public void onDownloadSuccess(File file) {
                Log.e("devlog","onDownloadSuccess");
                downloaded = true;
                // Sent after downloaded is set, so by the time the toast shows, applyWallpaper
                // accepts the file.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e("devlog","onDownloadFailed = "+e.getMessage());
                downloaded = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("devlog","onActivityResult");
        // Shown only when the picker set the wallpaper; backing out of it just finishes.
        if (resultCode == RESULT_OK) {
            Toast.makeText(context, "设置壁纸成功", Toast.LENGTH_SHORT).show();
        }
        finish();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Released in any state, preparing included. After release the player cannot be used
        // again, so surfaceCreated makes a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
