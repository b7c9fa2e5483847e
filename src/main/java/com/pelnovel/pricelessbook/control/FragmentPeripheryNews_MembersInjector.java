/*
 * Injects a FragmentPeripheryNews instance: the Fragment-level injector runs first, then
 * mJSONSerializer is set from its provider. create is a static factory over the same two
 * arguments.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentPeripheryNews_MembersInjector implements MembersInjector<FragmentPeripheryNews> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentPeripheryNews_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentPeripheryNews instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentPeripheryNews> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentPeripheryNews_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
