/*
 * Lists 519 avatar URLs from five numbered series in a three-column grid. Tapping one opens
 * HeaderActivity and passes the tapped URL in the headerPath extra. initView creates the list and
 * the adapter and initData fills them, so initView must run first.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.HeaderAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration;

import app.popup.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class HeaderListActivity extends BaseActivity {

    public HeaderAdapter adapter;

    public List<String> headerUrls;

    public RecyclerView recyclerView;


    @Override
    public int getLayoutId() {
        return R.layout.e;
    }

    @Override
    public void initData() {
        // Each loop bound is one past the last index, so the five series add 62, 128, 139, 60 and
        // 130 URLs.
        for (int i = 1; i < 63; i++) {
            headerUrls.add("https://images.example/wp-content/uploads/2022/09/h_ka-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 129; i++) {
            headerUrls.add("https://images.example/wp-content/uploads/2022/09/h_new-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 140; i++) {
            headerUrls.add("https://images.example/wp-content/uploads/2022/09/h_zr-_" + i + "_.jpeg");
        }
        for (int i = 1; i < 61; i++) {
            headerUrls.add("https://images.example/wp-content/uploads/2022/09/h_gx-_" + i + "_.jpeg");
        }


        for (int i = 1; i < 131; i++) {
            headerUrls.add("https://images.example/wp-content/uploads/2022/09/h_ns-_" + i + "_.jpeg");
        }

        // The adapter already holds this list from initView; setData is called after all URLs are
        // added.
        adapter.setData(headerUrls);
    }

    @Override
    public void initView() {
        headerUrls = new ArrayList<>();
        recyclerView = findViewById(R.id.Q);
        adjustLayoutForStatusBar(R.id.x0, 0);
        StatusBarHelper.setLightMode(true, activity);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        adapter = new HeaderAdapter(context, headerUrls);
        adapter.setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, HeaderActivity.class);
                // The extra key must match the one HeaderActivity reads in its initView.
                intent.putExtra("headerPath", headerUrls.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);


        findViewById(R.id.h).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
