// Stand-in for the XPopup library (com.lxj.xpopup): the confirm dialog built by asConfirm, with a
// title, a message, a cancel button and a confirm button.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Fills the dialog from its fields when the content is set up: it hides the title when empty,
 * keeps the layout's button labels for empty texts, and hides cancel with its divider when
 * isHideCancel is set.
 */
class ConfirmPopupView(context: Context) : CenterPopupView(context) {
    var title: CharSequence? = null
    var content: CharSequence? = null
    var cancelText: CharSequence? = null
    var confirmText: CharSequence? = null
    var confirmListener: OnConfirmListener? = null
    var cancelListener: OnCancelListener? = null
    var isHideCancel = false

    override fun getImplLayoutId(): Int = R.layout.xpopup_confirm_view

    override fun initPopupContent() {
        super.initPopupContent()
        val tvTitle = findViewById<TextView>(R.id.xpopup_confirm_title)
        val tvCancel = findViewById<TextView>(R.id.xpopup_confirm_cancel)
        val tvConfirm = findViewById<TextView>(R.id.xpopup_confirm_ok)
        tvTitle.text = title
        // An empty title leaves just the message.
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.xpopup_confirm_content).text = content
        if (!cancelText.isNullOrEmpty()) tvCancel.text = cancelText
        if (!confirmText.isNullOrEmpty()) tvConfirm.text = confirmText
        tvConfirm.setTextColor(XPopup.getPrimaryColor())
        if (isHideCancel) {
            tvCancel.visibility = View.GONE
            findViewById<View>(R.id.xpopup_divider_h).visibility = View.GONE
        }
        tvCancel.setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        tvConfirm.setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }
}
