/*
 * Retrofit interface that RetrofitClient turns into the service. Every method returns an RxJava
 * Observable, and the leading "/" in each path resolves against the host root, replacing any path
 * in the base URL.
 */
package com.obdeto.esports.network;

import com.obdeto.esports.entity.AppCheckFaceResult;
import com.obdeto.esports.entity.AppCheckVersionResult;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * 所有需要用到的网络请求的方法
 */
public interface HotelService {

    @Headers("User-Agent: Android")
    @GET("/hotel/androidUpdate")
    Observable<AppCheckVersionResult> checkAppVersion();

    /**
     * 人脸识别
     */
    @Headers("User-Agent: Android")
    @GET("/hotel/wxApi/appCheckFace")
    Observable<AppCheckFaceResult> checkAppFace(@Query("dp") String imgpath);
}
