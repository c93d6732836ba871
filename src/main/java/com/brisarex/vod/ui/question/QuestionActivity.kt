/*
 * Shows a FAQ screen: it binds a QuestionAdapter to the list, asks the shared VodViewModel for FAQ
 * data, and opens the "/app/web" route with the URL from each UrlResponse that questionResponse
 * emits. The observer is registered in onCreate before getFAQ is called.
 */
package com.brisarex.vod.ui.question

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.base.ext.navigation
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.response.UrlResponse
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class QuestionActivity : Hilt_QuestionActivity() {

    private val mAdapter = QuestionAdapter()
    private val viewModel: VodViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        // Observing first means the view model's reply already has a subscriber when initData
        // sends the request.
        initObserve()
        initView()
        initData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
    }

    private fun initData() {
        viewModel.getFAQ()
    }

    private fun initObserve() {
        observe(viewModel.questionResponse, ::questionResponse)
    }

    private fun questionResponse(data: UrlResponse) {
        // A null URL becomes an empty string, so the web route always gets a "url" extra.
        navigation("/app/web", "url" to (data.URL ?: ""))
    }
}
