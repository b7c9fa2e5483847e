package com.pelnovel.pricelessbook.common;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.internal.Factory;

/**
 * Returns what AppModule.providerJSONSerializer returns, calling it again on every get().
 */
public final class AppModule_ProviderJSONSerializerFactory implements Factory<JSONSerializer> {
  private final AppModule module;

  public AppModule_ProviderJSONSerializerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public JSONSerializer get() {
    JSONSerializer provided = module.providerJSONSerializer();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<JSONSerializer> create(AppModule module) {
    return new AppModule_ProviderJSONSerializerFactory(module);
  }
}
