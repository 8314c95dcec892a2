/*
 * A worker thread fetches and parses the search page with Jsoup. The handler, built on the main
 * thread, takes the selected links back there to fill the grid. imageUrls and pageUrls are
 * parallel lists: index i of each comes from the same link, so a tapped grid position finds its
 * page in pageUrls.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.WallAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.util.SpaceItemDecoration;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the wallpaper site for a keyword. Each result is a link holding an img: the grid shows
 * the img, and a tap opens PaperActivity on the link's page.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public EditText keywordEdit;
    public TextView searchButton;
    public RecyclerView recyclerView;
    public WallAdapter adapter;
    public List<String> imageUrls = new ArrayList<>();
    public List<String> pageUrls = new ArrayList<>();

    /**
     * what 0 carries the result links, what 1 a failed search.
     */
    public Handler handler = new Handler() {
        // The Handler is built with no Looper argument while the activity is constructed, so it
        // runs on the main thread, where the Toast and adapter updates have to happen.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showResults((Elements) msg.obj);
            } else {
                Toast.makeText(context, "搜索失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);
        backButton = findViewById(R.id.back_imageView);
        backButton.setOnClickListener(this);
        keywordEdit = findViewById(R.id.et_keyword);
        searchButton = findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_result);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        adapter = new WallAdapter(context, imageUrls);
        adapter.setOnItemClickListener(new WallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, PaperActivity.class);
                // pageUrls is read at tap time, so it matches the list that showResults last
                // handed to the grid.
                intent.putExtra("picPath", pageUrls.get(position));
                // The picture name is the last path segment of the img's src.
                String[] arr = imageUrls.get(position).split("/");
                // For example, a src ending in /thumbs/abc.jpg gives the name abc.jpg.
                intent.putExtra("picName", arr[arr.length - 1]);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    /**
     * Loads the search page off the main thread and hands its links to the handler.
     */
    public final void search(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL comes from the brirarix.search.url system property when it is
                    // set, else from the default. The keyword is form-encoded as UTF-8, so red car
                    // becomes red+car.
                    Document document = Jsoup.connect(System.getProperty("brirarix.search.url", "https://www.wallpapers.example/?s=")
                            + URLEncoder.encode(keyword, "UTF-8")).get();
                    // The selector keeps only anchors that contain an img, which showResults
                    // relies on when it reads each link's first img.
                    handler.obtainMessage(0, document.select("a:has(img)")).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an IOException reaches here; the handler's else branch then shows the
                    // network failure toast.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    public final void showResults(Elements links) {
        // Fresh lists are built in a single loop, so their indices stay paired.
        pageUrls = new ArrayList<>();
        imageUrls = new ArrayList<>();
        for (Element link : links) {
            pageUrls.add(link.absUrl("href"));
            // absUrl resolves relative href and src values against the page address, so the grid
            // and PaperActivity get full URLs.
            imageUrls.add(link.selectFirst("img").absUrl("src"));
        }
        adapter.setData(imageUrls);
        // An empty result still reaches setData first, so the previous results are cleared before
        // the toast appears.
        if (links.isEmpty()) {
            Toast.makeText(context, "没有找到相关壁纸", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_imageView) {
            finish();
        } else if (id == R.id.tv_search) {
            search(keywordEdit.getText().toString());
        }
    }
}
