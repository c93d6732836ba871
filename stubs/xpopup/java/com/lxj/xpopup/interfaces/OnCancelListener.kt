// Stand-in for the XPopup library (com.lxj.xpopup): called when a popup's cancel button is tapped.
package com.lxj.xpopup.interfaces

fun interface OnCancelListener {
    fun onCancel()
}
