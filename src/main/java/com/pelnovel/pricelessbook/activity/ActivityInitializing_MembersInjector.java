/*
 * Dagger members injector that fills ActivityInitializing's @Inject fields. injectMembers first
 * runs the BaseActivity injector, then sets mMyUtilUseShareProperty and mSQLPersister from their
 * providers. create is a static factory that builds the injector from the same three
 * collaborators.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.dalvoro.frameworkxt.android.model.SQLPersister;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityInitializing_MembersInjector
    implements MembersInjector<ActivityInitializing> {
  private final MembersInjector<BaseActivity> supertypeInjector;

  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  private final Provider<SQLPersister> mSQLPersisterProvider;

  public ActivityInitializing_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<SQLPersister> mSQLPersisterProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
  }

  @Override
  public void injectMembers(ActivityInitializing instance) {
    // A null instance fails at once with a NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected first, so BaseActivity's members are set before this
    // subclass's.
    supertypeInjector.injectMembers(instance);
    // Each call asks the providers again; whether the same object comes back depends on how they
    // are scoped.
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  public static MembersInjector<ActivityInitializing> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<SQLPersister> mSQLPersisterProvider) {
    return new ActivityInitializing_MembersInjector(
        supertypeInjector, mMyUtilUseSharePropertyProvider, mSQLPersisterProvider);
  }
}
