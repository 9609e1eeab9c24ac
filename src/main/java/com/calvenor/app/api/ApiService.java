/*
 * Declares the HTTP endpoints the app calls through Retrofit: user info, WeChat and phone login,
 * SMS code request, logout, picture-book image search, phone binding and pen binding. Every method
 * except bindPen returns an RxJava Flowable wrapping a Result of its payload type, while bindPen
 * returns a plain Call of BindPenResult.
 */
package com.calvenor.app.api;

import com.calvenor.app.bean.BindPenResult;
import com.calvenor.app.bean.ImageSearchResult;
import com.calvenor.app.bean.ResultBean;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.network.Result;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 请求结果返回接口
 */
public interface ApiService {

    /*user info**************************************************************************************/
    @GET("api/user/userinfo")
    Flowable<Result<UserInfoBean.DataBean>> getUserInfo();

    /*event**************************************************************************************/
    @POST("/api/wechat/login")
    @FormUrlEncoded
    Flowable<Result<UserInfoBean.DataBean>> weChatLogin(@Field("code") String code);

    /**
     * Retrofit resolves paths that start with a slash from the host root and paths without one
     * under the base URL's path, so the two forms differ when the base URL has a path.
     */
    @POST("/api/login/phone")
    @FormUrlEncoded
    Flowable<Result<UserInfoBean.DataBean>> phoneLogin(@Field("phone") String phone, @Field("sms_code") String sms_code);

    @POST("api/login/sms-code")
    @FormUrlEncoded
    Flowable<Result<ResultBean>> verifyCode(@Field("phone") String phone);



    @POST("/api/logout")
    Flowable<Result<Object>> logout();

    @FormUrlEncoded
    @POST("api/baidu/aip/picturebook-search-image")
    Flowable<Result<ImageSearchResult>> pictureBookSearchImage(@Field("image") String image);

    @POST("api/user/phone-bind")
    @FormUrlEncoded
    Flowable<Result<UserInfoBean.DataBean>> bindPhone(@Field("phone") String phone,@Field("sms_code") String sms_code, @Field("code") String code);

    /**
     * Sends its three values as GET query parameters, and nothing is sent until the returned Call
     * is executed or enqueued.
     */
    @GET("member/qcode/qcode_scan")
    Call<BindPenResult> bindPen(@Query("code") String code, @Query("userGuid") int userGuid, @Query("token") String token);

}
