/*
 * Dagger factory for UtilString. Each get() builds a new instance from the provided Application
 * and then runs the members injector on it.
 */
package com.pelnovel.pricelessbook.util;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilString_Factory implements Factory<UtilString> {
  private final MembersInjector<UtilString> membersInjector;
  private final Provider<Application> applicationProvider;

  public UtilString_Factory(
      MembersInjector<UtilString> membersInjector,
      Provider<Application> applicationProvider) {
    this.membersInjector = membersInjector;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UtilString get() {
    // The constructor runs first and member injection second, so injected members are only filled
    // in after construction finishes.
    UtilString instance = new UtilString(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that wraps the two providers in a new factory.
   */
  public static Factory<UtilString> create(
      MembersInjector<UtilString> membersInjector,
      Provider<Application> applicationProvider) {
    return new UtilString_Factory(membersInjector, applicationProvider);
  }
}
