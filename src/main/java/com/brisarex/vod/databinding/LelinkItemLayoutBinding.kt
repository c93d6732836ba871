/*
 * Gives typed access to one inflated row's icon and two labels, built only through bind, which
 * looks each view up once by id.
 */
package com.brisarex.vod.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisarex.vod.R

/**
 * View binding for layout lelink_item_layout, whose root is the ConstraintLayout constraintLayout.
 */
class LelinkItemLayoutBinding private constructor(
    val root: ConstraintLayout,
    val constraintLayout: ConstraintLayout,
    val ivScanIc: ImageView,
    val tvScanName: TextView,
    val tvScanConnecting: TextView
) {

    companion object {
        /**
         * Binds an inflated lelink_item_layout; throws if one of its views is missing.
         */
        @JvmStatic
        fun bind(rootView: View): LelinkItemLayoutBinding {
            // The cast throws ClassCastException if the root is not a ConstraintLayout; the same
            // view then fills both root and constraintLayout.
            val constraintLayout = rootView as ConstraintLayout
            return LelinkItemLayoutBinding(
                constraintLayout,
                constraintLayout,
                find(rootView, R.id.ivScanIc, "ivScanIc"),
                find(rootView, R.id.tvScanName, "tvScanName"),
                find(rootView, R.id.tvScanConnecting, "tvScanConnecting")
            )
        }

        /**
         * T is inferred from the constructor parameter each result is passed to; name is used only
         * in the exception message.
         */
        private fun <T : View> find(rootView: View, id: Int, name: String): T =
            rootView.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: $name")
    }
}
