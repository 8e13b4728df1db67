/*
 * Tests SuggestionsFilter with an appcompat SuggestionsAdapter as its source, using a small
 * content provider under authority "test.stops". The provider lowercases nothing of the query,
 * matches it against four stop names and records each query with its limit in QUERIES. setUp
 * builds a SearchableInfo that points at that authority, shows an EditText in a window and hands
 * the adapter to the filter. type() filters the way a text field does and idles the main looper
 * until the results listener fires. The tests check that a query reaches the provider and its
 * cursor replaces the old one. They also check that a hidden view, a hidden window or a throwing
 * provider leaves the old cursor in place.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;

import androidx.appcompat.widget.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsFilterTest {

    /**
     * Static so the test can read what the provider instance, created by Robolectric, recorded;
     * setUp clears it before each test.
     */
    static final List<String> QUERIES = new ArrayList<>();

    /** A search-suggestions provider as an app writes one: stop names containing the query. */
    public static final class StopSuggestions extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String query = uri.getLastPathSegment();
            QUERIES.add(query + " limit " + uri.getQueryParameter("limit"));
            // Models a failing provider; the second test checks that the adapter keeps its earlier
            // cursor through this.
            if (query.equals("boom")) throw new IllegalStateException("database closed");
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1});
            String[] stops = {"Berlin Hbf", "Bern", "Hamburg", "Oberhausen"};
            for (int i = 0; i < stops.length; i++) {
                // A lowercased substring match: "ber" matches Berlin Hbf, Bern and Oberhausen (3
                // rows), while "bern" matches only Bern.
                if (stops[i].toLowerCase().contains(query)) cursor.addRow(new Object[] {i, stops[i]});
            }
            return cursor;
        }

        // the rest of the provider is not used here
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private View searchView;
    private SuggestionsAdapter adapter;
    private SuggestionsFilter filter;

    @Before
    public void setUp() {
        QUERIES.clear();
        // Registers the provider under the authority that the SearchableInfo below names, so the
        // adapter's query reaches it.
        Robolectric.setupContentProvider(StopSuggestions.class, "test.stops");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        searchView = new EditText(activity);
        activity.setContentView(searchView);
        // The window must count as shown; when it is hidden, the second test shows that no query
        // reaches the provider.
        showWindow(true);
        // what SearchManager.getSearchableInfo reads from a searchable.xml with a suggestions authority
        AttributeSet searchable = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.label, "@android:string/search_go")
                .addAttribute(android.R.attr.searchSuggestAuthority, "test.stops")
                .build();
        // The constructor is called through reflection, with the activity's component, to get the
        // same object the framework builds from that XML.
        SearchableInfo info = ReflectionHelpers.callConstructor(SearchableInfo.class,
                ClassParameter.from(Context.class, activity), ClassParameter.from(AttributeSet.class, searchable),
                ClassParameter.from(ComponentName.class, activity.getComponentName()));
        adapter = new SuggestionsAdapter(activity, searchView, info);
        filter = new SuggestionsFilter();
        filter.source = adapter;
    }

    /** The window manager tells the window whether it is shown (Robolectric leaves this out). */
    private void showWindow(boolean shown) {
        ((ViewRootImpl) searchView.getRootView().getParent()).dispatchAppVisibility(shown);
        // Runs the visibility dispatch that was posted to the main looper before any filtering
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Filters as the search view's text field does, and waits until the results are published. */
    private void type(String text) throws InterruptedException {
        CountDownLatch published = new CountDownLatch(1);
        // Filtering runs off the main thread and publishes through the main looper, so the loop
        // idles it up to 500 times 5 ms, about 2.5 s. The assert fails if nothing was published in
        // that time.
        filter.filter(text, count -> published.countDown());
        for (int i = 0; i < 500 && published.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(0, published.getCount());
    }

    @Test
    public void kind1RunsTheSuggestionsQueryAndHandsANewCursorToItsAdapter() throws Exception {
        type("ber");
        // The adapter asks the provider for at most 50 rows.
        assertEquals(List.of("ber limit 50"), QUERIES);
        assertEquals(3, adapter.getCount());
        Cursor first = adapter.mCursor;
        type("bern");
        assertEquals(1, adapter.getCount());
        // Handing over the new cursor closed the one shown before.
        assertTrue(first.isClosed());
    }

    @Test
    public void withoutResultsTheAdapterKeepsItsCursor() throws Exception {
        type("ham");
        Cursor shown = adapter.mCursor;
        // With the view gone, typing "ber" never reaches the provider; QUERIES below has no entry
        // for it.
        searchView.setVisibility(View.GONE);
        type("ber");
        searchView.setVisibility(View.VISIBLE);
        showWindow(false);
        type("bern");
        showWindow(true);
        // The provider throws for "boom", so the adapter still holds the "ham" cursor, whose
        // single row is Hamburg.
        type("boom");
        assertEquals(List.of("ham limit 50", "boom limit 50"), QUERIES);
        assertSame(shown, adapter.mCursor);
        assertEquals(1, adapter.getCount());
    }
}
