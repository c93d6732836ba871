/*
 * Exposes account, content and key-handling calls to the UI. Each public method starts a coroutine
 * through launch, awaits a VodRepository call, and then either publishes the result on one of the
 * LiveData pairs below or writes it to preferences. The private MutableLiveData fields are written
 * only here, while screens observe the read-only getters. Banners are shown from the local store
 * first and then refreshed from the network. Order history reports Loading, Success or Error
 * through Resource, and getKeyInfo decrypts each video's key source and writes it to disk.
 */
package com.brisarex.vod.data.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garvefen.net.bean.ResponseList
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileIOUtils
import com.brisarex.vod.data.Resource
import com.brisarex.vod.data.request.LoginPwdRequest
import com.brisarex.vod.data.request.PasswordRequest
import com.brisarex.vod.data.request.PasswordResetRequest
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.data.request.SuggestRequest
import com.brisarex.vod.data.response.BannerResponse
import com.brisarex.vod.data.response.ContactResponse
import com.brisarex.vod.data.response.TokenResponse
import com.brisarex.vod.data.response.UrlResponse
import com.brisarex.vod.data.response.VideoOrderResponse
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.ext.launch
import com.brisarex.vod.ext.preferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class VodViewModel @Inject constructor(private val repository: VodRepository) : ViewModel() {

    // Used both as AES key and IV for decrypting the video key files
    private val pwdKey by lazy {
        "Zs@V!de0^~'*_&a1"
    }

    /**
     * Carries the sign-in result. Both loginVerCode and login post here, so one observer handles
     * either sign-in path.
     */
    private val _tokenResponse = MutableLiveData<TokenResponse>()
    val tokenResponse: LiveData<TokenResponse>
        get() = _tokenResponse

    private val _pwdResponse = MutableLiveData<Boolean>()
    val pwdResponse: LiveData<Boolean>
        get() = _pwdResponse

    private val _suggestResponse = MutableLiveData<Boolean>()
    val suggestResponse: LiveData<Boolean>
        get() = _suggestResponse

    private val _questionResponse = MutableLiveData<UrlResponse>()
    val questionResponse: LiveData<UrlResponse>
        get() = _questionResponse

    private val _bannerResponse = MutableLiveData<List<BannerResponse>>()
    val bannerResponse: LiveData<List<BannerResponse>>
        get() = _bannerResponse

    /**
     * Shared by getUserHistory and getAirlineOrderHistory, so the state from whichever call ran
     * last is what observers see.
     */
    private val _videoOrderResponse = MutableLiveData<Resource<ResponseList<VideoOrderResponse>>>()
    val videoOrderResponse: LiveData<Resource<ResponseList<VideoOrderResponse>>>
        get() = _videoOrderResponse

    private val _contactResponse = MutableLiveData<ContactResponse>()
    val contactResponse: LiveData<ContactResponse>
        get() = _contactResponse

    fun register(request: RegisterRequest) {
        launch {
            repository.register(request)
        }
    }

    /**
     * Stores contract URLs in preferences by their class value: register and pay are saved, and
     * any other class is ignored. A null list stores nothing. The FAQ URL is fetched afterwards in
     * the same coroutine, so it is saved only once the contract call has returned, and a null data
     * saves a null URL.
     */
    fun getContract() {
        launch {
            val response = repository.getContract()
            for (contract in response.data.list ?: emptyList()) {
                when (contract.`class`) {
                    "register" -> preferences.setRegisterUrl(contract.URL)
                    "pay" -> preferences.setPayUrl(contract.URL)
                }
            }

            val faqResponse = repository.getFAQ()
            preferences.setFaqUrl(faqResponse.data?.URL)
        }
    }

    fun applyVerCode(request: RegisterRequest) {
        launch {
            repository.applyVerCode(request)
        }
    }

    fun loginVerCode(request: RegisterRequest) {
        launch {
            val response = repository.loginVerCode(request)
            _tokenResponse.postValue(response.data)
        }
    }

    fun login(request: LoginPwdRequest) {
        launch {
            val response = repository.login(request)
            _tokenResponse.postValue(response.data)
        }
    }

    /**
     * Posts true only after the repository call returns without throwing, so observers treat the
     * value as confirmation.
     */
    fun setPasswd(request: PasswordRequest) {
        launch {
            repository.setPasswd(request)
            _pwdResponse.postValue(true)
        }
    }

    fun getFAQ() {
        launch {
            val response = repository.getFAQ()
            _questionResponse.postValue(response.data)
        }
    }

    fun getBanner() {
        launch {
            // Posts the locally stored banners first so the screen fills before the network
            // answers. toMutableList hands observers a new list instead of the repository's own.
            val cachedBanners = repository.queryRepos()
            _bannerResponse.postValue(cachedBanners.toMutableList())

            val response = repository.getBanner()
            // The stored banners are replaced and reposted only when the server returns a list. If
            // the list is null, the cached banners stay shown.
            response.data.list?.let { banner ->
                repository.clearAndInsertBanner(banner)

                _bannerResponse.postValue(banner)
            }
        }
    }

    fun suggest(request: SuggestRequest) {
        launch {
            repository.suggest(request)
            _suggestResponse.postValue(true)
        }
    }

    fun updatePasswdVerCode(request: PasswordResetRequest) {
        launch {
            repository.updatePasswdVerCode(request)
            // The new password is saved locally only after the server accepts the reset.
            // Completion is signalled on suggestResponse, the same stream that suggest uses.
            preferences.setPassword(request.passwdNew)
            _suggestResponse.postValue(true)
        }
    }

    fun updatePasswdPhoneVerCode(request: PasswordResetRequest) {
        launch {
            repository.updatePasswdPhoneVerCode(request)
            preferences.setPassword(request.passwdNew)
            _suggestResponse.postValue(true)
        }
    }

    fun contactUs() {
        launch {
            val response = repository.contactUs()
            _contactResponse.postValue(response.data)
        }
    }

    fun getUserHistory() {
        launch(
            onError = {
                _videoOrderResponse.value = Resource.Error(it.message)
            }
        ) {
            // Value is assigned directly rather than posted, so Loading and then Success or Error
            // are set in call order. LiveData requires setValue to run on the main thread.
            _videoOrderResponse.value = Resource.Loading()
            val response = repository.getUserHistory()
            _videoOrderResponse.value = Resource.Success(response)
        }
    }

    fun getAirlineOrderHistory(request: RegisterRequest) {
        launch(
            onError = {
                _videoOrderResponse.value = Resource.Error(it.message)
            }
        ) {
            _videoOrderResponse.value = Resource.Loading()
            val response = repository.getAirlineOrderHistory(request)
            _videoOrderResponse.value = Resource.Success(response)
        }
    }

    /**
     * Handles each video in list order. Its keySrc is Base64-decoded and decrypted with
     * AES/CBC/PKCS5Padding using pwdKey, and the result is written to that video's keyPath, one
     * file per video.
     */
    fun getKeyInfo(videoList: List<VideoResponse>) {
        launch {
            for (video in videoList) {
                val decode = EncryptUtils.decryptBase64AES(
                    video.keySrc?.toByteArray(),
                    pwdKey.toByteArray(),
                    "AES/CBC/PKCS5Padding",
                    pwdKey.toByteArray()
                )
                FileIOUtils.writeFileFromBytesByStream(video.keyPath, decode)
            }
        }
    }
}
