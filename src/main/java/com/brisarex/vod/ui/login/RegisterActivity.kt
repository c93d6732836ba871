/*
 * On confirm, sends the typed phone and password as a RegisterRequest to the view model's register
 * call, without checking the input first. Nothing here observes the result.
 */
package com.brisarex.vod.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.RegisterRequest
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_register.*

@AndroidEntryPoint(AppCompatActivity::class)
class RegisterActivity : Hilt_RegisterActivity() {

    private val viewModel: VodViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initObserver()
        initView()
        initListener()
    }

    private fun initListener() {
        tvConfirm.setOnClickListener {
            // The password goes as plain text here, unlike LoginActivity, which passes it through
            // encryption().
            viewModel.register(RegisterRequest(etPhone.text.toString(), etPwd.text.toString()))
        }

    }

    private fun initView() {

    }

    private fun initObserver() {

    }
}
