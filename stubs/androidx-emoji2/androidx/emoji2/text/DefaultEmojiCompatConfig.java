// Stands in for androidx.emoji2.text.DefaultEmojiCompatConfig: finds a system font provider that answers
// "androidx.content.action.LOAD_EMOJI_FONT" and makes a font-request config for it, or null when there is none.
package androidx.emoji2.text;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.provider.FontRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultEmojiCompatConfig {

    private static final String INTENT_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT";
    private static final String DEFAULT_EMOJI_QUERY = "emojicompat-emoji-font";

    private DefaultEmojiCompatConfig() {
    }

    @SuppressWarnings("deprecation")
    public static FontRequestEmojiCompatConfig create(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo provider = null;
        for (ResolveInfo info : packageManager.queryIntentContentProviders(new Intent(INTENT_LOAD_EMOJI_FONT), 0)) {
            ProviderInfo candidate = info.providerInfo;
            if (candidate != null && candidate.applicationInfo != null
                    && (candidate.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                provider = candidate;
                break;
            }
        }
        if (provider == null) {
            return null;
        }
        try {
            Signature[] signatures = packageManager
                    .getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
            List<byte[]> certificates = new ArrayList<>();
            for (Signature signature : signatures) {
                certificates.add(signature.toByteArray());
            }
            FontRequest request = new FontRequest(provider.authority, provider.packageName,
                    DEFAULT_EMOJI_QUERY, Collections.singletonList(certificates));
            // Unlike androidx, where the config is built from the context and an androidx.core
            // FontRequest, this stub hands the framework FontRequest straight to the loader, whose
            // mExecutor is left null here.
            return new FontRequestEmojiCompatConfig(
                    new FontRequestEmojiCompatConfig.FontRequestMetadataLoader(context, request));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
