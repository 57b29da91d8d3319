package com.sylatra.books.aaaay;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import adserver.AdServer;

// Запуск приложения здесь (mvn -B test -Dtest=Start): Robolectric открывает MainActivity, как Android по значку,
// и делает часть Android для каждого запущенного ею сервиса; сервер рекламы - заглушка из stubs/.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        try (AdServer ignored = new AdServer(new File("stubs/www"))) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            runStartedServices();
            System.out.println(((TextView) activity.findViewById(R.id.text)).getText());
        }
    }

    // как Android: создать каждый запущенный сервис и передать ему его intent, затем доставить рассылки
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // The queue is read again each round, so services started by a running service also get
        // run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class service = Class.forName(intent.getComponent().getClassName());
            // Create, handle one intent, destroy: what Android does for an IntentService.
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
        // Service broadcasts wait on the main looper; without idle the activity text stays at the
        // progress message.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
