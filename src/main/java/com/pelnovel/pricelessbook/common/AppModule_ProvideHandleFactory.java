package com.pelnovel.pricelessbook.common;

import android.os.Handler;

import dagger.internal.Factory;

/**
 * Returns what AppModule.provideHandle returns, calling it again on every get().
 */
public final class AppModule_ProvideHandleFactory implements Factory<Handler> {
  private final AppModule module;

  public AppModule_ProvideHandleFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    Handler provided = module.provideHandle();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Handler> create(AppModule module) {
    return new AppModule_ProvideHandleFactory(module);
  }
}
