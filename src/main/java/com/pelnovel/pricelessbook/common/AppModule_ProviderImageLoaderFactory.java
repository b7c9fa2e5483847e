package com.pelnovel.pricelessbook.common;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerImageLoader returns, calling it again on every get().
 */
public final class AppModule_ProviderImageLoaderFactory implements Factory<ImageLoader> {
  private final AppModule module;

  public AppModule_ProviderImageLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ImageLoader get() {
    ImageLoader provided = module.providerImageLoader();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImageLoader> create(AppModule module) {
    return new AppModule_ProviderImageLoaderFactory(module);
  }
}
