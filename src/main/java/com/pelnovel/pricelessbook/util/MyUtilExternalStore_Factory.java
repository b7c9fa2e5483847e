/*
 * Dagger factory that builds a MyUtilExternalStore from the provided Application and then runs the
 * members injector on it, so field and method injection always happen after construction.
 */
package com.pelnovel.pricelessbook.util;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilExternalStore_Factory implements Factory<MyUtilExternalStore> {
  private final MembersInjector<MyUtilExternalStore> membersInjector;
  private final Provider<Application> contextProvider;

  public MyUtilExternalStore_Factory(
      MembersInjector<MyUtilExternalStore> membersInjector,
      Provider<Application> contextProvider) {  
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public MyUtilExternalStore get() {
    MyUtilExternalStore instance = new MyUtilExternalStore(contextProvider.get());
    // Members are injected only after the constructor returns, so the constructor can't rely on
    // injected fields; each call to get yields a new instance.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilExternalStore> create(
      MembersInjector<MyUtilExternalStore> membersInjector,
      Provider<Application> contextProvider) {
    return new MyUtilExternalStore_Factory(membersInjector, contextProvider);
  }
}
