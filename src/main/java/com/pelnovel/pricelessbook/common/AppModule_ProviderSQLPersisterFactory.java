package com.pelnovel.pricelessbook.common;

import com.dalvoro.frameworkxt.android.model.SQLPersister;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerSQLPersister returns, calling it again on every get().
 */
public final class AppModule_ProviderSQLPersisterFactory implements Factory<SQLPersister> {
  private final AppModule module;

  public AppModule_ProviderSQLPersisterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SQLPersister get() {
    SQLPersister provided = module.providerSQLPersister();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SQLPersister> create(AppModule module) {
    return new AppModule_ProviderSQLPersisterFactory(module);
  }
}
