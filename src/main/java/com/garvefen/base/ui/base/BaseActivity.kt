package com.garvefen.base.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * onCreate sets the layout that getLayoutId names (none when null), then calls initView and
 * initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    open fun getLayoutId(): Int? = null

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
        initView()
        initData()
    }
}
