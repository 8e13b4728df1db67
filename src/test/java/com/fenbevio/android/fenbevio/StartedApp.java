package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start-up shared by the job tests: server data copies, and MainActivity against a server with a route picked. */
public final class StartedApp {

    /** A copy of the server's data file in folder with (old, new) text replacements; returns its path. */
    public static String data(File folder, String... replacements) throws Exception {
        String text = Files.readString(Path.of("stubs/server/data.txt"));
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        return Files.writeString(folder.toPath().resolve("data.txt"), text).toString();
    }

    /** MainActivity pointed at the server, its first-run intro already seen. */
    public static ActivityController<MainActivity> start(TestServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url).putBoolean("showIntro", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Started, then the route Germany, Berlin, M10, Hauptbahnhof to Warschauer Str typed in as each list arrives. */
    public static ActivityController<MainActivity> withRoute(TestServer server) throws Exception {
        ActivityController<MainActivity> controller = start(server);
        MainActivity a = controller.get();
        type(a.autoTextViewCountry, "Germany", a.countries);
        type(a.autoTextViewCity, "Berlin", a.cities);
        type(a.autoTextViewLine, "M10", a.lines);
        type(a.autoTextViewDeparture, "Hauptbahnhof", a.allStations);
        type(a.autoTextViewDestination, "Warschauer Str", a.destinationOptions);
        assertTrue(a.destinationFilled);
        return controller;
    }

    private static void type(TextView field, String name, List<String> list) throws Exception {
        assertTrue(name, TestServer.idleUntil(() -> list.contains(name), 10000));
        field.setText(name);
    }
}
