/*
 * Puts AppModule's UtilTextSpan method behind Dagger's Factory interface. The module is captured
 * once, and its method runs only when get() is called.
 */
package com.pelnovel.pricelessbook.common;

import com.dalvoro.framework.util.UtilTextSpan;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerUtilTextSpan returns, calling it again on every get().
 */
public final class AppModule_ProviderUtilTextSpanFactory implements Factory<UtilTextSpan> {
  private final AppModule module;

  public AppModule_ProviderUtilTextSpanFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UtilTextSpan get() {
    UtilTextSpan provided = module.providerUtilTextSpan();
    // Rejects a null result at once, so no injected field ever receives null from this factory.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilTextSpan> create(AppModule module) {
    return new AppModule_ProviderUtilTextSpanFactory(module);
  }
}
