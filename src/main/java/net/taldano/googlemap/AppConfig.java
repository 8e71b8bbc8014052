package net.taldano.googlemap;

/**
 * Addresses of the server and the agreement pages. Only BASE_URL is assigned at run time, which
 * ApiService notices on its next call.
 */
public class AppConfig {
    //用户协议
    public static final String PROTOCOL_PAGE_URL = "https://www.taldano.net/app/protocol.html";
    //隐私政策
    public static final String PRIVACY_PAGE_URL = "https://www.taldano.net/app/privacy.html";
    //VIP会员协议
    public static final String VIP_PROTOCOL_PAGE_URL = "https://www.taldano.net/app/vip_protocol.html";
    /**
     * Base address of the app server, ending in "/"; tests and the start point it at the server's
     * replacement on this machine.
     */
    public static String BASE_URL = "https://www.taldano.net/app/api/";
}
