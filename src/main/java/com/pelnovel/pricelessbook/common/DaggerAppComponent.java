/*
 * Assembles the app's dependency graph from a single AppModule and fills the injected fields of
 * the Application, several activities and fragments, and ActivityMain.MyTabWidgetItem. A caller
 * gets a Builder, sets the module and calls build, which runs initialize once to create every
 * provider and members injector and keep them in fields. Providers wrapped in ScopedProvider hand
 * out one shared instance per component, so every injected class sees the same Handler, UtilBus or
 * Bus. Each injectComponent overload forwards its argument to the matching members injector. The
 * activity injectors run the BaseActivity injector first, so subclasses also get the base fields.
 */
package com.pelnovel.pricelessbook.common;

import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomMine;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomMine_MembersInjector;
import com.pelnovel.pricelessbook.activity.ActivityChat;
import com.pelnovel.pricelessbook.activity.ActivityChat_MembersInjector;
import com.pelnovel.pricelessbook.activity.ActivityInitializing;
import com.pelnovel.pricelessbook.activity.ActivityInitializing_MembersInjector;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.activity.ActivityMain$MyTabWidgetItem_MembersInjector;
import com.pelnovel.pricelessbook.activity.ActivityRecharge;
import com.pelnovel.pricelessbook.activity.ActivityRecharge_MembersInjector;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.activity.BaseActivity_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentBookRoom;
import com.pelnovel.pricelessbook.control.FragmentBookRoom_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentCommunication;
import com.pelnovel.pricelessbook.control.FragmentCommunication_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentPeriphery;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookCommunity;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookCommunity_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookRoom;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookRoom_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentPeripheryNews;
import com.pelnovel.pricelessbook.control.FragmentPeripheryNews_MembersInjector;
import com.pelnovel.pricelessbook.control.FragmentPeriphery_MembersInjector;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.MyUtilBitmap_Factory;
import com.pelnovel.pricelessbook.util.MyUtilDateTime;
import com.pelnovel.pricelessbook.util.MyUtilDateTime_Factory;
import com.pelnovel.pricelessbook.util.MyUtilExternalStore;
import com.pelnovel.pricelessbook.util.MyUtilExternalStore_Factory;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty_Factory;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.util.UtilBus_Factory;
import com.pelnovel.pricelessbook.util.UtilImageLoader;
import com.pelnovel.pricelessbook.util.UtilImageLoader_Factory;
import com.pelnovel.pricelessbook.util.UtilString;
import com.pelnovel.pricelessbook.util.UtilString_Factory;
import com.squareup.otto.Bus;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Built only through Builder. Each instance holds its own providers, so scoped objects are shared
 * by everything one component injects, but not across separate components.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Not wrapped in ScopedProvider, so this component keeps no cached Application object between
   * injections.
   */
  private Provider<Application> provideApplicationProvider;
  private MembersInjector<Application> applicationMembersInjector;
  /**
   * A single scoped Handler is reused by UtilBus, the app Bus and BaseActivity injection, so all
   * three share one instance per component.
   */
  private Provider<Handler> provideHandleProvider;
  private Provider<UtilBus> utilBusProvider;
  private Provider<UtilEnvironment> providerUtilEnvironmentProvider;
  /**
   * Left unscoped, like the application and SQLPersister providers, so the component caches no
   * serializer between injections.
   */
  private Provider<JSONSerializer> providerJSONSerializerProvider;
  private Provider<MyUtilUseShareProperty> myUtilUseSharePropertyProvider;
  /**
   * An Otto Bus from the module, separate from UtilBus, though both are built on the same scoped
   * Handler.
   */
  private Provider<Bus> providerAppBusProvider;
  private Provider<UtilImage> providerUtilImageProvider;
  private Provider<UtilString> utilStringProvider;
  private Provider<MyUtilBitmap> myUtilBitmapProvider;
  private Provider<ImageLoader> providerImageLoaderProvider;
  private Provider<UtilTextSpan> providerUtilTextSpanProvider;
  private Provider<UtilEditText> providerUtilEditTextProvider;
  private Provider<MyUtilDateTime> myUtilDateTimeProvider;
  private Provider<UtilImageLoader> utilImageLoaderProvider;
  private Provider<UtilSystemIntent> providerUtilSystemIntentProvider;
  private Provider<MyUtilExternalStore> myUtilExternalStoreProvider;
  private Provider<UtilUniversalImageLoader> providerUtilUniversalImageLoaderProvider;
  /**
   * Shared by the four activity injectors below as their supertype injector, which is how their
   * BaseActivity fields get filled.
   */
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  private Provider<SQLPersister> providerSQLPersisterProvider;
  private MembersInjector<ActivityInitializing> activityInitializingMembersInjector;
  private MembersInjector<ActivityBookRoomMine> activityBookRoomMineMembersInjector;
  private MembersInjector<ActivityRecharge> activityRechargeMembersInjector;
  private MembersInjector<ActivityChat> activityChatMembersInjector;
  private MembersInjector<FragmentPeriphery> fragmentPeripheryMembersInjector;
  private MembersInjector<FragmentBookRoom> fragmentBookRoomMembersInjector;
  private MembersInjector<FragmentPeripheryBookRoom> fragmentPeripheryBookRoomMembersInjector;
  private MembersInjector<FragmentPeripheryBookCommunity> fragmentPeripheryBookCommunityMembersInjector;
  private MembersInjector<FragmentPeripheryNews> fragmentPeripheryNewsMembersInjector;
  private MembersInjector<FragmentCommunication> fragmentCommunicationMembersInjector;
  private MembersInjector<ActivityMain.MyTabWidgetItem> myTabWidgetItemMembersInjector;

  /**
   * Private, so components come only from Builder.build, which has already checked that the module
   * is set.
   */
  private DaggerAppComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here. Each create call takes the provider fields by value, so a provider must be
   * assigned before any later line passes it on; moving a line above its inputs would hand null to
   * the factory. For example, utilBusProvider reads the application and Handler providers that are
   * set on the two lines before it.
   */
  private void initialize(final Builder builder) {  
      this.provideApplicationProvider = AppModule_ProvideApplicationFactory.create(builder.appModule);
      // ScopedProvider creates the Handler on the first get and returns that same object
      // afterwards.
      this.provideHandleProvider = ScopedProvider.create(AppModule_ProvideHandleFactory.create(builder.appModule));
      // UtilBus is built by constructor injection through its factory; the noOp members injector
      // means no field injection follows construction.
      this.utilBusProvider = ScopedProvider.create(UtilBus_Factory.create(MembersInjectors.<UtilBus>noOp(), provideApplicationProvider, provideHandleProvider));
      this.providerUtilEnvironmentProvider = ScopedProvider.create(AppModule_ProviderUtilEnvironmentFactory.create(builder.appModule));
      this.providerJSONSerializerProvider = AppModule_ProviderJSONSerializerFactory.create(builder.appModule);
      this.myUtilUseSharePropertyProvider = ScopedProvider.create(MyUtilUseShareProperty_Factory.create(MembersInjectors.<MyUtilUseShareProperty>noOp(), provideApplicationProvider));
      // Application fields are filled from four providers, all of which are assigned above this
      // line.
      this.applicationMembersInjector = Application_MembersInjector.create(MembersInjectors.<Application>noOp(), utilBusProvider, providerUtilEnvironmentProvider, providerJSONSerializerProvider, myUtilUseSharePropertyProvider);
      this.providerAppBusProvider = ScopedProvider.create(AppModule_ProviderAppBusFactory.create(builder.appModule, provideHandleProvider));
      this.providerUtilImageProvider = ScopedProvider.create(AppModule_ProviderUtilImageFactory.create(builder.appModule));
      this.utilStringProvider = ScopedProvider.create(UtilString_Factory.create(MembersInjectors.<UtilString>noOp(), provideApplicationProvider));
      this.myUtilBitmapProvider = ScopedProvider.create(MyUtilBitmap_Factory.create(MembersInjectors.<MyUtilBitmap>noOp(), provideApplicationProvider));
      this.providerImageLoaderProvider = ScopedProvider.create(AppModule_ProviderImageLoaderFactory.create(builder.appModule));
      this.providerUtilTextSpanProvider = ScopedProvider.create(AppModule_ProviderUtilTextSpanFactory.create(builder.appModule));
      this.providerUtilEditTextProvider = ScopedProvider.create(AppModule_ProviderUtilEditTextFactory.create(builder.appModule));
      // Built from its factory with no provider inputs at all.
      this.myUtilDateTimeProvider = ScopedProvider.create(MyUtilDateTime_Factory.create(MembersInjectors.<MyUtilDateTime>noOp()));
      this.utilImageLoaderProvider = ScopedProvider.create(UtilImageLoader_Factory.create(MembersInjectors.<UtilImageLoader>noOp(), provideApplicationProvider));
      this.providerUtilSystemIntentProvider = ScopedProvider.create(AppModule_ProviderUtilSystemIntentFactory.create(builder.appModule));
      this.myUtilExternalStoreProvider = ScopedProvider.create(MyUtilExternalStore_Factory.create(MembersInjectors.<MyUtilExternalStore>noOp(), provideApplicationProvider));
      this.providerUtilUniversalImageLoaderProvider = ScopedProvider.create(AppModule_ProviderUtilUniversalImageLoaderFactory.create(builder.appModule));
      // The MySwipeBackActivity supertype gets a noOp injector, so only the fields declared by
      // BaseActivity itself are set, from the providers listed here.
      this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(MembersInjectors.<com.pelnovel.pricelessbook.view.MySwipeBackActivity>noOp(), providerAppBusProvider, provideHandleProvider, utilBusProvider, providerUtilImageProvider, utilStringProvider, provideApplicationProvider, myUtilBitmapProvider, providerImageLoaderProvider, providerUtilTextSpanProvider, providerUtilEditTextProvider, providerJSONSerializerProvider, myUtilDateTimeProvider, utilImageLoaderProvider, providerUtilSystemIntentProvider, myUtilExternalStoreProvider, myUtilUseSharePropertyProvider, providerUtilUniversalImageLoaderProvider);
      // Unscoped; only ActivityInitializing receives it.
      this.providerSQLPersisterProvider = AppModule_ProviderSQLPersisterFactory.create(builder.appModule);
      // Runs baseActivityMembersInjector first, then sets this activity's own share-property and
      // SQLPersister fields.
      this.activityInitializingMembersInjector = ActivityInitializing_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, providerSQLPersisterProvider);
      // Adds serializer, bitmap and text-span fields on top of the base activity fields.
      this.activityBookRoomMineMembersInjector = ActivityBookRoomMine_MembersInjector.create(baseActivityMembersInjector, providerJSONSerializerProvider, myUtilBitmapProvider, providerUtilTextSpanProvider);
      this.activityRechargeMembersInjector = ActivityRecharge_MembersInjector.create(baseActivityMembersInjector, providerJSONSerializerProvider);
      this.activityChatMembersInjector = ActivityChat_MembersInjector.create(baseActivityMembersInjector, utilBusProvider);
      // The fragments extend the support Fragment, which has no injected fields, hence the noOp
      // supertype injector; each fragment gets only its own providers.
      this.fragmentPeripheryMembersInjector = FragmentPeriphery_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), providerJSONSerializerProvider, myUtilUseSharePropertyProvider);
      this.fragmentBookRoomMembersInjector = FragmentBookRoom_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), providerJSONSerializerProvider, myUtilUseSharePropertyProvider);
      this.fragmentPeripheryBookRoomMembersInjector = FragmentPeripheryBookRoom_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), providerJSONSerializerProvider, utilBusProvider);
      this.fragmentPeripheryBookCommunityMembersInjector = FragmentPeripheryBookCommunity_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), providerJSONSerializerProvider);
      this.fragmentPeripheryNewsMembersInjector = FragmentPeripheryNews_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), providerJSONSerializerProvider);
      this.fragmentCommunicationMembersInjector = FragmentCommunication_MembersInjector.create(MembersInjectors.<android.support.v4.app.Fragment>noOp(), utilBusProvider);
      // The nested tab item only needs UtilBus, and it receives the same scoped instance that the
      // activities and fragments get.
      this.myTabWidgetItemMembersInjector = ActivityMain$MyTabWidgetItem_MembersInjector.create(MembersInjectors.<ActivityMain.MyTabWidgetItem>noOp(), utilBusProvider);
  }

  @Override
  public void injectComponent(Application app) {  
    // Application injection draws on the same scoped UtilBus and share-property objects that are
    // later given to activities.
    applicationMembersInjector.injectMembers(app);
  }

  /**
   * Overloads are chosen by the argument's static type. An ActivityChat passed as a BaseActivity
   * gets only the BaseActivity fields, not its own UtilBus field.
   */
  @Override
  public void injectComponent(BaseActivity activity) {  
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectComponent(ActivityInitializing activity) {  
    activityInitializingMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectComponent(ActivityBookRoomMine activity) {  
    activityBookRoomMineMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectComponent(ActivityRecharge activity) {  
    activityRechargeMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectComponent(ActivityChat activity) {  
    activityChatMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectComponent(FragmentPeriphery frag) {  
    fragmentPeripheryMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(FragmentBookRoom frag) {  
    fragmentBookRoomMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(FragmentPeripheryBookRoom frag) {  
    fragmentPeripheryBookRoomMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(FragmentPeripheryBookCommunity frag) {  
    fragmentPeripheryBookCommunityMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(FragmentPeripheryNews frag) {  
    fragmentPeripheryNewsMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(FragmentCommunication frag) {  
    fragmentCommunicationMembersInjector.injectMembers(frag);
  }

  @Override
  public void injectComponent(ActivityMain.MyTabWidgetItem tabWidgetItem) {  
    myTabWidgetItemMembersInjector.injectMembers(tabWidgetItem);
  }

  /**
   * Collects the one required module. A Builder can be reused, and each build makes a separate
   * component with its own scoped instances.
   */
  public static final class Builder {
    private AppModule appModule;
    
    private Builder() {  
    }
    
    /**
     * Fails with IllegalStateException if appModule was never called, so initialize never sees a
     * null module.
     */
    public AppComponent build() {  
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }
    
    /**
     * Rejects null at once with NullPointerException rather than waiting for build. Returns this
     * for chaining, and a later call replaces the earlier module.
     */
    public Builder appModule(AppModule appModule) {  
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
