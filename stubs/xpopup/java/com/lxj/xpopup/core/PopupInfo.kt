// Stand-in for the XPopup library (com.lxj.xpopup): the settings a popup is shown with.
package com.lxj.xpopup.core

class PopupInfo {
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true
    var moveUpToKeyboard = true
    var isDarkTheme = false
}
