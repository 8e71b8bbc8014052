/*
 * Shows three membership plans priced from a server config and takes payment for the chosen one
 * through WeChat or Alipay, then polls the config until it reports membership. onCreate loads the
 * config, binds the prices and enables the pay buttons. startPay checks login, existing
 * membership, price and agreement before createOrder asks the server for an order and passes the
 * reply to weChatPay or aliPay. The ordering flag and the disabled buttons block a second order
 * until finishOrdering releases them. Alipay results return from a worker thread to
 * handleAliPayResult, while WeChat results are read in onResume from the static error code; both
 * paths can lead to confirmMembership and retryConfirm, which share confirmHandler on the main
 * looper.
 */
package net.taldano.googlemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import net.taldano.googlemap.api.ApiService;
import net.taldano.googlemap.model.ConfigResp;
import net.taldano.googlemap.model.WXCodeResp;
import net.taldano.googlemap.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayActivity extends AppCompatActivity {
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WX = "wx";
    /**
     * Delay between membership checks; with MAX_CONFIRM_ATTEMPTS of 4, polling makes at most four
     * config requests separated by three 2-second waits.
     */
    private static final long CONFIRM_INTERVAL_MS = 2000L;
    private static final int MAX_CONFIRM_ATTEMPTS = 4;
    /** 未收到错误码 */
    public static final int WX_RESULT_UNKNOWN = Integer.MIN_VALUE;
    /** 微信支付返回的错误码 */
    public static volatile int sLastWxPayErrCode = WX_RESULT_UNKNOWN;

    private AGConnectUser userInfo;

    /**
     * Whole-unit price of the chosen plan, copied from the config by selectPlan; it stays 0 until
     * the config loads, so startPay refuses to order before then.
     */
    private int selectedPrice = 0;
    private int selectedPeriodIndex = 1;
    private TextView monthPriceView;
    private TextView halfPriceView;
    private TextView yearPriceView;
    private TextView monthOriginView;
    private TextView halfOriginView;
    private TextView yearOriginView;
    private ImageView monthCheckView;
    private ImageView halfCheckView;
    private ImageView yearCheckView;
    private TextView tipsView;
    private RadioGroup radGroup;
    private View payButton;
    private View alipayButton;
    /**
     * Becomes true when any radio in the agreement group changes or when the dialog's agree button
     * is tapped; startPay shows the agreement dialog while it is false.
     */
    private boolean hasAgreed = false;
    /**
     * Set by createOrder and cleared by finishOrdering; while it is true startPay ignores taps,
     * which together with the disabled buttons keeps a single order in flight.
     */
    private boolean ordering = false;
    /**
     * Set only after WeChat accepts the pay request, and consumed by the next onResume to run the
     * WeChat result check once.
     */
    private boolean payLaunched = false;
    /**
     * Runs the delayed retry and resume checks on the main thread so they can touch views;
     * onDestroy clears its queue.
     */
    private final Handler confirmHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest createOrder reply, read by weChatPay for the prepay fields and by aliPay for
     * orderInfo.
     */
    private WXCodeResp orderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pay);
        TextView titleView = findViewById(R.id.navigation_title);
        titleView.setText("会员中心");
        monthPriceView = findViewById(R.id.tv_plan_month_price);
        halfPriceView = findViewById(R.id.tv_plan_half_price);
        yearPriceView = findViewById(R.id.tv_plan_year_price);
        monthOriginView = findViewById(R.id.tv_plan_month_origin);
        halfOriginView = findViewById(R.id.tv_plan_half_origin);
        yearOriginView = findViewById(R.id.tv_plan_year_origin);
        applyStrikeThrough(monthOriginView);
        applyStrikeThrough(halfOriginView);
        applyStrikeThrough(yearOriginView);
        monthCheckView = findViewById(R.id.iv_plan_month);
        halfCheckView = findViewById(R.id.iv_plan_half);
        yearCheckView = findViewById(R.id.iv_plan_year);
        tipsView = findViewById(R.id.tipsView);
        payButton = findViewById(R.id.btn_login);
        alipayButton = findViewById(R.id.btn_alipay);
        // The buttons stay disabled until the config request succeeds and prices are bound, so no
        // order can be placed before a price exists.
        setPayButtonsEnabled(false);
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        // Without a signed-in user there is no uid for the config or order requests, so the screen
        // closes at once.
        if(userInfo == null) {
            Toast.makeText(this, "请先登录.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        ApiService.getInstance().getConfig(userInfo.getUid(), version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // The reply can arrive after the user has left the screen; updating views is
                // skipped then.
                if (isFinishing()) {
                    return;
                }
                ConfigResp resp = response.body();
                // All three plans are read by index below, so fewer than three prices counts as a
                // failed load and the buttons stay disabled.
                if(resp == null || resp.config == null || resp.config.pay == null || resp.config.pay.length < 3) {
                    Toast.makeText(PayActivity.this, "获取套餐失败，请稍后重试.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored globally so selectPlan and BaseApplication.isVip can read it later.
                BaseApplication.config = resp.config;
                bindPlanPrice(monthPriceView, monthOriginView, resp.config.pay[0], originalPrice(0, resp.config.pay));
                bindPlanPrice(halfPriceView, halfOriginView, resp.config.pay[1], originalPrice(1, resp.config.pay));
                bindPlanPrice(yearPriceView, yearOriginView, resp.config.pay[2], originalPrice(2, resp.config.pay));
                if (resp.config.tips != null && resp.config.tips.length() > 0) {
                    tipsView.setText(resp.config.tips);
                }
                // The middle plan is preselected, which also sets selectedPrice from pay[1].
                selectPlan(1);
                setPayButtonsEnabled(true);
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                if (!isFinishing()) {
                    Toast.makeText(PayActivity.this, "获取套餐失败，请稍后重试.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        radGroup = findViewById(R.id.radioGroup);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked change in the group is taken as agreement; nothing here sets
                // hasAgreed back to false.
                hasAgreed = true;
            }
        });
    }

    public void onBackClick(View view) {
        this.finish();
    }

    public void onBtnVipProtolClick(View view) {
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议");
    }

    public void showWebView(String url, String name) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void onPayListClick(View view) {
        Intent intent = new Intent(view.getContext(), PayListActivity.class);
        startActivity(intent);
    }

    public void onFirstPayClick(View view) {
        selectPlan(0);
    }

    public void onSecondPayClick(View view) {
        selectPlan(1);
    }

    public void onThirdPayClick(View view) {
        selectPlan(2);
    }

    /**
     * Marks one of the three check icons and copies that plan's price from the global config; an
     * index outside the pay array keeps the previous price while the icons still change, so index
     * 5 would uncheck all three.
     */
    private void selectPlan(int index) {
        selectedPeriodIndex = index;
        ImageView[] checkViews = new ImageView[]{monthCheckView, halfCheckView, yearCheckView};
        if (BaseApplication.config != null && BaseApplication.config.pay != null
                && index >= 0 && index < BaseApplication.config.pay.length) {
            selectedPrice = BaseApplication.config.pay[index];
        }
        for (int i = 0; i < checkViews.length; i++) {
            if (checkViews[i] == null) {
                continue;
            }
            checkViews[i].setImageResource(i == index ? R.drawable.ic_plan_checked : R.drawable.ic_plan_unchecked);
        }
    }

    /**
     * Prices are whole units, so 30 becomes ¥30.00.
     */
    private String formatPrice(int price) {
        return "¥" + price + ".00";
    }

    /**
     * Derives the struck-through reference price from the first plan's price: the second plan gets
     * six times it, the third twelve times, and the first gets the larger of price plus 8 and 1.8
     * times price rounded. With pay {30, 150, 288} that gives 54, 180 and 360.
     */
    private int originalPrice(int index, int[] pay) {
        int monthPrice = pay[0];
        if (index == 1) {
            return monthPrice * 6;
        }
        if (index == 2) {
            return monthPrice * 12;
        }
        return Math.max(monthPrice + 8, Math.round(monthPrice * 1.8f));
    }

    /**
     * The reference price is shown struck through only when it exceeds the selling price,
     * otherwise its view is hidden; 30 against 54 shows both, while 360 against 360 hides the
     * reference.
     */
    private void bindPlanPrice(TextView priceView, TextView originView, int price, int originalPrice) {
        priceView.setText(formatPrice(price));
        if (originalPrice > price) {
            originView.setText(formatPrice(originalPrice));
            originView.setVisibility(View.VISIBLE);
            applyStrikeThrough(originView);
        } else {
            originView.setVisibility(View.GONE);
        }
    }

    private void applyStrikeThrough(TextView textView) {
        // The bitwise OR keeps the text's other paint flags.
        textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void onPayClick(View view) {
        startPay(CHANNEL_WX);
    }

    public void onAlipayClick(View view) {
        startPay(CHANNEL_ALIPAY);
    }

    /**
     * Checks run in order: an order already in flight, login, existing membership, a chosen price,
     * then agreement. The price is captured at tap time, so changing plans while the dialog is
     * open does not alter the pending order.
     */
    private void startPay(final String channel) {
        if (ordering) {
            return;
        }
        if(userInfo == null) {
            Toast.makeText(this, "请先登录.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (BaseApplication.isVip()) {
            Toast.makeText(this, "您已是会员，无需重复购买.", Toast.LENGTH_SHORT).show();
            return;
        }
        final int price = selectedPrice;
        if(price <= 0) {
            Toast.makeText(this, "请选择会员套餐.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(hasAgreed == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("请先阅读并同意页面下方的VIP会员协议。点击“同意并支付”即表示您已同意协议并将继续支付。");
            builder.setPositiveButton("同意并支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // State may have changed while the dialog was open, so the in-flight and
                    // finishing checks are repeated before ordering.
                    if (ordering || isFinishing()) {
                        return;
                    }
                    radGroup.check(R.id.agreeRadio);
                    hasAgreed = true;
                    // The order amount is the whole-unit price times 100, so a price of 30 is sent
                    // as 3000.
                    createOrder(userInfo.getUid(), price * 100, channel);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            createOrder(userInfo.getUid(), price * 100, channel);
        }
    }

    /**
     * Locks the buttons before the request; the lock is released here when the request fails, when
     * the activity is finishing, or when the payment app could not be started, and is otherwise
     * held until the payment result is handled.
     */
    private void createOrder(String uid, int price, final String channel) {
        ordering = true;
        setPayButtonsEnabled(false);
        ApiService.getInstance().createOrder(uid, price, channel).enqueue(new Callback<WXCodeResp>() {
            @Override
            public void onResponse(Call<WXCodeResp> call, Response<WXCodeResp> response) {
                if (isFinishing()) {
                    finishOrdering();
                    return;
                }
                orderData = response.body();
                // orderData holds the order reply for both channels; a null body is rejected
                // inside aliPay and weChatPay.
                boolean launched = CHANNEL_ALIPAY.equals(channel) ? aliPay() : weChatPay();
                if (!launched) {
                    finishOrdering();
                }
            }

            @Override
            public void onFailure(Call<WXCodeResp> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(PayActivity.this, "下单失败，请稍后重试.", Toast.LENGTH_SHORT).show();
                finishOrdering();
            }
        });
    }

    /**
     * Returns true only when WeChat accepted the request; each false return has already shown its
     * own message, so createOrder only needs to unlock.
     */
    private boolean weChatPay() {
        if(orderData == null || orderData.prepayId == null || orderData.prepayId.length() == 0) {
            Toast.makeText(this, "订单创建失败，请稍后重试.", Toast.LENGTH_SHORT).show();
            return false;
        }
        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI weChatAPI = WXAPIFactory.createWXAPI(this, appId, true);
        weChatAPI.registerApp(appId);
        if(!weChatAPI.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信，无法完成支付.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Every request field comes from the server's order reply rather than from the id used to
        // register the API.
        PayReq req = new PayReq();
        req.appId = orderData.appId;
        req.partnerId = orderData.partnerId;
        req.prepayId = orderData.prepayId;
        req.packageValue = orderData.packageValue;
        req.nonceStr = orderData.nonceStr;
        req.timeStamp = orderData.timeStamp;
        req.sign = orderData.sign;
        if (!weChatAPI.sendReq(req)) {
            Toast.makeText(this, "无法拉起微信支付.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Resetting here means the resume check reads only a code from this payment, and
        // payLaunched tells onResume to run that check.
        sLastWxPayErrCode = WX_RESULT_UNKNOWN;
        payLaunched = true;
        return true;
    }

    /**
     * Returns true as soon as orderInfo is present, because the outcome arrives later through
     * handleAliPayResult, which decides when to unlock.
     */
    private boolean aliPay() {
        if (orderData == null || orderData.orderInfo == null || orderData.orderInfo.length() == 0) {
            Toast.makeText(this, "支付宝订单创建失败，请稍后重试.", Toast.LENGTH_SHORT).show();
            return false;
        }
        final String orderInfo = orderData.orderInfo;
        Log.d("XDY", "alipay orderInfoLen=" + orderInfo.length()
                + ", hasAppId=" + orderInfo.contains("app_id=")
                + ", head=" + orderInfo.substring(0, Math.min(80, orderInfo.length())));
        // payV2 blocks while the Alipay screen is open, so it runs on a worker thread and its
        // result is passed back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> payResult = null;
                try {
                    PayTask alipay = new PayTask(PayActivity.this);
                    payResult = alipay.payV2(orderInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Map<String, String> result = payResult;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAliPayResult(result);
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Maps Alipay's resultStatus to an outcome: 9000 and the pending codes 8000 and 6004 start
     * polling, which keeps the buttons locked until polling ends; 6001 and any other status show a
     * message and unlock. A null result gives an empty status and memo, so it falls to the last
     * branch with the generic message.
     */
    private void handleAliPayResult(Map<String, String> result) {
        String resultStatus = result == null ? "" : result.get("resultStatus");
        String memo = result == null ? "" : result.get("memo");
        Log.d("XDY", "alipay resultStatus=" + resultStatus + ", memo=" + memo
                + ", result=" + (result == null ? "" : result.get("result")));
        // When finishing, nothing is shown and the lock is left as it is.
        if (isFinishing()) {
            return;
        }
        // 9000: 支付成功
        if ("9000".equals(resultStatus)) {
            Toast.makeText(PayActivity.this, "支付成功，正在确认会员状态", Toast.LENGTH_SHORT).show();
            confirmMembership(0);
            return;
        }
        // 6001: 用户取消；8000 / 6004: 结果待确认
        if ("6001".equals(resultStatus)) {
            Toast.makeText(PayActivity.this, "已取消支付", Toast.LENGTH_SHORT).show();
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            Toast.makeText(PayActivity.this, "支付结果确认中，请稍后查看会员状态", Toast.LENGTH_LONG).show();
            confirmMembership(0);
            return;
        } else {
            Toast.makeText(PayActivity.this,
                    (memo != null && memo.length() > 0) ? memo : "支付未完成", Toast.LENGTH_LONG).show();
        }
        finishOrdering();
    }

    /**
     * Polls the server config for vip equal to 1; each round that finds no membership or fails
     * goes to retryConfirm with the same attempt number, which decides whether another round
     * follows.
     */
    private void confirmMembership(final int attempt) {
        // userInfo is reloaded in onResume and may now be null, in which case polling cannot run.
        if (userInfo == null) {
            Toast.makeText(PayActivity.this, "支付成功，请重新登录后查看会员状态", Toast.LENGTH_LONG).show();
            finishOrdering();
            return;
        }
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        ApiService.getInstance().getConfig(userInfo.getUid(), version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                if (isFinishing()) {
                    return;
                }
                ConfigResp resp = response.body();
                if (resp != null && resp.config != null) {
                    // The fresh config is stored even when vip is not yet set, so isVip reflects
                    // the latest reply.
                    BaseApplication.config = resp.config;
                    if (resp.config.vip == 1) {
                        Toast.makeText(PayActivity.this, "会员已开通", Toast.LENGTH_SHORT).show();
                        finishOrdering();
                        PayActivity.this.finish();
                        return;
                    }
                }
                retryConfirm(attempt);
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                retryConfirm(attempt);
            }
        });
    }

    /**
     * Each retry is posted on confirmHandler, so onDestroy cancels any pending one, and the
     * finishing check stops a chain that was queued just before the user left.
     */
    private void retryConfirm(final int attempt) {
        if (isFinishing()) {
            return;
        }
        // With MAX_CONFIRM_ATTEMPTS = 4, the attempt numbered 3 is the last one. After it the user
        // is told the payment is not yet confirmed and to check later, and the lock is released.
        if (attempt + 1 >= MAX_CONFIRM_ATTEMPTS) {
            Toast.makeText(PayActivity.this, "暂未确认支付结果，会员状态稍后刷新，请返回首页查看", Toast.LENGTH_LONG).show();
            finishOrdering();
            return;
        }
        confirmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmMembership(attempt + 1);
            }
        }, CONFIRM_INTERVAL_MS);
    }

    /**
     * Single place that releases the order lock and re-enables both buttons.
     */
    private void finishOrdering() {
        ordering = false;
        setPayButtonsEnabled(true);
    }

    /**
     * Both buttons are toggled together, so neither channel can start while an order from the
     * other is in flight.
     */
    private void setPayButtonsEnabled(boolean enabled) {
        if (payButton != null) {
            payButton.setEnabled(enabled);
        }
        if (alipayButton != null) {
            alipayButton.setEnabled(enabled);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks keeps a queued retry or resume check from running on a
        // destroyed activity.
        confirmHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 当从其他页面返回时，刷新用户信息
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        // Runs only after weChatPay launched WeChat; the flag is cleared first so a later resume
        // does not repeat the check.
        if (payLaunched) {
            payLaunched = false;
            // The check runs 400 ms after resume and reads and resets the shared error code in a
            // single pass.
            confirmHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    int errCode = sLastWxPayErrCode;
                    sLastWxPayErrCode = WX_RESULT_UNKNOWN;
                    // 用户取消
                    if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        finishOrdering();
                        return;
                    }
                    // 0: 成功；其他已知错误码视为失败
                    if (errCode != 0 && errCode != WX_RESULT_UNKNOWN) {
                        finishOrdering();
                        return;
                    }
                    // isVip reads the global config, which may already show membership; otherwise
                    // the server is polled starting from attempt 0.
                    if (BaseApplication.isVip()) {
                        Toast.makeText(PayActivity.this, "会员已开通", Toast.LENGTH_SHORT).show();
                        finishOrdering();
                        PayActivity.this.finish();
                        return;
                    }
                    Toast.makeText(PayActivity.this, "支付结果确认中，请稍候", Toast.LENGTH_SHORT).show();
                    confirmMembership(0);
                }
            }, 400L);
        }
    }
}
