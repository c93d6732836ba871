// Stand-in for the XPopup library (com.lxj.xpopup): a popup centred on screen in an Android Dialog.
// The first show() inflates getImplLayoutId() into this view and calls initPopupContent().
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.lxj.xpopup.R

open class CenterPopupView(context: Context) : FrameLayout(context) {
    var popupInfo = PopupInfo()

    /** A layout bound in place of the default one; 0 when none is bound. */
    protected var bindLayoutId = 0

    /** An item layout bound in place of the default one; 0 when none is bound. */
    protected var bindItemLayoutId = 0

    private var dialog: Dialog? = null

    protected open fun getImplLayoutId(): Int = 0

    /** Called once, after the layout is inflated and before the popup first appears. */
    protected open fun initPopupContent() {
    }

    /** Darkens the popup's content background. */
    protected open fun applyDarkTheme() {
        (getChildAt(0) ?: this).setBackgroundColor(resources.getColor(R.color._xpopup_bg_dark_color))
    }

    fun show(): CenterPopupView {
        if (dialog == null) dialog = createDialog()
        dialog!!.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun createDialog(): Dialog {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        initPopupContent()
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(this)
        // Touch outside and back are set apart: the dialog stays cancelable and a disabled back
        // press is swallowed by the key listener.
        dialog.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && !popupInfo.dismissOnBackPressed
        }
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.setLayout((resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setSoftInputMode(
                if (popupInfo.moveUpToKeyboard) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            )
        }
        return dialog
    }
}
