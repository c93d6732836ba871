package com.brisarex.vod.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brisarex.vod.util.ExceptionUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 启动协程的扩展方法
 * @param block 代码块
 */
fun ViewModel.launch(
    onError: (e: Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    block: suspend CoroutineScope.() -> Unit
) {
    // Uncaught failures in block are passed to ExceptionUtil first, then to onError. Cancellation
    // does not reach this handler. onComplete runs once the coroutine has ended, either way.
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        ExceptionUtil.catchException(exception)
        onError(exception)
    }
    viewModelScope.launch(exceptionHandler) {
        block.invoke(this)
    }.invokeOnCompletion { onComplete() }
}
