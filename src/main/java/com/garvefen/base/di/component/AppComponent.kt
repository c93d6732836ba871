/*
 * Singleton-scoped Dagger component built from AppModule that exposes the application Context.
 */
package com.garvefen.base.di.component

import android.content.Context
import com.garvefen.base.di.module.AppModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun context(): Context
}
