/*
 * Stand-in for the WeChat open SDK's answer: the command it answers and its error code.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
    }
}
