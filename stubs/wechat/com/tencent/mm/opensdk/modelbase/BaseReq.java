/*
 * Stand-in for the WeChat open SDK's request type.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract boolean checkArgs();
}
