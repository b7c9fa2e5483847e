/*
 * Injects a FragmentPeriphery instance. After the Fragment-level injector runs, it fills
 * mJSONSerializer and then mMyUtilUseShareProperty from their providers. The static create method
 * builds it from the same three arguments.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentPeriphery_MembersInjector implements MembersInjector<FragmentPeriphery> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public FragmentPeriphery_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(FragmentPeriphery instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<FragmentPeriphery> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    return new FragmentPeriphery_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider);
  }
}
