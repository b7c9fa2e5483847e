package com.pelnovel.pricelessbook.common;

import com.dalvoro.framework.util.UtilImage;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilImage returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilImageFactory implements Factory<UtilImage> {
  private final AppModule module;

  public AppModule_ProviderUtilImageFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilImage get() {
    UtilImage provided = module.providerUtilImage();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilImage> create(AppModule module) {
    return new AppModule_ProviderUtilImageFactory(module);
  }
}
