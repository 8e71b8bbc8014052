package net.taldano.googlemap.api;

import android.os.Handler;
import android.os.Looper;

import net.taldano.googlemap.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the RequestApi on AppConfig.BASE_URL; callbacks run on the main thread.
 */
public class ApiService {
    private static RequestApi requestApi;
    private static String baseUrl;

    /**
     * Synchronized so two threads never build separate clients, or read a half-set pair, for one
     * address.
     */
    public static synchronized RequestApi getInstance() {
        // Made again when the address setting has changed.
        if (requestApi == null || !AppConfig.BASE_URL.equals(baseUrl)) {
            // Retrofit hands callbacks to this executor, so they run on the main thread and may
            // touch views.
            final Handler handler = new Handler(Looper.getMainLooper());
            baseUrl = AppConfig.BASE_URL;
            requestApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(handler::post)
                    .build()
                    .create(RequestApi.class);
        }
        return requestApi;
    }
}
