/*
 * Dagger module that exposes the BaseApplication it was built with as the singleton Context.
 */
package com.garvefen.base.di.module

import android.content.Context
import com.garvefen.base.ui.base.BaseApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val context: BaseApplication){

	@Singleton
    @Provides
    fun provideContext():Context = context
}
