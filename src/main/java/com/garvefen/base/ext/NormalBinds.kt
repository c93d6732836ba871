/*
 * Maps a numeric state code to the matching MultipleStatusView screen.
 */
package com.garvefen.base.ext

import com.garvefen.base.ui.statusview.MultipleStatusView

fun bindStatus(
    multipleStatusView: MultipleStatusView,
    stateType: Int?,
) {
    when (stateType) {
        -3 -> multipleStatusView.showLoading()
        -2 -> multipleStatusView.showEmpty()
        -1 -> multipleStatusView.showError()
        // Codes 0 and 1 both show content, while null or unlisted codes leave the view unchanged.
        0 -> multipleStatusView.showContent()
        1 -> multipleStatusView.showContent()
        -4 -> multipleStatusView.showNoNetwork()
    }
}
