/*
 * Dagger factory for MyUtilUseShareProperty: get calls the constructor that takes an Application,
 * passing the provided one, then applies the members injector. Each get call constructs a new
 * instance; the factory keeps no instance of its own.
 */
package com.pelnovel.pricelessbook.util;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilUseShareProperty_Factory implements Factory<MyUtilUseShareProperty> {
  private final MembersInjector<MyUtilUseShareProperty> membersInjector;
  private final Provider<Application> contextProvider;

  public MyUtilUseShareProperty_Factory(
      MembersInjector<MyUtilUseShareProperty> membersInjector,
      Provider<Application> contextProvider) {  
    this.membersInjector = membersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public MyUtilUseShareProperty get() {
    MyUtilUseShareProperty instance = new MyUtilUseShareProperty(contextProvider.get());
    // Injection runs after construction, so anything the members injector sets is not yet
    // available inside the constructor.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilUseShareProperty> create(
      MembersInjector<MyUtilUseShareProperty> membersInjector,
      Provider<Application> contextProvider) {
    return new MyUtilUseShareProperty_Factory(membersInjector, contextProvider);
  }
}
