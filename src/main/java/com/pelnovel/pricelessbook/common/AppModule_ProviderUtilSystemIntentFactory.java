/*
 * Adapts AppModule's UtilSystemIntent method to Dagger's Factory, so a component can ask for the
 * value through a Provider without holding the module itself. The static create is the usual way
 * to build one.
 */
package com.pelnovel.pricelessbook.common;

import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilSystemIntent returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilSystemIntentFactory implements Factory<UtilSystemIntent> {
  private final AppModule module;

  public AppModule_ProviderUtilSystemIntentFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilSystemIntent get() {
    UtilSystemIntent provided = module.providerUtilSystemIntent();
    // A null from the module fails here, when the value is requested, instead of where it is later
    // used.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilSystemIntent> create(AppModule module) {
    return new AppModule_ProviderUtilSystemIntentFactory(module);
  }
}
