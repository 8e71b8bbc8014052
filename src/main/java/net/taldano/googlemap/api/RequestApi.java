/*
 * Retrofit declaration of backend endpoints. Each method posts its arguments as form-encoded
 * fields to the named relative path and returns an unexecuted Call, whose body is parsed into the
 * given response model. Callers run the Call with enqueue or execute, and the base URL comes from
 * the Retrofit instance that implements this interface.
 */
package net.taldano.googlemap.api;

import net.taldano.googlemap.model.BaseResp;
import net.taldano.googlemap.model.ConfigResp;
import net.taldano.googlemap.model.PayListResp;
import net.taldano.googlemap.model.PayStatusResp;
import net.taldano.googlemap.model.WXCodeResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * interface of request
 */
public interface RequestApi {
    @FormUrlEncoded
    @POST("getConfigPro")
    Call<ConfigResp> getConfig(@Field("uid") String uid, @Field("ver") String ver,@Field("channel") String channel);

    @FormUrlEncoded
    @POST("createOrder")
    Call<WXCodeResp> createOrder(@Field("uid") String uid, @Field("price") int price,@Field("channel") String channel);

    @FormUrlEncoded
    @POST("checkPayStatus")
    Call<PayStatusResp> getPayStatus(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("getPayList")
    Call<PayListResp> getPayList(@Field("uid") String uid);


    /**
     * addUser and updateUser send the same three fields and differ only in their path.
     */
    @FormUrlEncoded
    @POST("addUser")
    Call<BaseResp> addUser(@Field("uid") String uid, @Field("name") String name,@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("updateUser")
    Call<BaseResp> updateUser(@Field("uid") String uid, @Field("name") String name,@Field("mobile") String mobile);



}
