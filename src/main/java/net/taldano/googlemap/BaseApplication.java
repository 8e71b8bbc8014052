package net.taldano.googlemap;

import android.app.Application;

import net.taldano.googlemap.bean.ConfigBean;
import net.taldano.googlemap.utils.CommonUtils;

public class BaseApplication extends Application {
    //服务器返回的最新配置
    public static ConfigBean config;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every other CommonUtils method reads the context stored here, so this must run first.
        CommonUtils.init(this);
    }

    /**
     * 是否会员: the last config from the server says vip 1.
     */
    public static boolean isVip() {
        return config != null && config.vip == 1;
    }
}
