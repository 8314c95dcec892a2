/*
 * Shows a three-column grid of wallpapers for one category chosen by the intent's "type" extra,
 * without querying any server. Item URLs are built from a base URL plus consecutive numbers, up to
 * a fixed count for each category. initView maps type to a count and a category code, builds
 * baseUrl, wires the refresh layout and adapter, and loads the first batch. The pull-down and
 * load-more callbacks call loadPics with a new start index. Tapping an item opens PicActivity with
 * the full URL and its last path segment as the file name.
 */
package com.mx.brirarix.activity;

import refresh.RefreshViewHolder;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.PicAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration;
import com.mx.brirarix.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.List;

import bean.PicItem;

import utils.NetUtils;

public class PicListActivity extends BaseActivity implements BGARefreshLayout.Delegate, View.OnClickListener {
    public ImageView backButton;
    public TextView titleText;
    public RecyclerView picRecyclerView;
    public PicAdapter picAdapter;
    public BGARefreshLayout refreshLayout;
    public List<PicItem> picList;
    public String baseUrl = "";
    /**
     * This holds the start index of the latest batch, not a page number: 1, then 16, 31, 46 and so
     * on.
     */
    public int page = 1;

    public int type = 1;
    public String category = "fj";
    /**
     * Stays 0 if type is outside 0–19, in which case the category is "fj" but loadPics adds no
     * items.
     */
    public int totalCount = 0;

    /**
     * Pull-down refresh restarts at index 1 with an emptied list. Without network it only calls
     * endRefreshing() and shows a toast.
     */
    @Override
    public void onBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetUtils.isNetworkAvailable(this)) {
            page = 1;
            picList.clear();
            loadPics(page);
        } else {
            this.refreshLayout.endRefreshing();
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtils.isNetworkAvailable(this)) {
            // Steps the start index by the batch size of 15. Once past totalCount, loadPics adds
            // nothing. With totalCount 33, the start indexes 1, 16 and 31 fill all 33 items, and
            // start 46 adds none, but loading more still ends after the delay.
            page += 15;
            loadPics(page);
        } else {
            this.refreshLayout.endLoadingMore();
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.k;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);
        backButton = findViewById(R.id.h);
        backButton.setOnClickListener(this);
        picList = new ArrayList<>();
        titleText = findViewById(R.id.z0);
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        type = getIntent().getIntExtra("type", 1);
        // Each type gets a category code and the number of pictures available under it; the code
        // becomes part of every URL.
        if (type == 0) {
            totalCount = 846;
            category = "fj";
        } else if (type == 1) {
            totalCount = 361;
            category = "mx";
        } else if (type == 2) {
            totalCount = 361;
            category = "jr";
        } else if (type == 3) {
            totalCount = 1225;
            category = "mv";
        } else if (type == 4) {
            totalCount = 322;
            category = "mh";
        } else if (type == 5) {
            totalCount = 361;
            category = "ka";
        } else if (type == 6) {
            totalCount = 374;
            category = "ys";
        } else if (type == 7) {
            totalCount = 33;
            category = "xt";
        } else if (type == 8) {
            totalCount = 51;
            category = "ty";
        } else if (type == 9) {
            totalCount = 370;
            category = "xk";
        } else if (type == 10) {
            totalCount = 501;
            category = "car";
        } else if (type == 11) {
            totalCount = 79;
            category = "aq";
        } else if (type == 12) {
            totalCount = 438;
            category = "cy";
        } else if (type == 13) {
            totalCount = 308;
            category = "cw";
        } else if (type == 14) {
            totalCount = 502;
            category = "hc";
        } else if (type == 15) {
            totalCount = 303;
            category = "kt";
        } else if (type == 16) {
            totalCount = 321;
            category = "nx";
        } else if (type == 17) {
            totalCount = 974;
            category = "ms";
        } else if (type == 18) {
            totalCount = 305;
            category = "zx";
        } else if (type == 19) {
            totalCount = 378;
            category = "bj";
        }
        // These three categories use a different upload folder and end the prefix with "-_".
        // loadPics must pair them with the matching "_" suffix, or the built URLs will not match.
        if (category.equals("aq") || category.equals("nx") || category.equals("zx")) {
            baseUrl = "https://www.wallpapers.example/wp-content/uploads/2022/09/" + category +"-_";
        } else {
            baseUrl = "https://www.wallpapers.example/wp-content/uploads/2023/06/" + category +"s";
        }

        refreshLayout = findViewById(R.id.A);
        refreshLayout.setDelegate(this);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true);
        refreshViewHolder.setLoadingImage(R.mipmap.l);
        refreshViewHolder.setBackgroundColorRes(R.color.a);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        picRecyclerView = findViewById(R.id.P);
        // Three columns with 10 spacing between items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        picRecyclerView.setLayoutManager(gridLayoutManager);
        picRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        picAdapter = new PicAdapter(this, picList);
        picAdapter.setOnItemClickListener(new PicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(PicListActivity.this, PicActivity.class);
                String picUrl = picList.get(position).getUrl();
                intent.putExtra("picPath", picUrl);
                // The file name is the last path segment. For category "fj", item 5 gives
                // "fjs5s.jpg", which PicActivity uses as the saved file's name.
                String[] picPathArr = picUrl.split("/");
                String picName = picPathArr[picPathArr.length - 1];
                Log.e("mlee", " videoName = " + picName);
                intent.putExtra("picName", picName);
                startActivity(intent);
            }
        });
        picRecyclerView.setAdapter(picAdapter);
        // The first batch is loaded here. Without network only a toast appears, and the list stays
        // empty until a refresh.
        if (NetUtils.isNetworkAvailable(this)) {
            page = 1;
            loadPics(page);
        } else {
            refreshLayout.endRefreshing();
            Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }

    }

    // Adds up to 15 items starting at the given index, up to and including totalCount
    public final void loadPics(int page) {
        // With totalCount 33: start 1 adds 1–15, start 16 adds 16–30, and start 31 adds 31–33.
        for (int i = page; i < page + 15 && i <= totalCount; i++) {
            if (category.equals("aq") || category.equals("nx") || category.equals("zx")) {
                // For "aq", item 5 yields baseUrl + "5_.jpg"; for the other categories it yields
                // baseUrl + "5s.jpg", e.g. a name ending "fjs5s.jpg".
                picList.add(new PicItem(i+"", baseUrl +i+"_" + ".jpg"));
            } else {
                picList.add(new PicItem(i+"", baseUrl +i+"s" + ".jpg"));
            }

        }
        // The adapter is given the same growing list each time, so all earlier batches remain in
        // the grid.
        picAdapter.setData(picList);
        // A refresh (start 1) ends at once. Load-more is ended 1500 ms later through handler
        // message 0, so the loading footer stays visible briefly.
        if (page == 1) {
            refreshLayout.endRefreshing();
        } else {
            handler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    /**
     * The only message used is what 0, posted by loadPics to finish a load-more.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshLayout.endLoadingMore();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.h) {
            finish();
        }
    }
}
