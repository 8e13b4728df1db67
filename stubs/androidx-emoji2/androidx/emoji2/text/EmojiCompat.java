// Stands in for the two loading types nested in androidx.emoji2.text.EmojiCompat.
package androidx.emoji2.text;

import android.graphics.Typeface;

public class EmojiCompat {

    // Stands in for EmojiCompat.MetadataRepoLoader.
    public interface MetadataRepoLoader {

        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    // Stands in for EmojiCompat.MetadataRepoLoaderCallback. Without emoji2's MetadataRepo, a successful load
    // hands over the downloaded emoji font as a Typeface.
    public abstract static class MetadataRepoLoaderCallback {

        public abstract void onLoaded(Typeface typeface);

        public abstract void onFailed(Throwable throwable);
    }
}
