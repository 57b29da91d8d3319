/*
 * Runs MainActivity twice in one JVM with AdServer acting as the HTTP proxy. The first launch
 * checks the static layout fields, the progress text and that CountIntentService is queued; after
 * the started services run, it checks the page total and the ad mark. The second launch, with
 * numPages and markCheck cleared, shows that both return from saved preferences and that only the
 * ad service is started. Constants fields are static and survive between the two activities, which
 * is why they are cleared first.
 */
package com.sylatra.books.aaaay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.sylatra.books.aaaay.service.Constants;
import com.sylatra.books.aaaay.service.CountIntentService;
import com.sylatra.books.aaaay.service.GetNewAdsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchSplitsTheBookAndTheNextOnlyRefreshesAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication android = shadowOf(app);
        // Closing the server at the end of the block clears the proxy properties it set.
        try (AdServer ignored = new AdServer(new File("stubs/www"))) {
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            assertEquals(6, Constants.meter);
            assertEquals("chapter1", Constants.Files[0]);
            assertEquals("The Light", Constants.TitleChapter[5]);
            assertEquals(metrics.widthPixels, Constants.screenWidth);
            assertEquals(metrics.heightPixels, Constants.screenHeight);
            assertEquals(20, Constants.pixelSizeFont);
            // Each line is 22 px, so a 470 px screen would give 21 lines.
            assertEquals(metrics.heightPixels / 22, Constants.maxLineCount);
            assertEquals(app.getString(R.string.book_count_process), text(first));
            // Peek leaves the intent in the queue, so runStartedServices below still runs it.
            assertEquals(CountIntentService.class.getName(), android.peekNextStartedService().getComponent().getClassName());

            // Runs both queued services, then idles the main looper so their broadcasts reach the
            // receiver.
            Start.runStartedServices();
            assertEquals("Pages in the book: 15", text(first));
            assertEquals(3, Constants.markCheck); // реклама обновлена
            first.destroy();
            // Shows that onDestroy removed the only receiver.
            assertTrue(android.getRegisteredReceivers().isEmpty());

            // Clearing these means the second launch can only get them back from preferences.
            Constants.numPages = 0;
            Constants.markCheck = 0;
            ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("Pages in the book: 15", text(second)); // из настроек, без новой разбивки
            assertEquals(3, Constants.markCheck);
            // Get consumes the intent; the first one queued is the ad service, so splitting was
            // not started again.
            assertEquals(GetNewAdsService.class.getName(), android.getNextStartedService().getComponent().getClassName());
            // Queue now empty: no other service was started.
            assertNull(android.getNextStartedService());
        }
    }

    private static String text(ActivityController<MainActivity> activity) {
        return ((TextView) activity.get().findViewById(R.id.text)).getText().toString();
    }
}
