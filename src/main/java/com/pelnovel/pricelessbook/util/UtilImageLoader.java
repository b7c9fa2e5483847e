package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.common.Util;
import com.dalvoro.framework.util.UtilUniversalImageLoader;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows images of the image server by their path ("WrapName": the path is made a full URL with
 * Util.wrapImageUrl). A null path shows the placeholder.
 */
@Singleton
public class UtilImageLoader extends UtilUniversalImageLoader {
    Context mContext;

    @Inject
    public UtilImageLoader(Application application) {
        this.mContext = application;
    }

    public UtilImageLoader(Context context) {
        this.mContext = context;
    }

    /**
     * uri is complete already, e.g. "file:///...".
     */
    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public void displayImageWrapName(String name, ImageView imageView) {
        ImageLoader.getInstance().displayImage(wrapName(name), imageView);
    }

    /**
     * @param placeholderRes a drawable or colour resource shown while loading, for a null name
     *                       and when loading fails
     */
    public void displayImageWrapName(String name, ImageView imageView, int placeholderRes) {
        ImageLoader.getInstance().displayImage(wrapName(name), imageView,
                getDisplayImageOptionsBuilder(placeholderRes).build());
    }

    /**
     * Shows the image with rounded corners, e.g. a round head.
     *
     * @param dimenRes the corner radius, a dimension resource
     */
    public void displayImageRoundWrapName(String name, ImageView imageView, int dimenRes) {
        ImageLoader.getInstance().displayImage(wrapName(name), imageView,
                getDisplayImageOptionsRound(mContext.getResources().getDimensionPixelSize(dimenRes)));
    }

    public void displayImageRoundWrapName(String name, ImageView imageView, int dimenRes, int placeholderRes) {
        ImageLoader.getInstance().displayImage(wrapName(name), imageView,
                getDisplayImageOptionsBuilder(placeholderRes)
                        .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(dimenRes)))
                        .build());
    }

    DisplayImageOptions.Builder getDisplayImageOptionsBuilder(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes);
    }

    static String wrapName(String name) {
        return name == null ? null : Util.wrapImageUrl(name);
    }
}
