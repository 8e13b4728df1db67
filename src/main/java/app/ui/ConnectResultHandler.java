/*
 * Dispatches server replies by the mode given at construction, and always returns Unit.INSTANCE.
 * Modes 0, 1 and the default ignore the reply and only check host.configurationReady: when it is
 * set they continue startup, otherwise they show a "Couldn't connect" toast. Mode 2 hands a list
 * reply of at least 4 entries to MainActivityTask on the UI thread. Mode 3 parses a settings reply
 * of at least 12 entries into host fields, puts any extra entries in front of host.messages, and
 * then calls startApp.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/* Callback for server replies; the mode selects which reply is handled. */
public final class ConnectResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final MainActivity activity;
    /**
     * The arity of 1 passed to Lambda matches Function1, which takes one argument.
     */
    public ConnectResultHandler(MainActivity host, int mode) { super(1); this.activity = host; this.mode = mode; }
    @Override public final Object invoke(Object result) {
        final MainActivity host = activity;
        switch (mode) {
            case 0: {
                if (host.configurationReady) {
                    MainActivity.sendServerRequest(host);
                } else {
                    Toast.makeText(host, "Couldn't connect to server!", Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                if (host.configurationReady) {
                    // gpsReady is set before setupAdapters and sendServerRequest run, so both
                    // calls already see the new value; on failure it is cleared instead.
                    host.gpsReady = true;
                    host.setupAdapters();
                    MainActivity.sendServerRequest(host);
                } else {
                    host.gpsReady = false;
                    Toast.makeText(host, "Couldn't connect to server!", Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ArrayList<String> reply = (ArrayList<String>) result;
                final Integer datasize = reply != null ? reply.size() : null;
                // Too short a reply breaks out of the switch to the final return and does nothing.
                // For example, a 3-entry reply is dropped.
                if (datasize == null || datasize < 4) break;
                host.runOnUiThread(new MainActivityTask(host, reply, datasize));
                return Unit.INSTANCE;
            }
            case 3: {
                ArrayList<String> settings = (ArrayList<String>) result;
                final Integer settingsSize = settings != null ? settings.size() : null;
                // Slots 0 to 10 are read below and slot 11 is skipped. Entries from slot 12 on are
                // optional extras.
                if (settingsSize == null || settingsSize < 12) break;
                // These parses sit outside the try, so a non-numeric entry in slots 0 to 10 throws
                // out of invoke before startApp is reached, possibly after some fields have
                // already been set.
                host.timeoutAlarm = Long.parseLong(settings.get(0));
                final ArrayList<String> messages = host.messages;
                host.lastUpdate = Long.parseLong(settings.get(1));
                host.maxNotificationMinutes = Integer.parseInt(settings.get(2));
                Integer.parseInt(settings.get(3));
                host.wakeLockMinutes = Integer.parseInt(settings.get(4));
                host.slowCountSetting = Integer.parseInt(settings.get(5));
                host.stopSpeedSetting = Double.parseDouble(settings.get(6));
                host.minMoveSpeedSetting = Double.parseDouble(settings.get(7));
                host.maxMoveSpeedSetting = Double.parseDouble(settings.get(8));
                host.maxAccuracySetting = Double.parseDouble(settings.get(9));
                host.lastIntSetting = Integer.parseInt(settings.get(10));
                // The try wraps only the merge, so any exception there still lets startApp run
                // with the settings already applied.
                try {
                    if (settingsSize > 12) {
                        host.autoEnabled = true;
                        host.updateAutoButton();
                        // Entries after the first 12 go in front of the existing messages, newest first.
                        String[] merged = new String[messages.size() + settingsSize - 12];
                        for (int s = 0; s < merged.length; s++) {
                            merged[s] = "";
                        }
                        int index = 0;
                        for (int i = 12; i < settingsSize; i++) {
                            // Extras are copied from the end backwards. With settingsSize 15,
                            // merged[0] is entry 14, merged[1] is entry 13 and merged[2] is entry
                            // 12, and the old messages follow from merged[3].
                            merged[index] = settings.get(settingsSize - index - 1);
                            index += 1;
                        }
                        for (String element : messages) {
                            merged[index] = element;
                            index += 1;
                        }
                        // The host's own list is cleared and refilled in place rather than
                        // replaced, so every holder of host.messages sees the merged content.
                        messages.clear();
                        for (String message : merged) {
                            messages.add(message);
                        }
                    }
                } catch (Exception e) {
                }
                MainActivity.startApp(host);
                return Unit.INSTANCE;
            }
            default: {
                if (host.configurationReady) {
                    SharedPreferences sharedPreferences = host.preferences;
                    // A null preferences object counts as not validated and leads to startApp.
                    if (sharedPreferences != null && sharedPreferences.getBoolean("validated", false)) {
                        host.validateAndStart();
                    } else {
                        MainActivity.startApp(host);
                    }
                } else {
                    Toast.makeText(host, "Couldn't connect to server!", Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
