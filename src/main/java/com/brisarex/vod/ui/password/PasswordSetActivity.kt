/*
 * Lets the user set a login password or skip doing so. onCreate fills the phone label and the skip
 * button, wires the clicks, then subscribes to the view model's password response. On confirm,
 * both fields are validated, the first is passed through encryption and sent with setPasswd. When
 * pwdResponse emits, the field's text is stored in preferences, hasPwd is set and the screen
 * closes.
 */
package com.brisarex.vod.ui.password

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.validatePhonePwd
import com.blankj.utilcode.util.KeyboardUtils
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.PasswordRequest
import com.brisarex.vod.ext.encryption
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ext.preferences
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class PasswordSetActivity : Hilt_PasswordSetActivity(),View.OnClickListener {

    private val viewModel by viewModels<VodViewModel>()

    /**
     * Stays null until initData looks it up, so initListener can only attach its click after that.
     */
    private var tvToolbarRight:TextView? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_set)
        // initData must run before initListener; otherwise tvToolbarRight is still null and the
        // skip button gets no listener.
        initData()
        initListener()
        initObserve()
    }

    private fun initObserve(){
        observe(viewModel.pwdResponse, ::pwdResponse)
    }

    /**
     * Reads etPwd again when the response arrives, so preferences keep the plain field text, not
     * the encrypted value that was sent.
     */
    private fun pwdResponse(isSuccess:Boolean){
        toast("设置成功")
        preferences.password = findViewById<EditText>(R.id.etPwd).text.toString()
        preferences.hasPwd = true
        finish()
    }

    private fun initData(){
        findViewById<TextView>(R.id.tvPhone).run {
            text = "手机号："+preferences.phone
        }
        tvToolbarRight = findViewById<TextView>(R.id.tvToolbarRight)
        tvToolbarRight?.text = "跳过"
        // Opened right after login: no way back, only set a password or skip
        if (intent.getBooleanExtra("from_login",false)){
            findViewById<View>(R.id.toolbarBackLayout).gone()
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        tvToolbarRight?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvConfirm->{
                KeyboardUtils.hideSoftInput(this)
                if (checkConfirm()){
                    // Only the encrypted form of the password goes into the request.
                    val password = findViewById<EditText>(R.id.etPwd).text.toString().encryption()
                    viewModel.setPasswd(PasswordRequest(password))
                }
            }
            R.id.tvToolbarRight->{
                // Skipping closes the screen without touching password or hasPwd in preferences.
                finish()
            }
        }
    }

    /**
     * Stops at the first failed check with a single toast, in the order filled, filled again,
     * equal, format. For example, "abc12345" and "abc12346" fail at the equality check, so the
     * format check is never reached.
     */
    private fun checkConfirm():Boolean{
        if (findViewById<EditText>(R.id.etPwd).text.isNullOrBlank()){
            toast("请输入密码")
            return false
        }
        if (findViewById<EditText>(R.id.etPwdAgain).text.isNullOrBlank()){
            toast("请再次输入密码")
            return false
        }
        if (findViewById<EditText>(R.id.etPwd).text.toString() !=findViewById<EditText>(R.id.etPwdAgain).text.toString()){
            toast("两次输入密码不一致")
            return false
        }
        if ( !(findViewById<EditText>(R.id.etPwd).text.toString().validatePhonePwd() && findViewById<EditText>(R.id.etPwdAgain).text.toString().validatePhonePwd()) ){
            toast("密码格式错误，请使用8位及以上字母+数字的组合")
            return false
        }
        return true
    }
}
