package com.brisarex.vod.di.module;

import com.brisarex.vod.data.api.ApiService;
import com.brisarex.vod.data.api.ServiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ServicesModule_ProvideServiceManagerFactory implements Factory<ServiceManager> {
  private final Provider<ApiService> serviceProvider;

  public ServicesModule_ProvideServiceManagerFactory(Provider<ApiService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ServiceManager get() {
    // Asks the provider for an ApiService on every call, so the result follows that provider's
    // scoping.
    return provideServiceManager(serviceProvider.get());
  }

  public static ServicesModule_ProvideServiceManagerFactory create(
      Provider<ApiService> serviceProvider) {
    // Each call builds a new factory around the given provider.
    return new ServicesModule_ProvideServiceManagerFactory(serviceProvider);
  }

  public static ServiceManager provideServiceManager(ApiService service) {
    // Fails with NullPointerException rather than passing on a null ServiceManager.
    return Preconditions.checkNotNullFromProvides(ServicesModule.INSTANCE.provideServiceManager(service));
  }
}
