/*
 * Throws an exception that nothing catches on a thread named reader. It then queries the content
 * provider for the UncatchedException model and joins the subject and body of every row. The
 * joined report must name the app, SDK 35 and version 201, the exception class, the thread name
 * inside a table cell, the message, and an account section.
 */
package com.pelnovel.pricelessbook.util;

import android.database.Cursor;

import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.model.UncatchedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The crash report: an exception nothing catches is kept as a row of the crash reports' content provider. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilUncatchedExceptionTest {

    @Test
    public void anUncaughtExceptionIsKeptAsACrashReport() throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("the shelf fell over");
        }, "reader");
        thread.start();
        // join waits for the thread to die, so a handler that writes its row as the thread ends
        // has finished before the query runs.
        thread.join();

        try (Cursor cursor = application.getContentResolver().query(
                new UtilSQLContentProviderAnnotation().getContentURI(UncatchedException.class), null, null, null, null)) {
            // All rows are joined together, so the match holds no matter which row holds the
            // report.
            String report = "";
            while (cursor.moveToNext()) {
                report += cursor.getString(cursor.getColumnIndex("emailSubject")) + cursor.getString(cursor.getColumnIndex("emailContent"));
            }
            // (?s) lets .* run across the line breaks in the HTML body of the report.
            assertTrue(report, report.matches("(?s)Pelnovel-.*\\(SDK\\.35\\).*\\(V\\.201\\)java\\.lang\\.IllegalStateException.*"
                    + "<td>Thread</td><td>reader</td>.*the shelf fell over.*Account Message:.*"));
        }
    }
}
