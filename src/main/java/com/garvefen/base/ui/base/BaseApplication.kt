/*
 * An Application subclass with no members of its own, left open for subclassing.
 */
package com.garvefen.base.ui.base

import android.app.Application

open class BaseApplication : Application()
