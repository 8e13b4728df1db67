/*
 * Prints the main screen as text instead of checking it. It starts the server process, points
 * MainActivity at it through server_url and waits for the countries and a dialog. It then writes
 * the shown views of the window as an indented tree, followed by the latest dialog's tree if it is
 * still showing. print recurses through ViewGroups, and collect flattens each list row into one
 * line.
 */
package com.fenbevio.android.fenbevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the replacement server and MainActivity under Robolectric, pointed at it; prints what
 * the main screen shows once the first replies are in. Run on its own: mvn -B test -Dtest=ShowMainScreen
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        try (TestServer server = TestServer.start()) {
            // showIntro is left unset here, unlike in StartedApp.start, and the wait below expects
            // a dialog.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("server_url", server.url).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The result is ignored: the screen is printed even if the wait times out.
            TestServer.idleUntil(() -> !activity.countries.isEmpty() && ShadowDialog.getLatestDialog() != null, 10000);
            // The condition is never true, so this just runs the looper for about one second to
            // let later replies land.
            TestServer.idleUntil(() -> false, 1000);
            StringBuilder out = new StringBuilder("=== main screen (server " + server.url + ") ===\n");
            print(activity.getWindow().getDecorView(), "", out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("=== dialog ===\n");
                if (dialog instanceof AlertDialog) {
                    out.append("title: ").append(org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle()).append('\n');
                }
                print(dialog.getWindow().getDecorView(), "", out);
            }
            System.out.println(out);
            activity.finish();
        }
    }

    /** Shown views with their text or hint, and the items of lists and grids. */
    private static void print(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids above 0x7f000000 belong to the app's resource package and have entry names; other
        // views, including those with no id, are named by their class.
        String name = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with neither text nor hint is left out, and buttons are printed here
            // because they are TextViews.
            if (text.length() > 0 || text.getHint() != null) {
                out.append(indent).append(name).append(": \"").append(text.getText()).append('"');
                if (text.getHint() != null) out.append("  hint \"").append(text.getHint()).append('"');
                out.append('\n');
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            out.append(indent).append(name).append(": ").append(count).append(" items\n");
            for (int i = 0; i < count; i++) {
                // A null convertView makes a fresh row for each item, so no row reuses another.
                View row = adapter.getView(i, null, (ViewGroup) view);
                StringBuilder line = new StringBuilder();
                collect(row, line);
                out.append(indent).append("  - ").append(line.toString().trim()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ", out);
        }
    }

    /**
     * Appends each TextView's text with two spaces after it; print trims the trailing ones.
     */
    private static void collect(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), line);
        }
    }
}
