/*
 * Dagger factory that builds a MyUtilBitmap from the Application provider and runs member
 * injection on it before returning it. Each get call creates a new instance, so singleton scoping
 * has to come from the provider that wraps this factory.
 */
package com.pelnovel.pricelessbook.util;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilBitmap_Factory implements Factory<MyUtilBitmap> {
  private final MembersInjector<MyUtilBitmap> membersInjector;
  private final Provider<Application> applicationProvider;

  public MyUtilBitmap_Factory(
      MembersInjector<MyUtilBitmap> membersInjector,
      Provider<Application> applicationProvider) {
    this.membersInjector = membersInjector;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyUtilBitmap get() {
    MyUtilBitmap instance = new MyUtilBitmap(applicationProvider.get());
    // Runs after construction, so injected fields are not yet set while the constructor executes.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilBitmap> create(
      MembersInjector<MyUtilBitmap> membersInjector,
      Provider<Application> applicationProvider) {
    return new MyUtilBitmap_Factory(membersInjector, applicationProvider);
  }
}
