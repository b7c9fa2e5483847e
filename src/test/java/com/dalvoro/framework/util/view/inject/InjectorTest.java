/*
 * Inflates the feedback layout and runs Injector.injecting on a form subclass. It checks that
 * fields declared in both the class and its superclass get their views, that a field whose id is
 * missing from the layout ends up null, and that an onClick name binds to a method of the
 * superclass.
 */
package com.dalvoro.framework.util.view.inject;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelnovel.pricelessbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Injection into a screen whose fields and click method sit partly in its superclass, as the book screens have. */
@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    static class Form {
        @InjectId(id = R.id.id_0)
        EditText editConnector;
        View clicked;

        void onClickPositive(View v) {
            clicked = v;
        }
    }

    static class FeedbackForm extends Form {
        @InjectId(id = R.id.id_2, onClick = "onClickPositive")
        View button;
        /**
         * id_root is absent from activity_feedback; the field is preset to root, so the null
         * afterwards shows that injection overwrote it.
         */
        @InjectId(id = R.id.id_root)
        View notInThisLayout;
    }

    @Test
    public void fillsTheFieldsOfTheClassAndItsSuperclassAndBindsTheClickMethod() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_feedback, null);
        FeedbackForm form = new FeedbackForm();
        form.notInThisLayout = root;

        Injector.injecting(form, root);

        assertSame(root.findViewById(R.id.id_0), form.editConnector);
        assertSame(root.findViewById(R.id.id_2), form.button);
        assertNull(form.notInThisLayout);
        // The click must reach onClickPositive with the button itself as its argument.
        form.button.performClick();
        assertSame(form.button, form.clicked);
    }
}
