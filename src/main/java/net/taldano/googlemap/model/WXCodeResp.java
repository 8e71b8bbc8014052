package net.taldano.googlemap.model;

/**
 * createOrder's answer: the WeChat pay fields, or for Alipay the order string.
 */
public class WXCodeResp extends BaseResp {
    /**
     * Field names must match the answer's JSON keys, because Gson maps by name.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String orderInfo;
}
