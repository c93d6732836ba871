package com.brisarex.vod.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Plain base of the app's own screens; each subclass sets its layout and wires its views itself.
 */
open class BaseActivity : AppCompatActivity()
