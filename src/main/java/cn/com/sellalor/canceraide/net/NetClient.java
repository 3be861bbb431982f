/*
 * Declares Retrofit endpoints, each returning an RxJava Observable of the parsed reply, for login,
 * paged update lists, a multipart mood upload with a photo, severity levels and server config.
 * Retrofit builds the implementation, and every relative path resolves against the base URL given
 * to that builder.
 */
package cn.com.sellalor.canceraide.net;

import cn.com.sellalor.canceraide.bean.BaseResponseBean;
import cn.com.sellalor.canceraide.retrofit_bean.ConfigBean;
import cn.com.sellalor.canceraide.retrofit_bean.DynamicRecordListBean;
import cn.com.sellalor.canceraide.retrofit_bean.LoginUserInfoBean;
import cn.com.sellalor.canceraide.retrofit_bean.SeverityLevelListBean;

import com.squareup.okhttp.RequestBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;

import rx.Observable;

public interface NetClient {

    //用户登录
    @FormUrlEncoded
    @POST("api/Account/Login")
    Observable<LoginUserInfoBean> login(@Field("Email") String email, @Field("Password") String password);


    /**
     * Sends currentPage, pageSize, accountID and mode as query parameters; the overload below
     * calls the same path.
     */
    @GET("api/Patient/MyUpdates")
    Observable<DynamicRecordListBean> getDynamicList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("accountID") int accountID, @Query("mode") int mode);

    /**
     * Same endpoint without the mode argument, so no mode parameter is sent at all.
     */
    @GET("api/Patient/MyUpdates")
    Observable<DynamicRecordListBean> getDynamicList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("accountID") int accountID);

    //图片上传相关的API
    //增加心情

    @Multipart
    @POST("api/Patient/Instantme/Image")
    Observable<BaseResponseBean> addMoodRecord(@Part("FeelingCode") int FeelingCode, @Part("FeelingWhy") RequestBody FeelingWhy, @Part("photo") RequestBody photo);

    //症状管理
    @GET("api/Symptom/SeverityLevel")
    Observable<SeverityLevelListBean> getSeverityLevelList();

    /**
     * Takes no parameters and maps the server's reply onto ConfigBean.
     */
    @GET("api/ServerConfig")
    Observable<ConfigBean> getConfig();


}
