/*
 * Collects free-text feedback, sends it through VodViewModel.suggest, and shows a toast then
 * closes the screen when suggestResponse emits. The observer is set up in onCreate before the
 * confirm click listener, so it is in place before any request can be sent.
 */
package com.brisarex.vod.ui.question

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.garvefen.base.ext.toast
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.SuggestRequest
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class SuggestActivity : Hilt_SuggestActivity() {

    private val viewModel: VodViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)
        initObserve()
        initView()
        initListener()
        initData()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val content = findViewById<EditText>(R.id.etContent).text.toString()
            // Only a zero-length entry is rejected; text made only of spaces passes and is sent as
            // is.
            if (content.isEmpty()) {
                toast("请输入内容")
                return@setOnClickListener
            }
            viewModel.suggest(SuggestRequest(content))
        }
    }

    private fun initView() {

    }

    private fun initData() {

    }

    private fun initObserve() {
        observe(viewModel.suggestResponse, ::suggestResponse)
    }

    private fun suggestResponse(success: Boolean) {
        // Runs on each emission of suggestResponse, and finish() then closes this screen.
        toast("提交成功")
        finish()
    }
}
