// Stands in for androidx.emoji2.text.FontRequestEmojiCompatConfig. The metadata loader, which androidx keeps in
// the EmojiCompat.Config it extends, is a field of this class here, and the constructor takes the loader
// where androidx takes the context and font request and makes the loader itself.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

public class FontRequestEmojiCompatConfig {

    public final EmojiCompat.MetadataRepoLoader mMetadataLoader;

    public FontRequestEmojiCompatConfig(EmojiCompat.MetadataRepoLoader metadataLoader) {
        this.mMetadataLoader = metadataLoader;
    }

    // Stands in for FontRequestEmojiCompatConfig.FontRequestMetadataLoader, private in androidx and public
    // here with its lock and executor: fetches the emoji font from the font provider with the framework
    // FontRequest and FontsContract (androidx uses androidx.core's FontRequest and FontsContractCompat), on
    // mExecutor (guarded by mLock), and reports it to the callback.
    @SuppressWarnings("deprecation")
    public static class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader {

        private final Context mContext;
        private final FontRequest mRequest;
        public final Object mLock = new Object();
        public Executor mExecutor;

        public FontRequestMetadataLoader(Context context, FontRequest request) {
            this.mContext = context.getApplicationContext();
            this.mRequest = request;
        }

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            Executor executor;
            synchronized (mLock) {
                executor = mExecutor;
            }
            executor.execute(() -> createMetadata(loaderCallback));
        }

        // androidx's createMetadata takes no argument and reports to the callback load kept.
        private void createMetadata(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
            try {
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(mContext, null, mRequest);
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContract.FontInfo[] fonts = result.getFonts();
                if (fonts == null || fonts.length == 0) {
                    throw new RuntimeException("fetchFonts failed (empty result)");
                }
                if (fonts[0].getResultCode() != FontsContract.Columns.RESULT_CODE_OK) {
                    throw new RuntimeException("fetchFonts result is not OK. (" + fonts[0].getResultCode() + ")");
                }
                Typeface typeface = FontsContract.buildTypeface(mContext, null, fonts);
                if (typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                loaderCallback.onLoaded(typeface);
            } catch (Throwable t) {
                loaderCallback.onFailed(t);
            }
        }
    }
}
