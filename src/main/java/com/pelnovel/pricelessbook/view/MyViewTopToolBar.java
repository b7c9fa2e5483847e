/*
 * Builds a top toolbar from a layout and XML attributes. It inflates the toolbar layout into
 * itself, then reads optional attributes for the title, the left and right icons, the background
 * and the left and right texts. Each attribute that is present fills its view, and the left and
 * right buttons are made visible with equal padding on all four sides. Absent attributes leave the
 * layout's defaults untouched.
 */
package com.pelnovel.pricelessbook.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.dalvoro.framework.util.UtilLayoutAttribute;
import com.dalvoro.framework.view.ViewTopToolBar;

public class MyViewTopToolBar extends ViewTopToolBar {
  public MyViewTopToolBar(Context pContext, AttributeSet pAttrs) {
    super(pContext, pAttrs);
  }

  @Override
  protected void constructContent(Context pContext, AttributeSet pAttrs) {
    // One padding value from dimen_6, as whole pixels from getDimensionPixelOffset, is used for
    // every padded view.
    final int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_6);
    UtilLayoutAttribute vUtilLayoutAttribute = new UtilLayoutAttribute(pContext, pAttrs);

    View rootView = LayoutInflater.from(pContext).inflate(R.layout.model_view_toptoolbar, this);

    //textTitle
    String textTitle = vUtilLayoutAttribute.getStringAttribute(vUtilLayoutAttribute.getNSDalvoRo(), "textTitle");
    // Only vertical padding is applied, and the title is read from the getNSDalvoRo namespace.
    if (textTitle != null) {
      TextView textView = (TextView) rootView.findViewById(R.id.view_model_toptoolbar_title_dalvoro);
      textView.setText(textTitle);
      textView.setPadding(0, padding, 0, padding);
    }

    // iconLeft and iconRight go to the left compound-drawable slot of the same buttons that
    // textLeft and textRight fill, so a button can show both icon and text.
    Drawable drawable = vUtilLayoutAttribute.getDrawableAttribute("iconLeft");
    if (drawable != null) {
      TextView textView = (TextView) rootView.findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
      textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      textView.setPadding(padding, padding, padding, padding);
      textView.setVisibility(View.VISIBLE);
    }

    drawable = vUtilLayoutAttribute.getDrawableAttribute("iconRight");
    if (drawable != null) {
      TextView textView = (TextView) rootView.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
      textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      textView.setVisibility(View.VISIBLE);
      textView.setPadding(padding, padding, padding, padding);
    }

    //背景色
    drawable = vUtilLayoutAttribute.getDrawableAttribute("background");
    if (drawable != null) {
      // The background goes on the root element found by id inside the inflated layout, not on
      // this toolbar view itself.
      rootView.findViewById(R.id.view_model_toptoolbar_root_dalvoro).setBackground(drawable);
    }

    // textLeft and textRight use getAttributeValue, unlike the title's lookup, and set again the
    // padding and visibility an icon may already have set.
    String textLeft = vUtilLayoutAttribute.getAttributeValue("textLeft");
    if (textLeft != null) {
      TextView textView = (TextView) rootView.findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
      textView.setText(textLeft);
      textView.setVisibility(View.VISIBLE);
      textView.setPadding(padding, padding, padding, padding);
    }

    String textRight = vUtilLayoutAttribute.getAttributeValue("textRight");
    if (textRight != null) {
      TextView textView = (TextView) rootView.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
      textView.setText(textRight);
      textView.setVisibility(View.VISIBLE);
      textView.setPadding(padding, padding, padding, padding);
    }
  }
}
