/*
 * Dagger module that hands the Activity given at construction to activity-scoped bindings.
 */
package com.garvefen.base.di.module

import android.app.Activity
import com.garvefen.base.di.scope.ActivityScope
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: Activity) {

    @Provides
    @ActivityScope
    fun provideActivity(): Activity = activity
}
