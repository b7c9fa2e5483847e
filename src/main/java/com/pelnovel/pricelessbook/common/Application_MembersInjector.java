/*
 * Writes provider values straight into Application's @Inject fields. The fields are
 * package-private and have no setters, so this class must sit in Application's package to assign
 * them. Providers are kept and called only inside injectMembers, so building the injector creates
 * no dependency.
 */
package com.pelnovel.pricelessbook.common;

import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the Application's injected fields: first the supertype members, then the bus, the
 * environment, the serializer and the shared properties.
 */
public final class Application_MembersInjector implements MembersInjector<Application> {
  /**
   * Handles fields declared in Application's supertypes. It runs before this class's own
   * assignments.
   */
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public Application_MembersInjector(
      MembersInjector<Application> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mUtilBusProvider = mUtilBusProvider;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(Application instance) {
    // Checked first, before any supertype injection or provider call happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype members are filled first, so Application's own fields are assigned after
    // anything its supertypes set up.
    supertypeInjector.injectMembers(instance);
    // Each injection asks every provider again. Whether the objects are shared or fresh depends on
    // the provider, not on this class.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  /**
   * Takes the same arguments as the constructor, in the same order, and returns the injector as
   * the interface type.
   */
  public static MembersInjector<Application> create(
      MembersInjector<Application> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    return new Application_MembersInjector(supertypeInjector, mUtilBusProvider,
        mUtilEnvironmentProvider, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider);
  }
}
