/*
 * Deprecated Dagger module that binds BaseViewModelFactory as the ViewModelProvider.Factory, the
 * same binding BaseViewModelModule makes.
 */
package com.garvefen.base.android

import androidx.lifecycle.ViewModelProvider
import com.garvefen.base.ui.base.BaseViewModelFactory
import dagger.Binds
import dagger.Module
import kotlin.Deprecated
import kotlin.ReplaceWith

@Module
@Deprecated(message = "Replace with BaseViewModelModule", replaceWith = ReplaceWith("BaseViewModelModule"))
abstract class FactoryModule {
    /**
     * Install only one of the two modules, because both together would bind the factory twice.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: BaseViewModelFactory): ViewModelProvider.Factory
}
