/*
 * Renders an icon chosen by code through the inherited genRenderingIcon, tinted with a color
 * resource. It places the icon as a TextView's left or right compound drawable or as an
 * ImageView's image. The injected constructor takes the Application, and the plain Context
 * constructor serves callers outside injection. Each method wraps the bitmap in a BitmapDrawable
 * built from mContext's resources, which sets the drawable's density.
 */
package com.pelnovel.pricelessbook.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.pricelessbook.common.Application;
import com.dalvoro.frameworkxt.android.util.UtilBitmap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MyUtilBitmap extends UtilBitmap {

    Context mContext;

    @Inject
    public MyUtilBitmap(Application context) {
        super(context);
        this.mContext = context;
    }

    public MyUtilBitmap(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 为TextView设置左侧图标
     */
    public void setLeftCompoundDrawable(TextView textView, int codeId, int colorId) {
        BitmapDrawable bp = new BitmapDrawable(mContext.getResources(), genRenderingIcon(codeId,
                mContext.getResources().getColor(colorId)));
        // WithIntrinsicBounds sizes the drawable from the bitmap, so no setBounds call is needed;
        // the other three sides are set to null.
        textView.setCompoundDrawablesWithIntrinsicBounds(bp, null, null, null);
    }

    public void setRightCompoundDrawable(TextView textView, int codeId, int colorId) {
        BitmapDrawable bp = new BitmapDrawable(mContext.getResources(), genRenderingIcon(codeId,
                mContext.getResources().getColor(colorId)));
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, bp, null);
    }

    public void setImageCompoundDrawable(ImageView imageView, int codeId, int colorId) {
        BitmapDrawable bp = new BitmapDrawable(mContext.getResources(), genRenderingIcon(codeId,
                mContext.getResources().getColor(colorId)));
        imageView.setImageDrawable(bp);
    }
}
