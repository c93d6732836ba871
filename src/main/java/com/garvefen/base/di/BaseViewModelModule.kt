/*
 * Dagger module that supplies BaseViewModelFactory wherever a ViewModelProvider.Factory is
 * injected.
 */
package com.garvefen.base.di

import androidx.lifecycle.ViewModelProvider
import com.garvefen.base.ui.base.BaseViewModelFactory
import dagger.Binds
import dagger.Module

@Module
abstract class BaseViewModelModule {
    /**
     * The binding only aliases the type, so BaseViewModelFactory must itself be injectable.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: BaseViewModelFactory): ViewModelProvider.Factory
}
