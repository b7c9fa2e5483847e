/*
 * Builds UtilImageLoader for Dagger from an Application provider, then runs the members injector
 * on the new instance.
 */
package com.pelnovel.pricelessbook.util;

import com.pelnovel.pricelessbook.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds UtilImageLoader from the injected Application, then fills its injected members.
 */
public final class UtilImageLoader_Factory implements Factory<UtilImageLoader> {
  private final MembersInjector<UtilImageLoader> membersInjector;
  private final Provider<Application> applicationProvider;

  public UtilImageLoader_Factory(
      MembersInjector<UtilImageLoader> membersInjector,
      Provider<Application> applicationProvider) {
    this.membersInjector = membersInjector;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UtilImageLoader get() {
    // Members are injected only after the constructor returns, so injected fields are still unset
    // inside it.
    UtilImageLoader instance = new UtilImageLoader(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UtilImageLoader> create(
      MembersInjector<UtilImageLoader> membersInjector,
      Provider<Application> applicationProvider) {
    // create calls neither provider. Each get() asks applicationProvider again and builds a new
    // loader.
    return new UtilImageLoader_Factory(membersInjector, applicationProvider);
  }
}
