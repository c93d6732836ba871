/*
 * Retrofit declaration of the server endpoints, each sent as a POST to a path under /hls. Every
 * call except refreshTokenSync is a suspend function, so callers run it from a coroutine and get
 * the parsed body back as a Response or ResponseList wrapper. refreshTokenSync instead returns a
 * Call that does nothing until the caller executes or enqueues it. Endpoints without a @Body
 * parameter send a POST with no request body.
 */
package com.brisarex.vod.data.api

import com.garvefen.net.bean.Response
import com.garvefen.net.bean.ResponseList
import com.google.gson.JsonObject
import com.brisarex.vod.data.request.DecodeRequest
import com.brisarex.vod.data.request.FilmIDRequest
import com.brisarex.vod.data.request.LoginPwdRequest
import com.brisarex.vod.data.request.PasswordRequest
import com.brisarex.vod.data.request.PasswordResetRequest
import com.brisarex.vod.data.request.RefreshTokenRequest
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.data.request.SuggestRequest
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.ContactResponse
import com.brisarex.vod.data.response.DecodeResponse
import com.brisarex.vod.data.response.FilmKeyResponse
import com.brisarex.vod.data.response.TokenResponse
import com.brisarex.vod.data.response.UrlResponse
import com.brisarex.vod.data.response.VideoOrderResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Because every path begins with a slash, Retrofit resolves it against the host of the base URL
 * and drops any path the base URL has. Login and loginVerCode both yield a TokenResponse, from a
 * password request and a verification-code request respectively.
 */
interface ApiService {

    /**
     * 登录
     */
    @POST("/hls/login")
    suspend fun login(@Body request: LoginPwdRequest): Response<TokenResponse>


    /**
     * This targets the same path as refreshTokenSync, but sends a LoginPwdRequest body rather than
     * a RefreshTokenRequest.
     */
    @POST("/hls/refreshToken")
    suspend fun refreshToken(@Body request: LoginPwdRequest): Response<TokenResponse>


    /**
     * The raw JsonObject leaves parsing to the caller. Calling execute blocks the current thread,
     * so it suits code that runs outside coroutines.
     */
    @POST("/hls/refreshToken")
    fun refreshTokenSync(@Body request: RefreshTokenRequest): Call<JsonObject>

    /**
     * 登录
     */
    @POST("/hls/loginVerCode")
    suspend fun loginVerCode(@Body request: RegisterRequest): Response<TokenResponse>


    /**
     * 申请验证码
     */
    @POST("/hls/applyVerCode")
    suspend fun applyVerCode(@Body request: RegisterRequest): Response<Any>


    /**
     * 口令解密
     */
    @POST("/hls/deCode")
    suspend fun deCode(@Body request: DecodeRequest): Response<DecodeResponse>


    /**
     * 注册用户
     */
    @POST("/hls/register")
    suspend fun register(@Body request: RegisterRequest): Response<Any>


    /**
     * 设置登录口令
     */
    @POST("/hls/setPasswd")
    suspend fun setPasswd(@Body request: PasswordRequest): Response<Any>


    /**
     * 密码重置验证码
     */
    @POST("/hls/updatePasswdVerCode")
    suspend fun updatePasswdVerCode(@Body request: PasswordResetRequest): ResponseList<Any>


    /**
     * 密码重置1
     */
    @POST("/hls/updatePasswdPhoneVerCode")
    suspend fun updatePasswdPhoneVerCode(@Body request: PasswordResetRequest): ResponseList<Any>


    /**
     * 联系我们
     */
    @POST("/hls/contactUs")
    suspend fun contactUs(): Response<ContactResponse>


    /**
     * 获取关于(协议)
     */
    @POST("/hls/getContract")
    suspend fun getContract(): ResponseList<UrlResponse>

    /**
     * 获取FAQ
     */
    @POST("/hls/getFAQ")
    suspend fun getFAQ(): Response<UrlResponse>


    /**
     * 意见反馈
     */
    @POST("/hls/suggest")
    suspend fun suggest(@Body request: SuggestRequest): ResponseList<Any>


    /**
     * 获取广告BANNER
     */
    @POST("/hls/film/getBanner")
    suspend fun getBanner(): ResponseList<BannerResponse>


    /**
     * 获取影片解密KEY
     */
    @POST("/hls/film/getKeyInfo")
    suspend fun getKeyInfo(@Body request: FilmIDRequest): ResponseList<FilmKeyResponse>


    /**
     * 获取用户观看历史
     */
    @POST("/hls/film/getUserHistory")
    suspend fun getUserHistory(): ResponseList<VideoOrderResponse>


    /**
     * 获取订单历史
     */
    @POST("/hls/film/getAirlineOrderHistory")
    suspend fun getAirlineOrderHistory(@Body request: RegisterRequest): ResponseList<VideoOrderResponse>
}
