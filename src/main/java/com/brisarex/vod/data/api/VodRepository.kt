/*
 * Every method except the two banner storage ones is a suspend call forwarded unchanged to the
 * injected ApiService. Those two go to the local data source held by BaseRepositoryBoth. No method
 * adds caching, retry or error handling, so any failure the service throws reaches the caller as
 * is. Request objects pass through untouched, and RegisterRequest is shared by several unrelated
 * calls.
 */
package com.brisarex.vod.data.api

import com.garvefen.net.bean.Response
import com.garvefen.net.bean.ResponseList
import com.brisarex.vod.data.api.repository.BaseRepositoryBoth
import com.brisarex.vod.data.request.DecodeRequest
import com.brisarex.vod.data.request.FilmIDRequest
import com.brisarex.vod.data.request.LoginPwdRequest
import com.brisarex.vod.data.request.PasswordRequest
import com.brisarex.vod.data.request.PasswordResetRequest
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.data.request.SuggestRequest
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.ContactResponse
import com.brisarex.vod.data.response.DecodeResponse
import com.brisarex.vod.data.response.FilmKeyResponse
import com.brisarex.vod.data.response.TokenResponse
import com.brisarex.vod.data.response.UrlResponse
import com.brisarex.vod.data.response.VideoOrderResponse
import javax.inject.Inject

/**
 * Constructor injection supplies all three. The two data sources go straight to the base class,
 * which exposes them as remoteDataSource and localDataSource, while ApiService stays private here.
 */
class VodRepository @Inject constructor(
    private val service: ApiService, remoteDataSource: VodRemoteDataSource, localDataSource: VodLocalDataSource
) : BaseRepositoryBoth<VodRemoteDataSource, VodLocalDataSource>(remoteDataSource, localDataSource){

    suspend fun getContract(): ResponseList<UrlResponse> {
        return service.getContract()
    }

    suspend fun register(request: RegisterRequest): Response<Any> {
        return service.register(request)
    }

    suspend fun applyVerCode(request: RegisterRequest): Response<Any> {
        return service.applyVerCode(request)
    }

    /**
     * Both login paths, SMS code here and password below, return a TokenResponse. Nothing in this
     * class keeps the token, so the caller must.
     */
    suspend fun loginVerCode(request: RegisterRequest): Response<TokenResponse> {
        return service.loginVerCode(request)
    }

    suspend fun login(request: LoginPwdRequest): Response<TokenResponse> {
        return service.login(request)
    }

    suspend fun setPasswd(request: PasswordRequest): Response<Any> {
        return service.setPasswd(request)
    }

    suspend fun getFAQ(): Response<UrlResponse> {
        return service.getFAQ()
    }

    suspend fun getBanner(): ResponseList<BannerResponse> {
        return service.getBanner()
    }

    /**
     * Reads from the local store, not the network, and returns a plain list with no ResponseList
     * wrapper, unlike getBanner.
     */
    suspend fun queryRepos(): List<BannerResponse> {
        return localDataSource.fetchBannerList()
    }

    /**
     * Writes through the local data source. With queryRepos, it lets a banner list taken from
     * getBanner be stored and read back without a network call.
     */
    suspend fun clearAndInsertBanner(data: List<BannerResponse>) {
        localDataSource.clearAndInsertNewData(data)
    }

    /**
     * 反馈
     */
    suspend fun suggest(request: SuggestRequest): ResponseList<Any> {
        return service.suggest(request)
    }

    /**
     * 重置密码
     */
    suspend fun updatePasswdVerCode(request: PasswordResetRequest): ResponseList<Any> {
        return service.updatePasswdVerCode(request)
    }

    /**
     * 重置密码 换手机号
     */
    suspend fun updatePasswdPhoneVerCode(request: PasswordResetRequest): ResponseList<Any> {
        return service.updatePasswdPhoneVerCode(request)
    }

    /**
     * 关于我们
     */
    suspend fun contactUs(): Response<ContactResponse> {
        return service.contactUs()
    }

    /**
     * 获取解码的FilmID
     */
    suspend fun deCode(request: DecodeRequest): Response<DecodeResponse> {
        return service.deCode(request)
    }

    /**
     * 获取影片解密信息
     */
    suspend fun getKeyInfo(request: FilmIDRequest): ResponseList<FilmKeyResponse> {
        return service.getKeyInfo(request)
    }

    /**
     * 获取影音播放历史记录
     */
    suspend fun getUserHistory(): ResponseList<VideoOrderResponse> {
        return service.getUserHistory()
    }

    /**
     * 获取我的订单
     */
    suspend fun getAirlineOrderHistory(request: RegisterRequest): ResponseList<VideoOrderResponse> {
        // Reuses RegisterRequest, the type built for registration and SMS login, as its argument.
        return service.getAirlineOrderHistory(request)
    }



}
