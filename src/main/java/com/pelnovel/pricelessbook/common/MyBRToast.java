/*
 * Broadcast receiver built on BRToast that shows a custom, full-width toast sliding in at the top
 * or bottom of the screen when the intent carries PARAM_SHOW_LOCATION. Intents without that extra
 * go to BRToast unchanged. The message comes from the framework's content extra, and a null or
 * empty message shows nothing. Each toast animates in over 100 ms, is held for 1500 ms after that
 * animation ends via a Handler, then animates out over 100 ms. MyAnimationListener is an empty
 * listener that carries the animated view into those callbacks.
 */
package com.pelnovel.pricelessbook.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.widget.LinearLayout;
import com.dalvoro.framework.service.BRToast;
import com.dalvoro.framework.util.UtilAnimation;

public class MyBRToast extends BRToast {
    public final static String PARAM_SHOW_LOCATION = "com.pelnovel.pricelessbook.common.SHOW_LOCATION";
    public final static int LOCATION_TOP = 1;
    public final static int LOCATION_BOTTOM = 2;
    UtilAnimation utilAnimation;
    @Override
    public void onReceive(Context context, Intent intent) {
        // A location value other than LOCATION_TOP or LOCATION_BOTTOM, such as 3, matches no case,
        // so the toast is created but never shown.
        if (intent.hasExtra(PARAM_SHOW_LOCATION)) {
            String szMessage = intent.getStringExtra("com.dalvoro.framework.service.content");
            if (szMessage == null || szMessage.equals("")) {
                return;
            }
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Declared final so the Runnable posted from the animation callback can reach it.
            final UtilAnimation utilAnimation = new UtilAnimation();
            switch (intent.getIntExtra(PARAM_SHOW_LOCATION, -1)) {
                case LOCATION_TOP: {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                    //Create New Toast View
                    View ToastNewPrefixRoot = LayoutInflater.from(context).inflate(R.layout.layout_toast, new LinearLayout(context));
                    // id_0 is the view that slides, and its width is set to the full screen width
                    // so the banner spans the display.
                    final View ToastNewPrefix = ToastNewPrefixRoot.findViewById(R.id.id_0);
                    ToastNewPrefix.getLayoutParams().width = displayMetrics.widthPixels;
                    MyFontTextView ToastNewPrefixText = (MyFontTextView) ToastNewPrefixRoot.findViewById(R.id.id_1);
                    ToastNewPrefixText.setText(szMessage);
                    // Anchors the toast to the top edge with no offset, so the push-down animation
                    // starts at the screen edge.
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                    toast.setView(ToastNewPrefixRoot);
                    toast.show();
                    // Push down to show. When that ends, wait 1500 ms, then push up to hide; view
                    // is the listener's field holding ToastNewPrefix.
                    utilAnimation.startPushDownShow(ToastNewPrefix, 100, new MyAnimationListener(utilAnimation, ToastNewPrefix) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A Handler made here binds to the current thread's Looper. Animation
                            // callbacks run on the UI thread, so the delayed hide runs there too.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    utilAnimation.startPushUpHide(view, 100, null);
                                }
                            }, 1500);
                        }
                    });
                    break;
                } case LOCATION_BOTTOM: {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                    //Create New Toast View
                    View ToastNewPrefixRoot = LayoutInflater.from(context).inflate(R.layout.layout_toast, new LinearLayout(context));
                    final View ToastNewPrefix = ToastNewPrefixRoot.findViewById(R.id.id_0);
                    ToastNewPrefix.getLayoutParams().width = displayMetrics.widthPixels;
                    MyFontTextView ToastNewPrefixText = (MyFontTextView) ToastNewPrefixRoot.findViewById(R.id.id_1);
                    ToastNewPrefixText.setText(szMessage);
                    // Mirrors the top case: anchored to the bottom, pushed up to show and pushed
                    // down to hide.
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    toast.setView(ToastNewPrefixRoot);
                    toast.show();
                    utilAnimation.startPushUpShow(ToastNewPrefix, 100, new MyAnimationListener(utilAnimation, ToastNewPrefix) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    utilAnimation.startPushDownHide(view, 100, null);
                                }
                            }, 1500);
                        }
                    });
                    break;
                }
            }
        } else {
            // Without a location extra, the base BRToast decides how to show the message.
            super.onReceive(context, intent);
        }
    }

    /**
     * Empty implementations, so the anonymous subclasses override only onAnimationEnd. The stored
     * view is what they hide after the delay.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        View view;
        UtilAnimation utilAnimation;
        public MyAnimationListener(UtilAnimation utilAnimation, View view) {
            this.view = view;
            this.utilAnimation = utilAnimation;
        }
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
