package com.pelnovel.pricelessbook.common;

import com.dalvoro.framework.util.UtilEnvironment;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilEnvironment returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilEnvironmentFactory implements Factory<UtilEnvironment> {
  private final AppModule module;

  public AppModule_ProviderUtilEnvironmentFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilEnvironment get() {
    UtilEnvironment provided = module.providerUtilEnvironment();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilEnvironment> create(AppModule module) {
    return new AppModule_ProviderUtilEnvironmentFactory(module);
  }
}
