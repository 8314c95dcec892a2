package com.mx.brirarix.wxapi;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import utils.PreferenceStore;

/**
 * WeChat pay callback: WeChat starts it with the answer to OrderActivity's PayReq, which it takes
 * as the login callback takes its answer. A paid order sets wall_data/pay_result, the flag that
 * the download gates read.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PreferenceStore.put(this, "wall_data", "pay_result", true);
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
