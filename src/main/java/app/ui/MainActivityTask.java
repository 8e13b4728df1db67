/*
 * Runs one of three jobs, picked by kind, on whatever thread executes it. Kind 0 posts two view
 * tasks for a schedule TextView to the activity's UI thread, with a 200 ms pause between them.
 * Kind 1 copies up to five non-empty tokens into the activity's country, city, line, departure and
 * destination fields, then resets lock and fill state. Any other kind loads emoji metadata for the
 * emoji2 background loader on a given executor. Every throwable is rethrown unchanged instead of
 * being wrapped.
 */
package app.ui;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer.BackgroundDefaultLoader;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import kotlin.jvm.internal.Intrinsics;
import viewtask.ViewTask;
import viewupdate.ViewUpdateTask;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runnable whose work is chosen by its kind.
 */
public final class MainActivityTask implements Runnable {

    /**
     * The three-argument constructor fixes this at 1; the four-argument one accepts any value, and
     * values other than 0 and 1 take the emoji branch.
     */
    public final int kind;
    public final Object owner;
    /**
     * first, second and owner are untyped and cast in run according to kind, so objects of the
     * wrong type for a kind fail there with ClassCastException.
     */
    public final Object first;
    public final Object second;


    public MainActivityTask(MainActivity activity, ArrayList listTokens, Integer tokenCount) {
        super();
        this.kind = 1;
        this.owner = activity;
        this.first = listTokens;
        this.second = tokenCount;
    }

    /**
     * Argument order differs from the other constructor: first and second come before owner, and
     * kind is last.
     */
    public MainActivityTask(Object first, Object second, Object owner, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    Activity activity = (Activity) this.first;
                    TextView textViewOfficialSchedule = (TextView) this.second;
                    MainActivity mainActivity = (MainActivity) this.owner;
                    activity.runOnUiThread(new ViewTask(textViewOfficialSchedule, 1));
                    // The pause blocks the thread running this task and spaces the two posts at
                    // least 200 ms apart. An interrupt raises InterruptedException, which the
                    // outer catch rethrows.
                    Thread.sleep(200L);
                    activity.runOnUiThread(new ViewUpdateTask(textViewOfficialSchedule, 1, mainActivity));
                    return;
                }
                case 1: {
                    MainActivity activity = (MainActivity) this.owner;
                    // keepLineState is true while the fields are written and is cleared at the
                    // end; if an exception escapes midway it stays true.
                    activity.keepLineState = true;
                    ArrayList listTokens = (ArrayList) this.first;
                    // Entries 0 to 3 are always read, so the list needs at least four elements. An
                    // empty string leaves that field unchanged.
                    if (!Intrinsics.areEqual(listTokens.get(0), "")) {
                        TextView autoTextViewCountry = activity.autoTextViewCountry;
                        if (autoTextViewCountry == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                            throw null;
                        }
                        autoTextViewCountry.setText((CharSequence) listTokens.get(0));
                    }
                    if (!Intrinsics.areEqual(listTokens.get(1), "")) {
                        TextView autoTextViewCity = activity.autoTextViewCity;
                        if (autoTextViewCity == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                            throw null;
                        }
                        autoTextViewCity.setText((CharSequence) listTokens.get(1));
                    }
                    if (!Intrinsics.areEqual(listTokens.get(2), "")) {
                        TextView autoTextViewLine = activity.autoTextViewLine;
                        if (autoTextViewLine == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                            throw null;
                        }
                        autoTextViewLine.setText((CharSequence) listTokens.get(2));
                    }
                    if (!Intrinsics.areEqual(listTokens.get(3), "")) {
                        TextView autoTextViewDeparture = activity.autoTextViewDeparture;
                        if (autoTextViewDeparture == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                            throw null;
                        }
                        autoTextViewDeparture.setText((CharSequence) listTokens.get(3));
                    }
                    // The destination, entry 4, is read only when tokenCount is 5 or more, so a
                    // four-element list never reaches index 4.
                    if (((Integer) this.second).intValue() >= 5 && !Intrinsics.areEqual(listTokens.get(4), "")) {
                        TextView autoTextViewDestination = activity.autoTextViewDestination;
                        if (autoTextViewDestination == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                            throw null;
                        }
                        autoTextViewDestination.setText((CharSequence) listTokens.get(4));
                    }
                    // After the fields are filled, the lock is switched off and its icon
                    // refreshed, autoFillPending is set and the country field's style is updated.
                    activity.lockEnabled = false;
                    activity.updateLockIcon();
                    activity.autoFillPending = true;
                    AutoCompleteTextView autoTextViewCountry = activity.autoTextViewCountry;
                    if (autoTextViewCountry == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                        throw null;
                    }
                    activity.updateFieldStyle(autoTextViewCountry);
                    activity.keepLineState = false;
                    return;
                }
                default: {
                    BackgroundDefaultLoader loader = (BackgroundDefaultLoader) this.first;
                    EmojiCompat.MetadataRepoLoaderCallback callback =
                            (EmojiCompat.MetadataRepoLoaderCallback) this.second;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.owner;
                    try {
                        // DefaultEmojiCompatConfig.create returns null when no emoji font provider
                        // is found. That case becomes an exception, which the catch below reports.
                        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(loader.mContext);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        FontRequestEmojiCompatConfig.FontRequestMetadataLoader metadataLoader =
                                (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) config.mMetadataLoader;
                        // The executor is set on the metadata loader under the loader's own lock,
                        // so the load runs on the supplied executor.
                        synchronized (metadataLoader.mLock) {
                            metadataLoader.mExecutor = executor;
                        }
                        // The wrapper callback is given both the caller's callback and the
                        // executor, so loading results reach the caller together with the
                        // executor.
                        config.mMetadataLoader.load(
                                new BackgroundDefaultLoader.ShutdownExecutorCallback(callback, executor));
                    } catch (Throwable e) {
                        // Any failure, including a missing provider, goes to the callback, and the
                        // executor is shut down here so it does not outlive a failed start.
                        callback.onFailed(e);
                        executor.shutdown();
                    }
                    return;
                }
            }
        } catch (final Throwable localThrowable) {
            // The original throwable, checked or not, reaches the caller of run as it is, although
            // run declares no checked exceptions.
            throw sneakyThrow(localThrowable);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }

}
