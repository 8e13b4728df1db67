// Stands in for the MetadataRepoLoaderCallback that EmojiCompatInitializer.BackgroundDefaultLoader.doLoad
// creates, under the name the app's code uses for it: passes the result on, then shuts the executor down.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import loading.LoaderCallback;

public class l_2 extends LoaderCallback {

    private final LoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public l_2(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Typeface typeface) {
        try {
            callback.onLoaded(typeface);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
