/*
 * Shows a membership purchase screen with a list of four plans, a sideways strip of member
 * benefits, a pay button and a close button. Tapping a plan records its row position. Tapping pay
 * maps that position to a fee and posts it as a form through OkHttp. When the reply parses, its
 * fields are copied into a WeChat PayReq and handed to the API object that initView creates. When
 * any reply arrives, the chosen position is written to preferences, and an analytics event with
 * the fee is logged as soon as the request is queued.
 */
package com.mx.brirarix.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.adapter.VipHorAdapter;
import com.mx.brirarix.base.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.PlanAdapter;
import model.BenefitItem;
import model.PlanItem;
import utils.PreferenceStore;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

    public TextView payButton;
    public ImageView closeButton;

    public ListView planListView;
    public PlanAdapter planAdapter;

    public OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Holds the zero-based row position of the chosen plan, not the plan's own number. The initial
     * 1 is the second row, which onClick maps to 4990, the same as totalFee's starting value.
     */
    public int selectedPlan = 1;
    /**
     * The fee is a string equal to the displayed price times 100, so the row showing ¥ 49.9 sends
     * 4990.
     */
    public String totalFee = "4990";

    /**
     * Assigned only at the end of initView, so the pay callback depends on initView having run
     * first.
     */
    public IWXAPI wxApi;

    public RecyclerView benefitRecyclerView;

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);

        payButton = findViewById(R.id.r0);
        payButton.setOnClickListener(this);
        closeButton = findViewById(R.id.h);
        closeButton.setOnClickListener(this);

        planListView = findViewById(R.id.s);
        // The third PlanItem argument numbers the plans 1 to 4, while the selection below uses the
        // 0-based row position.
        List<PlanItem> planItems = new ArrayList<>();
        planItems.add(new PlanItem("30天", "¥ 9.9", 1));
        planItems.add(new PlanItem("180天", "¥ 49.9", 2));
        planItems.add(new PlanItem("365天", "¥ 79.9", 3));
        planItems.add(new PlanItem("永久会员", "¥ 99.9", 4));

        planAdapter = new PlanAdapter(context, planItems);
        planListView.setAdapter(planAdapter);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row in the adapter and keeps its position for onClick;
                // positions 0 to 3 line up with the four plans added above.
                planAdapter.setSelected(position);
                selectedPlan = position;
            }
        });

        benefitRecyclerView = findViewById(R.id.T);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        benefitRecyclerView.setLayoutManager(layoutManager);

        List<BenefitItem> benefitItems = new ArrayList<>();
        benefitItems.add(new BenefitItem(R.mipmap.f, "无限下载"));
        benefitItems.add(new BenefitItem(R.mipmap.g, "去除广告"));
        benefitItems.add(new BenefitItem(R.mipmap.i, "精选推荐"));
        benefitItems.add(new BenefitItem(R.mipmap.k, "VIP标识"));
        benefitItems.add(new BenefitItem(R.mipmap.h, "会员模块"));
        benefitItems.add(new BenefitItem(R.mipmap.j, "表情下载"));

        VipHorAdapter vipHorAdapter = new VipHorAdapter(context, benefitItems);
        benefitRecyclerView.setAdapter(vipHorAdapter);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.h;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Position 0 sends 990, 1 sends 4990 and 2 sends 7990; position 3, or any other value,
        // falls through to 9990.
        if (id == R.id.r0) {
            if (selectedPlan == 0) {
                totalFee = "990";
            } else if (selectedPlan == 1) {
                totalFee = "4990";
            } else if (selectedPlan == 2) {
                totalFee = "7990";
            } else {
                totalFee = "9990";
            }
            FormBody formBody = new FormBody.Builder()
                    .add("appId", "YOUR_WECHAT_APP_ID")
                    .add("userId", "example_user")
                    .add("totalFee", totalFee)
                    .build();
            // The brirarix.order.url system property overrides the endpoint; without it the
            // built-in default is used.
            Request request = new Request.Builder()
                    .url(System.getProperty("brirarix.order.url", "http://203.0.113.10:8080/v1/weixin/apppay.json"))
                    .post(formBody)
                    .build();
            // enqueue runs the call on OkHttp's worker threads, so onClick returns at once and
            // both callbacks below run off the main thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("WallpaperLog", "IOException = " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("WallpaperLog", "onResponse = " + response.toString());
                    // Stores the chosen position under "save_data" before the success check, so it
                    // is written for any HTTP reply, error statuses included. Nothing is written
                    // when onFailure runs instead.
                    PreferenceStore.put(context, "wall_data", "save_data", selectedPlan);
                    if (response.isSuccessful()) {
                        try {
                            // The body must be a JSON object carrying every key read below. If any
                            // key is missing, getString throws JSONException, sendReq is skipped
                            // and only the stack trace is printed.
                            JSONObject responseBody = new JSONObject(response.body().string());
                            Log.e("WallpaperLog", responseBody.toString());
                            String appId = responseBody.getString("appid");
                            String partnerId = responseBody.getString("partnerid");
                            String prepayId = responseBody.getString("prepayid");
                            String packageValue = responseBody.getString("package");
                            String nonceStr = responseBody.getString("noncestr");
                            String timeStamp = responseBody.getString("timestamp");
                            String extData = responseBody.getString("extdata");
                            String sign = responseBody.getString("sign");

                            PayReq request = new PayReq();
                            request.appId = appId;
                            request.partnerId = partnerId;
                            request.prepayId = prepayId;
                            request.packageValue = packageValue;
                            request.nonceStr = nonceStr;
                            request.timeStamp = timeStamp;
                            request.extData = extData;
                            request.sign = sign;

                            // The boolean only tells whether the request was handed to WeChat, not
                            // whether the payment completed; here it is only logged.
                            boolean result = wxApi.sendReq(request);
                            Log.e("WallpaperLog", "result = " + result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Runs right after queueing and before any reply, so the event records the fee on
            // every tap, paid or not, under the key "prise".
            Map<String, Object> map = new HashMap<>();
            map.put("prise", totalFee);
            MobclickAgent.onEventObject(this, "wp_pay", map);
        } else if (id == R.id.h) {
            finish();
        }
    }
}
