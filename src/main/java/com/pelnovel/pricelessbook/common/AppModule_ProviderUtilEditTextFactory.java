package com.pelnovel.pricelessbook.common;

import com.dalvoro.framework.util.UtilEditText;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilEditText returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilEditTextFactory implements Factory<UtilEditText> {
  private final AppModule module;

  public AppModule_ProviderUtilEditTextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilEditText get() {
    UtilEditText provided = module.providerUtilEditText();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilEditText> create(AppModule module) {
    return new AppModule_ProviderUtilEditTextFactory(module);
  }
}
