/*
 * Lists every picture in a four-column grid and opens EmojiActivity for the one tapped. initView
 * creates the list, adapter and grid; initData then fills the list with the numbered still and
 * animated series and hands it to the adapter.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.EmojiAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration4;

import java.util.ArrayList;
import java.util.List;

import app.popup.StatusBarHelper;

public class EmojiListActivity extends BaseActivity {

    /**
     * Created empty in initView before the adapter, then filled by initData; the adapter and the
     * click handler both read it.
     */
    public List<String> urls;

    public ImageView backButton;

    public RecyclerView recyclerView;

    public EmojiAdapter adapter;

    @Override
    public void initData() {
        for (int x = 1; x < 81; x++) {
            urls.add("https://images.example/wp-content/uploads/2022/09/emoji_d-_"+x+"_.jpeg");
        }
        for (int x = 1; x < 182; x++) {
            urls.add("https://images.example/wp-content/uploads/2022/09/emoji_gx-_"+x+"_.jpg");
        }
        for (int x = 1; x < 82; x++) {
            urls.add("https://images.example/wp-content/uploads/2022/09/emoji_l-_"+x+"_.jpeg");
        }
        for (int x = 1; x < 93; x++) {
            urls.add("https://images.example/wp-content/uploads/2022/09/emoji_z-_"+x+"_.jpeg");
        }
        for (int x = 1; x < 238; x++) {
            urls.add("https://images.example/wp-content/uploads/2022/09/emoji_xn-_"+x+"_.jpg");
        }
        for (int x = 1; x < 144; x++) {
            urls.add("https://images.example/wp-content/uploads/2023/06/emoji_g-_"+x+"_.gif");
        }
        adapter.setData(urls);
    }

    @Override
    public void initView() {
        urls = new ArrayList<>();
        recyclerView = findViewById(R.id.Q);
        adjustLayoutForStatusBar(R.id.x0, 0);
        StatusBarHelper.setLightMode(true, activity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration4(10));
        adapter = new EmojiAdapter(context,urls);
        adapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // type is always 0 here, so EmojiActivity builds its grid from the still series
                // whatever the tapped item is.
                Intent emoji = new Intent(context, EmojiActivity.class);
                emoji.putExtra("type",0);
                emoji.putExtra("path", urls.get(position));
                startActivity(emoji);
            }
        });
        recyclerView.setAdapter(adapter);
        // The back button only finishes this activity.
        backButton = findViewById(R.id.h);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.c;
    }
}
