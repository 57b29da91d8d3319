/*
 * Runs GetNewAdsService against AdServer, which serves a folder through the HTTP proxy properties,
 * to check how the stored mark decides whether ads are fetched. Before each test the mark and all
 * eight ad text fields are cleared. A new mark from stubs/www is saved to preferences, the four ad
 * files are copied into the app files folder and their values are read into Constants. An equal
 * mark fetches nothing, and a non-numeric mark, missing files or a refused connection leave the
 * last good files and fields in place.
 */
package com.sylatra.books.aaaay.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GetNewAdsServiceTest {

    /**
     * Folder of the good stub server; its files are also the expected bytes.
     */
    private static final File WWW = new File("stubs/www");
    /**
     * Every one of these must match byte for byte after a successful refresh.
     */
    private static final String[] AD_FILES = {"ad.png", "ad1.png", "ad.xml", "ad1.xml"};

    /**
     * Empty folder, created and deleted per test, that plays a server with bad or missing files.
     */
    @Rule
    public TemporaryFolder badServer = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noAdsYet() {
        Constants.markCheck = 0;
        // Chained assignment sets all four fields to the empty string.
        Constants.linkAd = Constants.phoneAd = Constants.textAd = Constants.flagAdsPage = "";
        Constants.linkAd1 = Constants.phoneAd1 = Constants.textAd1 = Constants.flagAdsPage1 = "";
    }

    @Test
    public void aChangedMarkIsSavedAndTheAdsAreDownloadedAndRead() throws Exception {
        refreshFrom(WWW);
        assertEquals(3, Constants.markCheck);
        assertEquals(3, app.getSharedPreferences(Constants.APP_PREFERENCES, 0).getInt(Constants.APP_PREFERENCES_MARK, 0));
        assertAdsOfStubServer();
    }

    @Test
    public void anUnchangedMarkDownloadsNothing() throws Exception {
        // The stub server's mark is 3, so an equal stored mark must skip the download.
        Constants.markCheck = 3;
        refreshFrom(WWW);
        assertFalse(new File(app.getFilesDir(), "ad.xml").exists());
        assertEquals("", Constants.linkAd);
    }

    @Test
    public void aBadMarkOrASilentServerLeavesTheLastGoodAds() throws Exception {
        // A mark that is not a number; this folder holds no ad files, so each ad request gets a
        // 404.
        Files.write(new File(badServer.getRoot(), Constants.MARK).toPath(), "soon".getBytes());
        refreshFrom(WWW);
        refreshFrom(badServer.getRoot()); // метка не число, файлов рекламы нет
        assertAdsOfStubServer();

        refreshFrom(WWW);
        // Starting a server reserves a free loopback port and sets the proxy to it; its properties
        // are saved before closing clears them.
        AdServer silent = new AdServer(badServer.getRoot());
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        silent.close(); // порт закрыт: соединение отклоняется
        System.setProperty("http.proxyHost", host);
        // Restoring them points requests at a port that now refuses connections.
        System.setProperty("http.proxyPort", port);
        // No AdServer is running here, so the request fails to connect.
        refresh();
        // Cleared so later tests do not inherit the dead proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        assertAdsOfStubServer();
    }

    private void refreshFrom(File folder) throws Exception {
        try (AdServer ignored = new AdServer(folder)) {
            refresh();
        }
    }

    private void refresh() {
        // Runs the service synchronously without keeping the instance.
        Robolectric.buildIntentService(GetNewAdsService.class, new Intent()).create().handleIntent();
    }

    /**
     * Checks the copied files and all eight Constants fields against the good server's content.
     */
    private void assertAdsOfStubServer() throws Exception {
        for (String name : AD_FILES) {
            assertArrayEquals(name, Files.readAllBytes(new File(WWW, name).toPath()),
                    Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
        }
        assertEquals("http://books.bookshelf-studio.example/lighthouse", Constants.linkAd);
        assertEquals("+10000000001", Constants.phoneAd);
        assertEquals("Read the whole series", Constants.textAd);
        assertEquals("1", Constants.flagAdsPage);
        assertEquals("http://books.bookshelf-studio.example/sea", Constants.linkAd1);
        assertEquals("+10000000002", Constants.phoneAd1);
        assertEquals("Stories of the sea", Constants.textAd1);
        assertEquals("0", Constants.flagAdsPage1);
    }
}
