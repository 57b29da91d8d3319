/*
 * Refreshes the advertising data kept on the device when a numeric mark published by the server
 * differs from the one last stored. onHandleIntent fetches the mark first; on a change it
 * downloads two images and two XML descriptions into internal storage, saves the new mark in
 * preferences only if every download succeeded, and then parses both XML files into the static ad
 * fields of Constants. The loaded field is the shared success flag: onHandleIntent sets it true
 * and each failed download in loadImage or loadXML clears it, so those two calls must come after
 * the reset and before the check.
 */
package com.sylatra.books.aaaay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetNewAdsService extends IntentService {

    /**
     * Read and written only on the IntentService worker thread, which handles one intent at a
     * time.
     */
    private boolean loaded; // все файлы рекламы закачаны

    public GetNewAdsService() {
        super("getads");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A failed request returns the current Constants.markCheck, so the comparison below is
        // false and nothing is downloaded or reparsed.
        int mark=loadMark();

        // For example, stored mark 3 and server mark 4 start a refresh; equal marks end the intent
        // with no work.
        if(mark != Constants.markCheck){ // метка на сервере изменилась - обновляем рекламу
            loaded = true;
            loadImage(); // закачали картинку
            loadXML(); // xml
            // When any file failed, the old mark stays in memory and preferences, so the next run
            // sees the difference again and retries all four downloads.
            if (loaded) { // метку запоминаем, только когда закачаны все файлы, иначе закачаем их при следующем запуске
                Constants.markCheck=mark;
                SharedPreferences sPref;
                SharedPreferences.Editor ed;
                sPref = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
                ed = sPref.edit();
                ed.putInt(Constants.APP_PREFERENCES_MARK,Constants.markCheck);
                ed.apply();
            }
            // Runs even after a failed download, reading whichever XML files are on disk, either
            // fresh or kept from earlier runs.
            getAdv(); // в статику

        }


    }
    /**
     * Concatenates every line of the response body without separators and parses the result as an
     * int. Returns Constants.markCheck when the request throws, and 0 when the body is empty or
     * not a plain integer; for example a body "7\n" reads as "7" and yields 7, while " 7" fails
     * parsing and yields 0.
     */
    private int loadMark() {
        String mark = "";
        int txtMark = 0;
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        String receiveString;
        HttpURLConnection conn = null;
        URL url;
        String link = Constants.DOMEN + Constants.MARK;

        try

        {

            url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            inputStream = conn.getInputStream();
            inputStreamReader = new InputStreamReader( inputStream );
            bufferedReader = new BufferedReader( inputStreamReader );

            while ((receiveString = bufferedReader.readLine()) != null) {
                mark += receiveString;

            }
            bufferedReader.close();

        } catch (Exception e) {

            e.printStackTrace();
            return Constants.markCheck; // метку не получили - считаем ее прежней, реклама не обновляется

        } finally {
            // Runs on both the success path and after the early return in the catch block.
            if (conn != null) conn.disconnect(); // закрывает и поток ответа, в том числе после ошибки
        }

        if ( mark.length() != 0)
            try {
                txtMark = Integer.parseInt(mark);
            } catch (NumberFormatException e){
                // нечисловой ответ сервера - метка остается 0
            }

        return txtMark;
    }

    /**
     * Each image is fetched in its own try block, so a failure on ad.png only clears loaded and
     * still lets ad1.png download.
     */
    private  void loadImage() {

        try {
            URL url = new URL(Constants.DOMEN+"ad.png");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            File file = new File(getFilesDir(), "ad.png.tmp"); // качаем во временный файл: при обрыве прежний остается
            // Copies the stream in 1024-byte chunks until read returns -1; try-with-resources
            // closes both streams before the rename, even when the copy throws.
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
            file.renameTo(new File(getFilesDir(), "ad.png"));

        } catch (Exception e) {

            e.printStackTrace();
            loaded = false;

        }
        try {
            URL url = new URL(Constants.DOMEN+"ad1.png");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            File file = new File(getFilesDir(), "ad1.png.tmp"); // качаем во временный файл: при обрыве прежний остается
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
            file.renameTo(new File(getFilesDir(), "ad1.png"));

        } catch (Exception e) {

            e.printStackTrace();
            loaded = false;

        }


    }
    /**
     * Uses the same download-then-rename pattern as loadImage for ad.xml and ad1.xml, which getAdv
     * parses afterwards; each file has its own try block and clears loaded on failure.
     */
    private  void loadXML() {

        try {
            URL url = new URL(Constants.DOMEN+"ad.xml");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            File file = new File(getFilesDir(), "ad.xml.tmp"); // качаем во временный файл: при обрыве прежний остается
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
            file.renameTo(new File(getFilesDir(), "ad.xml"));


        } catch (Exception e) {

            e.printStackTrace();
            loaded = false;

        }
        try {
            URL url = new URL(Constants.DOMEN+"ad1.xml");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            File file = new File(getFilesDir(), "ad1.xml.tmp"); // качаем во временный файл: при обрыве прежний остается
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
            file.renameTo(new File(getFilesDir(), "ad1.xml"));


        } catch (Exception e) {

            e.printStackTrace();
            loaded = false;

        }

    }

    /**
     * Walks each XML file event by event and, for every start tag named ad, copies its link,
     * phone, text and flag attributes into Constants; with several ad elements the last one wins,
     * and an absent attribute sets its field to null.
     */
    private void  getAdv() {
        // в случае проблемы с загрузкой файла он остается прежним и реклама все еще работатет
        try (FileInputStream fileInputStream = new FileInputStream(new File(getFilesDir(), "ad.xml"))) {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new InputStreamReader(fileInputStream ));

            // The event is checked before next() is called, so the first event after setInput is
            // examined too, and the loop stops once next() reaches END_DOCUMENT.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if(xmlPullParser.getName().equals("ad")){
                        Constants.linkAd = xmlPullParser.getAttributeValue(null, "link");
                        Constants.phoneAd = xmlPullParser.getAttributeValue(null, "phone");
                        Constants.textAd = xmlPullParser.getAttributeValue(null, "text");
                        Constants.flagAdsPage = xmlPullParser.getAttributeValue(null, "flag");
                    }

                }
                xmlPullParser.next();
            }
        } catch (Throwable e) {
            // ошибки разбора игнорируются - остаются прежние данные рекламы
        }
        // The second file fills the separate fields ending in 1; a missing or malformed ad.xml
        // does not stop this block, and in either block fields assigned before a parse error keep
        // their new values.
        try (FileInputStream fileInputStream = new FileInputStream(new File(getFilesDir(), "ad1.xml"))) {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new InputStreamReader(fileInputStream ));

            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if(xmlPullParser.getName().equals("ad")){
                        Constants.linkAd1 = xmlPullParser.getAttributeValue(null, "link");
                        Constants.phoneAd1 = xmlPullParser.getAttributeValue(null, "phone");
                        Constants.textAd1 = xmlPullParser.getAttributeValue(null, "text");
                        Constants.flagAdsPage1 = xmlPullParser.getAttributeValue(null, "flag");
                    }
                }
                xmlPullParser.next();
            }
        } catch (Throwable e) {
            // ошибки разбора игнорируются - остаются прежние данные рекламы
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
