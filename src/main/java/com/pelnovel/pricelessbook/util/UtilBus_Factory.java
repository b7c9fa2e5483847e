/*
 * Dagger factory that builds UtilBus from an Application and a Handler, each fetched from its
 * provider on every get call, then applies the members injector to the new instance.
 */
package com.pelnovel.pricelessbook.util;

import android.os.Handler;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilBus_Factory implements Factory<UtilBus> {
  private final MembersInjector<UtilBus> membersInjector;
  private final Provider<Application> applicationProvider;
  private final Provider<Handler> handlerProvider;

  public UtilBus_Factory(
      MembersInjector<UtilBus> membersInjector,
      Provider<Application> applicationProvider,
      Provider<Handler> handlerProvider) {  
    this.membersInjector = membersInjector;
    this.applicationProvider = applicationProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public UtilBus get() {
    // Providers are queried in constructor-argument order, application before handler. Injection
    // follows construction, so the constructor can't see injected members.
    UtilBus instance = new UtilBus(applicationProvider.get(), handlerProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UtilBus> create(
      MembersInjector<UtilBus> membersInjector,
      Provider<Application> applicationProvider,
      Provider<Handler> handlerProvider) {
    return new UtilBus_Factory(membersInjector, applicationProvider, handlerProvider);
  }
}
