/*
 * The WeChat SDK delivers results through handleIntent, which calls onReq or onResp on this
 * handler. The screen sets no layout and finishes right after.
 */
package net.taldano.googlemap.wxapi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.taldano.googlemap.PayActivity;

/**
 * WeChat opens this screen with the payment's result; the errCode goes to PayActivity, which
 * reads it when it is shown again.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests started from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are dropped, so only a pay result reaches PayActivity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayActivity.sLastWxPayErrCode = resp.errCode;
        }
    }
}
