package com.pelnovel.pricelessbook.common;

import com.pelnovel.pricelessbook.activity.ActivityBookRoomMine;
import com.pelnovel.pricelessbook.activity.ActivityChat;
import com.pelnovel.pricelessbook.activity.ActivityInitializing;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.activity.ActivityRecharge;
import com.pelnovel.pricelessbook.activity.BaseActivity;
import com.pelnovel.pricelessbook.control.FragmentBookRoom;
import com.pelnovel.pricelessbook.control.FragmentCommunication;
import com.pelnovel.pricelessbook.control.FragmentPeriphery;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookCommunity;
import com.pelnovel.pricelessbook.control.FragmentPeripheryBookRoom;
import com.pelnovel.pricelessbook.control.FragmentPeripheryNews;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph, built once by Application. Each overload fills the @Inject fields of
 * the given instance; the overload is chosen by the static type of the argument.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void injectComponent(Application application);

    void injectComponent(BaseActivity activity);

    void injectComponent(ActivityInitializing activity);

    void injectComponent(ActivityBookRoomMine activity);

    void injectComponent(ActivityRecharge activity);

    void injectComponent(ActivityChat activity);

    void injectComponent(FragmentPeriphery fragment);

    void injectComponent(FragmentBookRoom fragment);

    void injectComponent(FragmentPeripheryBookRoom fragment);

    void injectComponent(FragmentPeripheryBookCommunity fragment);

    void injectComponent(FragmentPeripheryNews fragment);

    void injectComponent(FragmentCommunication fragment);

    void injectComponent(ActivityMain.MyTabWidgetItem tabWidgetItem);
}
