/*
 * Checks that an I18nTextView with an application id turns a key given to setText into its
 * translation for the current locale, and keeps the key. It then opens the editor's float view and
 * checks that the same key shows with a "#{" suffix that getTextWithoutBindID strips. Finally it
 * fills the editor's pop view from the widget and its shown text, and checks that previewing an
 * edit rewrites the widget. The float-view flag lives on the SharkEditor singleton, so tearDown
 * switches it off, which keeps later tests from seeing suffixed text.
 */
package com.ctrip.ibu.localization.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.ibu.localization.SharkTestSupportAccess;
import com.ctrip.ibu.localization.android.R;
import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditPopView;
import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditor;
import com.ctrip.ibu.localization.shark.widget.I18nTextView;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: an I18n widget shows the translation of its key, and the translation editor edits it.
 */
@RunWith(RobolectricTestRunner.class)
public class I18nWidgetEditorTest {
    private Activity activity;

    @Before
    public void setUp() {
        SharkTestSupportAccess.initShark();
        IBULocale locale = new IBULocale();
        locale.setLocale("en_US");
        // The locale is made current before any widget exists, so the key resolves to its en_US
        // text.
        IBULocaleManager.getInstance().setCurrentLocale(locale);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The flag outlives the test on the singleton, so leaving it on would suffix every widget
        // text in later tests.
        SharkEditor.INSTANCE.setFloatViewOpen(false);
    }

    @Test
    public void widgetShowsTheTranslationAndTheEditorPreviewsAnEdit() {
        I18nTextView view = new I18nTextView(activity);
        view.setSharkApplicationId("5188");
        view.setText("key.driver.order.title");
        assertEquals("My orders", view.getText().toString());
        assertEquals("key.driver.order.title", view.getI18nKey());

        // The key is set again after the flag changes so that its text is resolved with the float
        // view open.
        SharkEditor.INSTANCE.setFloatViewOpen(true);
        view.setText("key.driver.order.title");
        String shown = view.getText().toString();
        assertTrue(shown.startsWith("My orders#{"));
        assertEquals("My orders", SharkEditor.INSTANCE.getTextWithoutBindID(shown));

        SharkEditPopView editor = new SharkEditPopView(activity);
        // The pop view takes the key and the application id from the widget, and the shown text
        // with its suffix.
        editor.setData(view, shown);
        assertEquals("key.driver.order.title", ((TextView) editor.findViewById(R.id.tvSharkKey)).getText().toString());
        assertEquals("5188", ((TextView) editor.findViewById(R.id.tvAppId)).getText().toString());
        ((EditText) editor.findViewById(R.id.etContent)).setText("Your orders");
        // The preview writes the edited content into the widget without a suffix, as the plain
        // equality below requires.
        editor.findViewById(R.id.btnPreview).performClick();
        assertEquals("Your orders", view.getText().toString());
    }
}
