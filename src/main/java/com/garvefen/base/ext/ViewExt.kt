package com.garvefen.base.ext

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// The JVM names keep these apart from the extensions, which take the same parameters there.
@JvmName("goneView")
fun gone(view: View) {
    view.gone()
}

@JvmName("visibleView")
fun visible(view: View) {
    view.visible()
}

/**
 * The radius is in dp and applies only when round is true.
 */
fun ImageView.loadImageUrl(url: String?, radius: Int = 0, round: Boolean = false) {
    Glide.with(this).load(url).roundedCorners(if (round) radius.dp else 0).into(this)
}

@JvmName("loadImageUrlInto")
fun loadImageUrl(imageView: ImageView, url: String?, radius: Int = 0, isRound: Boolean = false) {
    imageView.loadImageUrl(url, radius, isRound)
}

/**
 * Int.dp under its JVM getter name, for callers that write 12.getDp().
 */
fun Int.getDp() = dp
