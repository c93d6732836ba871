// Stand-in for the XPopup library (com.lxj.xpopup): the builder that configures a popup and
// returns it ready to show, and the primary colour popups use for their confirm buttons.
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

object XPopup {
    /**
     * Fixed in this stub, with no way to change it, unlike the XPopup library, which keeps this
     * colour in a static field that XPopup.setPrimaryColor replaces.
     */
    private val primaryColor = Color.parseColor("#2196F3")

    @JvmStatic
    fun getPrimaryColor(): Int = primaryColor

    class Builder(private val context: Context) {
        private val popupInfo = PopupInfo()

        fun dismissOnTouchOutside(value: Boolean): Builder {
            popupInfo.dismissOnTouchOutside = value
            return this
        }

        fun dismissOnBackPressed(value: Boolean): Builder {
            popupInfo.dismissOnBackPressed = value
            return this
        }

        fun moveUpToKeyboard(value: Boolean): Builder {
            popupInfo.moveUpToKeyboard = value
            return this
        }

        fun asCustom(popupView: CenterPopupView): CenterPopupView {
            popupView.popupInfo = popupInfo
            return popupView
        }

        fun asConfirm(
            title: CharSequence?,
            content: CharSequence?,
            cancelBtnText: CharSequence?,
            confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?,
            cancelListener: OnCancelListener?,
            isHideCancel: Boolean
        ): ConfirmPopupView {
            val popupView = ConfirmPopupView(context)
            popupView.title = title
            popupView.content = content
            popupView.cancelText = cancelBtnText
            popupView.confirmText = confirmBtnText
            popupView.confirmListener = confirmListener
            popupView.cancelListener = cancelListener
            popupView.isHideCancel = isHideCancel
            popupView.popupInfo = popupInfo
            return popupView
        }
    }
}
