package com.pelnovel.pricelessbook.common;

import android.os.Handler;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Calls AppModule.providerAppBus with the Handler from handlerProvider on every get(); the
 * component wraps it in a ScopedProvider to keep one instance.
 */
public final class AppModule_ProviderAppBusFactory implements Factory<Bus> {
  private final AppModule module;
  private final Provider<Handler> handlerProvider;

  public AppModule_ProviderAppBusFactory(AppModule module, Provider<Handler> handlerProvider) {
    this.module = module;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public Bus get() {
    Bus provided = module.providerAppBus(handlerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(AppModule module, Provider<Handler> handlerProvider) {
    return new AppModule_ProviderAppBusFactory(module, handlerProvider);
  }
}
