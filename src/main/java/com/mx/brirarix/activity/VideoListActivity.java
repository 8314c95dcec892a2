/*
 * Shows a three-column grid of 75 wallpaper thumbnails and opens the matching video in
 * VideoActivity on tap. The thumbnail and video URL lists are filled in the same loop, so index i
 * in one always pairs with index i in the other. The adapter's click position therefore indexes
 * videoUrls directly.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.VideoListAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import app.popup.StatusBarHelper;

/**
 * Des: 动态壁纸列表
 *
 */
public class VideoListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;

    private ImageView backButton;

    private List<String> videoUrls;
    private List<String> thumbnailUrls;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.title_layout,0);
        StatusBarHelper.setLightMode(true,activity);
        recyclerView = findViewById(R.id.video_list);
        videoUrls = new ArrayList<>();
        thumbnailUrls = new ArrayList<>();
        // Counts down from 75 to 1, so position 0 holds item 75 and position 74 holds item 1.
        for (int i = 75; i > 0; i--) {
            String imgUrl = "https://wallpapers.example/wp-content/uploads/2022/11/slt-_" + i + "_.jpg";
            String videoUrl = "https://wallpapers.example/wp-content/uploads/2022/11/s-_" + i + "_.mp4";
            thumbnailUrls.add(imgUrl);
            videoUrls.add(videoUrl);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        int spacingInPixels = 10; // 设置间距大小（可以根据需要进行调整）
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        // The adapter gets only the thumbnails; the video URL is looked up by position on click.
        adapter = new VideoListAdapter(context, thumbnailUrls);

        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(VideoListActivity.this,VideoActivity.class);
                // The extra key must match the one VideoActivity reads in initView.
                intent.putExtra("videoPath",videoUrls.get(position));
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        backButton = findViewById(R.id.back_imageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_list;
    }

}
