// Stands in for androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader, under the name the
// app's code uses for it: fetches the emoji font from the font provider with the framework FontsContract,
// on executor k (guarded by lock i), and reports it to the callback.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

import loading.LoaderCallback;

@SuppressWarnings("deprecation")
public class p_2 implements j_2 {

    private final Context context;
    private final FontRequest request;
    // lock, executor
    public final Object i = new Object();
    public Executor k;

    public p_2(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void b(LoaderCallback callback) {
        Executor executor;
        synchronized (i) {
            executor = k;
        }
        executor.execute(() -> load(callback));
    }

    private void load(LoaderCallback callback) {
        try {
            FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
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
            Typeface typeface = FontsContract.buildTypeface(context, null, fonts);
            if (typeface == null) {
                throw new RuntimeException("Unable to open file.");
            }
            callback.onLoaded(typeface);
        } catch (Throwable t) {
            callback.onFailed(t);
        }
    }
}
