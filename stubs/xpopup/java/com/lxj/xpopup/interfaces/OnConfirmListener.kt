// Stand-in for the XPopup library (com.lxj.xpopup): called when a popup's confirm button is tapped.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
