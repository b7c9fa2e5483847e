/*
 * Fills a FragmentBookRoom's injectable fields for dagger. injectMembers rejects null with a
 * NullPointerException, runs the injector for the Fragment supertype, then assigns mJSONSerializer
 * and mMyUtilUseShareProperty from their providers. Whether get() returns a new or a shared object
 * depends on the providers passed in, and create is a static factory equal to the constructor.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentBookRoom_MembersInjector implements MembersInjector<FragmentBookRoom> {
    private final MembersInjector<Fragment> supertypeInjector;
    private final Provider<JSONSerializer> mJSONSerializerProvider;
    private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

    public FragmentBookRoom_MembersInjector(
            MembersInjector<Fragment> supertypeInjector,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        this.supertypeInjector = supertypeInjector;
        this.mJSONSerializerProvider = mJSONSerializerProvider;
        this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    }

    @Override
    public void injectMembers(FragmentBookRoom instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype injector runs first, so inherited members are filled before this class's
        // own fields.
        supertypeInjector.injectMembers(instance);
        instance.mJSONSerializer = mJSONSerializerProvider.get();
        // The fields are assigned directly, so they must stay visible to this package rather than
        // private.
        instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    }

    public static MembersInjector<FragmentBookRoom> create(
            MembersInjector<Fragment> supertypeInjector,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        return new FragmentBookRoom_MembersInjector(
                supertypeInjector, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider);
    }
}
