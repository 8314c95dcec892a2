/*
 * VIP wallpaper grid whose picture URLs are generated from numbered file names instead of fetched
 * from a server. The network check only decides whether to build the list. onStart and
 * pull-to-refresh reset pageIndex to 1 and clear the list; load-more adds 15 to pageIndex. Each
 * call ends in loadPictures, which appends items to the shared picList, hands it to the adapter,
 * and ends the refresh or, after a delay through handler, the load-more animation. setupViews must
 * run, from onCreateView, before onStart, because it creates picList, the URL prefixes, and the
 * adapter.
 */
package com.mx.brirarix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.activity.OrderActivity;
import com.mx.brirarix.activity.PicActivity;
import com.mx.brirarix.adapter.PicAdapter;
import com.mx.brirarix.base.BaseFragment;
import com.mx.brirarix.util.SpaceItemDecoration;
import com.mx.brirarix.widget.refresh.BGARefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import bean.PicItem;

import refresh.RefreshViewHolder;

import utils.NetUtils;
import utils.PreferenceStore;

import app.popup.StatusBarHelper;
import app.popup.WallpaperPopup;

public class VipFragment extends BaseFragment implements BGARefreshLayout.Delegate, View.OnClickListener {
    public RecyclerView recyclerView;
    public PicAdapter picAdapter;
    public List<PicItem> picList;
    public BGARefreshLayout refreshLayout;
    /**
     * Inserted into both URL prefixes, so it must be set before setupViews builds them.
     */
    public String category = "vip";
    public String currentUrlPrefix = "";
    public String oldUrlPrefix = "";
    /**
     * Moves 1, 16, 31 and so on; it is the first file offset of the next batch.
     */
    public int pageIndex = 1;
    /**
     * Ceiling for the countdown and the first number of the older batch. With 926, page 1 adds
     * file numbers 926 to 1002 from the older prefix, 77 items.
     */
    public int startIndex = 926;
    public TextView loginText;

    public WallpaperPopup loginPopup;
    public IWXAPI wxApi;

    /**
     * Message 0 stops the load-more indicator; loadPictures posts it 1.5 seconds after appending a
     * later page.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                refreshLayout.endLoadingMore();
            }
        }
    };

    @Override
    public void onBeginRefreshing(BGARefreshLayout layout) {
        if (NetUtils.isNetworkAvailable(getContext())) {
            pageIndex = 1;
            // Clearing before loading stops page 1 from duplicating items already in the list.
            picList.clear();
            loadPictures(pageIndex);
        } else {
            refreshLayout.endRefreshing();
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBeginLoadingMore(BGARefreshLayout layout) {
        if (NetUtils.isNetworkAvailable(getContext())) {
            // Moves to the next batch of 15 offsets, matching the batch size used in loadPictures.
            pageIndex += 15;
            loadPictures(pageIndex);
        } else {
            refreshLayout.endLoadingMore();
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public final void loadPictures(int index) {

        // the first page also lists the older uploads from startIndex upwards
        if (index == 1) {
            // Runs only for the first page, so the 77 older items always lead the list.
            for (int i = startIndex; i < 1003; i++) {
                PicItem picItem = new PicItem(i + "", oldUrlPrefix + i + "_.jpg");
                picList.add(picItem);
            }
        }

        // then 15 newer uploads per page, counting down from startIndex
        for (int i = index; i < index + 15 && i < startIndex; i++) {
            PicItem picItem = new PicItem(i + "", currentUrlPrefix + (startIndex - i) + "_.jpg");
            picList.add(picItem);
        }

        // The same list object is handed over on every call, after being cleared or extended in
        // place.
        picAdapter.setData(picList);

        // A first page ends the pull-to-refresh at once; later pages end load-more through the
        // delayed handler message.
        if (index == 1) {
            refreshLayout.endRefreshing();
        } else
            handler.sendEmptyMessageDelayed(0, 1500);
    }


    public final void setupViews(View rootView) {
        // Only used by the E0 branch of onClick to check for the WeChat client and send the auth
        // request.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

        loginText= rootView.findViewById(R.id.q0);
        loginText.setOnClickListener(this);

        picList = new ArrayList<>();
        currentUrlPrefix = "https://www.wallpaper-cdn.example/wp-content/uploads/2023/06/" + category + "-_";
        oldUrlPrefix = "https://www.wallpaper-cdn.example/wp-content/uploads/2022/11/" + category + "-_";

        refreshLayout = rootView.findViewById(R.id.A);
        refreshLayout.setDelegate(this);

        // Attached before the first refresh so the layout already has its header and footer views.
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(getContext(), true);
        refreshViewHolder.setLoadingImage(R.mipmap.l);
        refreshViewHolder.setBackgroundColorRes(R.color.a);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);


        recyclerView = rootView.findViewById(R.id.P);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // The adapter gets picList itself, so later clears and appends change what it shows.
        picAdapter = new PicAdapter(getContext(), picList);
        picAdapter.setOnItemClickListener(new PicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                String[] pathArray;
                Intent intent = new Intent(getContext(), PicActivity.class);
                String picPath = picList.get(pos).getUrl();

                intent.putExtra("picPath", picPath);

                // The last path segment becomes picName. For current file 925 it is the category,
                // "-_", the number, and "_.jpg", for example "vip-_925_.jpg".
                pathArray = picPath.split("/");
                String picName = pathArray[pathArray.length - 1];
                Log.e("WallpaperLog", " videoName = " + picName);
                intent.putExtra("picName", picName);

                startActivity(intent);
            }
        });
        recyclerView.setAdapter(picAdapter);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.q0) {
            // Records login type 1 before checking the stored nickname, matching the membership
            // entry point on the about screen.
            PreferenceStore.put(context, "user_data", "loginType", 1);

            String nickname = (String) PreferenceStore.get(context, "user_data", "nickname", "");
            // Logged-out users get the login popup; logged-in users go straight to OrderActivity.
            if (TextUtils.isEmpty(nickname)) {
                loginPopup = new WallpaperPopup(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1f);
                    }
                });
            } else {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        } else if (i == R.id.E0) {
            // E0 is the popup's login button, handled here because the popup was created with this
            // fragment as its listener.
            loginPopup.dismiss();
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.z, container, false);
        setTitleBarLayout(rootView, R.id.x0, 0);
        StatusBarHelper.setLightMode(true, getActivity());

        setupViews(rootView);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this screen rebuilds page 1 and drops any pages
        // added by load-more.
        if (NetUtils.isNetworkAvailable(getContext())) {
            pageIndex = 1;
            picList.clear();
            loadPictures(pageIndex);
        } else {
            refreshLayout.endRefreshing();
            Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
