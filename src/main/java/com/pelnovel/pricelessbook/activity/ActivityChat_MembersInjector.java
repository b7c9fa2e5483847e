/*
 * Dagger members injector for ActivityChat: it runs the BaseActivity injector first, then fills
 * utilBus from its provider.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChat_MembersInjector implements MembersInjector<ActivityChat> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> utilBusProvider;

  public ActivityChat_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> utilBusProvider) {
    this.supertypeInjector = supertypeInjector;
    this.utilBusProvider = utilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChat instance) {
    // A null instance throws before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get is called on every injection, so the provider decides whether each activity gets a new
    // instance or a shared one.
    instance.utilBus = utilBusProvider.get();
  }

  public static MembersInjector<ActivityChat> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> utilBusProvider) {
    return new ActivityChat_MembersInjector(supertypeInjector, utilBusProvider);
  }
}
