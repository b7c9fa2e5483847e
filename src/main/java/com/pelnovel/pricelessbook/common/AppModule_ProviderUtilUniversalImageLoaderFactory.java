/*
 * Lets a component obtain a UtilUniversalImageLoader by calling get() on a Factory, which forwards
 * to the module passed to create or the constructor. Each call goes back to the module, so whether
 * callers share one loader depends on AppModule.
 */
package com.pelnovel.pricelessbook.common;

import com.dalvoro.framework.util.UtilUniversalImageLoader;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilUniversalImageLoader returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilUniversalImageLoaderFactory implements Factory<UtilUniversalImageLoader> {
  private final AppModule module;

  public AppModule_ProviderUtilUniversalImageLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilUniversalImageLoader get() {
    UtilUniversalImageLoader provided = module.providerUtilUniversalImageLoader();
    // A null from the module becomes a NullPointerException at this point, before it can reach a
    // caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilUniversalImageLoader> create(AppModule module) {
    return new AppModule_ProviderUtilUniversalImageLoaderFactory(module);
  }
}
