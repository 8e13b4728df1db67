/*
 * Builds the route and overview screen and drives every server exchange from it. All requests go
 * through queue as GET calls with the configured retry policy. Start-up runs in a fixed chain:
 * connect gets or checks a key, sendServerRequest asks for the configuration, and startApp loads
 * the countries and starts the background threads once. Input changes pass through applyInputs and
 * applyRoute. These request the first list that belongs to another selection, and each reply runs
 * the cascade again. citiesFor, linesFor and stationsFor record which selection each loaded list
 * belongs to. The lifecycle methods hand the departure alarm to ServerUpdatesService and bind or
 * unbind LocationUpdatesService around location sharing.
 */
package com.fenbevio.android.fenbevio;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.constraints.TrackerBroadcastReceiver;
import app.ui.ActivityHolder;
import app.ui.ActivityPoller;
import app.ui.AutoCompleteWatcher;
import app.ui.CallbackLambda;
import app.ui.CommandResponseHandler;
import app.ui.ConnectResultHandler;
import app.ui.DialogButtonClickListener;
import app.ui.DialogClickListener;
import app.ui.DialogDismissListener;
import app.ui.DismissClickListener;
import app.ui.EmptyAdListener;
import app.ui.EmptyMultiChoiceListener;
import app.ui.FavouriteSelectListener;
import app.ui.FavouritesDialogListener;
import app.ui.FocusChangeHandler;
import app.ui.GridViewAdapter;
import app.ui.ItemListAdapter;
import app.ui.JsonResponseHandler;
import app.ui.ListItem;
import app.ui.ListItemAdapter;
import app.ui.ListItemClickListener;
import app.ui.LocationServiceConnection;
import app.ui.LongClickAction;
import app.ui.MainActivityCallbacks;
import app.ui.MainActivityTask;
import app.ui.SearchEditorActionListener;
import app.ui.SelectionDialogListener;
import app.ui.SelectionLongClickListener;
import app.ui.ServiceCallbacks;
import app.ui.ServiceFlagListener;
import app.ui.StatusPollTask;
import app.ui.StatusUpdater;
import app.ui.StopListLoader;
import app.ui.TimetableItemClickListener;
import app.ui.TimetableLongClickListener;
import app.ui.TrackingCallbackHolder;
import app.ui.UiUpdate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

/**
 * The main screen. Display mode 0 shows a route (country, city, line, departure, destination) and
 * its next departures; display mode 1 shows the overview of one line. The helper classes in app.ui
 * read and write the public members below; the server replies reach them through those classes.
 */
public class MainActivity extends Activity {

    public static final int REQUEST_CODE = 0;

    // request codes of requestPermissions
    private static final int PERMISSION_NOTIFICATIONS = 1;
    private static final int PERMISSION_LOCATION = 2;
    // prefix of the broadcast action and of the ServerUpdatesService extras
    private static final String PREFIX = "com.fenbevio.android.fenbevio.";

    // UI views
    public AutoCompleteTextView autoTextViewCountry, autoTextViewCity, autoTextViewLine, autoTextViewDeparture, autoTextViewDestination, autoTextViewNotification, autoTextViewBefore;
    public TextView textViewLineMod1;
    public ListView listView;
    /**
     * Scroll state of the overview list. populateList puts it back only when it is called with
     * restoreState and this value is not null.
     */
    public Parcelable listState;
    public TemplateView adView;
    // services, queues, builders
    public RequestQueue queueServer;
    public SharedPreferences preferences;
    /**
     * Set while LocationUpdatesService is bound. It is cleared in onStop and in
     * stopLocationService, and startLocationTracking keeps retrying while it is null.
     */
    public LocationUpdatesService locationService;
    /**
     * Filled by showNotification and left for the caller to post; nothing here posts it.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Built in onCreate. updateAdVisibility loads an ad through it at most once per activity,
     * guarded by adRequested.
     */
    public AdLoader adLoader;
    // flags
    public boolean keepLineState, countryFilled, cityFilled, lineFilled, departureFilled, destinationFilled, notificationValid = true,
            countryInputPending = true, cityInputPending, gpsReady, inputReady, cityPrompted, configurationReady, validationFailed,
            keyValid, isLoadingData, loadingFailed, timetableRequestFinished = true, showIntro, isDirty, darkMode, loadCompleted,
            adAllowed, alarmActive, notificationSetInMode1, hasCachedRoute, idleFlag, initialized, pollRequested, lockEnabled,
            aboutPending, aboutLoading, actionSubmitted, autoEnabled, autoFillPending, hasFixedTimetable, fixedTimetableSet,
            circularRoute, circularRouteSet, twoDirections, notificationsEnabled, alarmScheduled, alarmNeedsUpdate, isDialogShown,
            isWaitingForPermission, dialogShown, notificationPending, focusReleased, selectionChanged, searchInProgress, locating,
            serviceBound, showWarningCountry = true, showWarningCity = true, showWarningLine = true, showWarningDeparture = true,
            showWarningDestination = true, showWarningBell, isSilent, pollingEnabled, pollingAllowed, sharingLocation,
            motionTracking, moving, stopped, movingAfterSlow, slowMode, slowLimitReached, slowStartSaved, slowReported,
            updatesServiceRunning;
    /**
     * The activity is handed to the threads that startThread starts, so these flags may be read
     * off the main thread. When activityAlive turns false in onDestroy, connect and
     * startLocationTracking stop rescheduling themselves.
     */
    public final AtomicBoolean activityAlive = new AtomicBoolean(true), dataLoaded = new AtomicBoolean(false),
            continuousUpdates = new AtomicBoolean(false), locateRequested = new AtomicBoolean(false),
            sharingActive = new AtomicBoolean(false);
    // strings
    public String country = "", city = "", line = "", departure = "", destination = "", notification = "", before = "",
            beforeTime = "", notifiedDeparture = "", alarmLabel = "", alarmMessage = "", currentLine = "", previousLine = "",
            language = "", hexKey = "", alarmId = "", serverUrl = "", apiQuery = "", apiToken = "", countryHint = "",
            cityHint = "", lineHint = "", departureHint = "", destinationHint = "", appliedDeparture = "", appliedDestination = "",
            beforeHintFilled = "", beforeEmptyHint = "", longClickText = "", notificationSuffix = "",
            notificationAfterValue = "", notificationLabel = "", lineLabel = "", departureLabel = "", destinationLabel = "",
            favouriteDialogTitle = "", cancelButtonText = "", saveButtonText = "", cityPrompt = "", citiesTitle = "",
            countriesTitle = "", stationsTitle = "", lineDialogTitle = "", direction1Text = "", direction2Text = "",
            feedbackText = "", feedbackTitle = "", feedbackNo = "", feedbackYes = "", feedbackHint = "",
            feedbackSend = "", favouritesCancel = "", locationTitle = "", locationText = "", openAppText = "",
            disableSharingText = "";
    // numbers (request settings and the defaults the configuration reply overrides)
    public int displayMode, timeoutSeconds = 10, maxRetries = 1, timeoutFactor = 5, refreshIntervalSeconds = 30,
            maxNotificationMinutes = 60, wakeLockMinutes, slowCountSetting, lastIntSetting, notificationMinutes, notificationIndex,
            notificationId = 4242, stride = 5, columnCount = 9, indexMod1, direction = 1, keySize = 16, slowCount,
            slowCountLimit = 3;
    /**
     * Defaults of the location-sharing motion thresholds. startApp replaces them when the
     * configuration brings a positive stopSpeedSetting. The slow band then runs from stopSpeed to
     * minMoveSpeed, which is 0.5 to 2 by default.
     */
    public float backoffMultiplier = 1f, speed, accuracy, savedAccuracy, stopSpeed = 0.5f, minMoveSpeed = 2f,
            maxMoveSpeed = 30f, minSlowSpeed = 0.5f, maxSlowSpeed = 2f, maxAccuracy = 100f;
    /**
     * Both are in seconds. startApp derives refreshIntervalSeconds from lastUpdate, and
     * showNotification turns timeoutAlarm into milliseconds.
     */
    public long lastUpdate = 30, timeoutAlarm = 60, lastActionTime, feedbackTime, lastFeedbackTime, alarmTimeMillis, savedTime;
    /**
     * The Setting values are the configuration's overrides for the float thresholds. startApp
     * applies them only when stopSpeedSetting is above 0.
     */
    public double stopSpeedSetting, minMoveSpeedSetting, maxMoveSpeedSetting, maxAccuracySetting, latitude, longitude,
            savedLatitude, savedLongitude;
    // collections
    public final ArrayList<String> countries = new ArrayList<>(), cities = new ArrayList<>(), lines = new ArrayList<>(),
            countryItems = new ArrayList<>(), cityItems = new ArrayList<>(), lineItems = new ArrayList<>(),
            stationsA = new ArrayList<>(), stationsB = new ArrayList<>(), allStations = new ArrayList<>(),
            destinationOptions = new ArrayList<>(), departureItems = new ArrayList<>(), destinationItems = new ArrayList<>(),
            favourites = new ArrayList<>(), messages = new ArrayList<>();
    /**
     * Index-aligned with lines: selectLineMod1 passes both, converted to arrays, to the grid
     * adapter.
     */
    public final ArrayList<Integer> lineTypes = new ArrayList<>();
    /**
     * listViewData is a flat list of five strings per overview row. The direction button replaces
     * it with a new empty list instead of clearing it. stationItems is indexed by indexMod1 and by
     * the station picker of the bell.
     */
    public ArrayList<String> listViewData = new ArrayList<>(), stationItems = new ArrayList<>(), pendingItems = new ArrayList<>();
    /**
     * Language tags from resources. Each is turned into a Locale with forLanguageTag for the
     * language dialog and for the texts.
     */
    public String[] languageArray;

    // views and state used only here
    private View layoutRoot, layoutMode0, layoutMode1, layoutTimetable;
    private Button buttonMode, buttonLocate, buttonShare, buttonMessages, buttonLanguage, buttonFavourites, buttonBell,
            buttonBellMod1, buttonDirectionMod1;
    private ImageButton imageButtonLock, imageButtonLockMod1;
    private TextView textViewNoData, textViewTimetableHeader;
    /**
     * Three departure rows. Each array holds one view per row, so row n uses index n of all three.
     */
    private TextView[] timetableLabels, timetableMinutes, timetableArrivals;
    /**
     * Resources in the chosen language, set by applyLanguageStrings. t reads every string from it,
     * so t must not run before that method has run once.
     */
    private Resources texts;
    /**
     * Registered in onCreate and unregistered in onDestroy. It is the only receiver this activity
     * registers.
     */
    private TrackerBroadcastReceiver receiver;
    /**
     * A single connection object, so each unbindService gets the same instance that bindService
     * was given.
     */
    private final LocationServiceConnection serviceConnection = new LocationServiceConnection(this);
    /**
     * Runs the delayed retries of connect and startLocationTracking on the main thread. onDestroy
     * removes everything still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // the selection each loaded list belongs to; null means "load again"
    private String citiesFor, linesFor, stationsFor;
    // 0: nothing asked yet, 1: country picker shown, 2: language dialog shown
    private int introStep;
    private boolean adRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Preferences must be read before anything below, because the views and the start-up chain
        // use the stored key, language, mode and direction.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        serverUrl = preferences.getString("server_url", getString(R.string.server_url));
        apiQuery = "api";
        hexKey = preferences.getString("hexKey", "");
        // With no stored key, the token is just "?tok=". connect then asks the server for a key.
        apiToken = "?tok=" + hexKey;
        language = preferences.getString("language", "en");
        darkMode = preferences.getBoolean("darkMode", false);
        showIntro = preferences.getBoolean("showIntro", true);
        displayMode = preferences.getInt("displayMode", 0);
        direction = preferences.getInt("direction", 1);
        feedbackTime = preferences.getLong("feedbackTime", 0L);
        // Before API 33 no runtime permission exists for notifications, so they count as enabled.
        notificationsEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        languageArray = getResources().getStringArray(R.array.languages);
        // loadList gives an empty list when the key is missing or holds text that is not a JSON
        // array.
        favourites.addAll(loadList("favourites"));
        messages.addAll(loadList("messages"));
        queueServer = Volley.newRequestQueue(this);

        layoutRoot = findViewById(R.id.layoutRoot);
        layoutMode0 = findViewById(R.id.layoutMode0);
        layoutMode1 = findViewById(R.id.layoutMode1);
        layoutTimetable = findViewById(R.id.layoutTimetable);
        autoTextViewCountry = findViewById(R.id.autoTextViewCountry);
        autoTextViewCity = findViewById(R.id.autoTextViewCity);
        autoTextViewLine = findViewById(R.id.autoTextViewLine);
        autoTextViewDeparture = findViewById(R.id.autoTextViewDeparture);
        autoTextViewDestination = findViewById(R.id.autoTextViewDestination);
        autoTextViewNotification = findViewById(R.id.autoTextViewNotification);
        autoTextViewBefore = findViewById(R.id.autoTextViewBefore);
        textViewLineMod1 = findViewById(R.id.textViewLineMod1);
        listView = findViewById(R.id.listViewMod1);
        adView = findViewById(R.id.adView);
        buttonMode = findViewById(R.id.buttonMode);
        buttonLocate = findViewById(R.id.buttonLocate);
        buttonShare = findViewById(R.id.buttonShare);
        buttonFavourites = findViewById(R.id.buttonFavourites);
        buttonMessages = findViewById(R.id.buttonMessages);
        buttonLanguage = findViewById(R.id.buttonLanguage);
        buttonBell = findViewById(R.id.buttonBell);
        buttonBellMod1 = findViewById(R.id.buttonBellMod1);
        buttonDirectionMod1 = findViewById(R.id.buttonDirectionMod1);
        imageButtonLock = findViewById(R.id.imageButtonLock);
        imageButtonLockMod1 = findViewById(R.id.imageButtonLockMod1);
        textViewNoData = findViewById(R.id.textViewNoData);
        textViewTimetableHeader = findViewById(R.id.textViewTimetableHeader);
        // Rows 0 to 2 of the departures panel. The same row index is used across labels, minutes
        // and arrivals.
        timetableLabels = new TextView[] {findViewById(R.id.textViewLabel0), findViewById(R.id.textViewLabel1), findViewById(R.id.textViewLabel2)};
        timetableMinutes = new TextView[] {findViewById(R.id.textViewMinutes0), findViewById(R.id.textViewMinutes1), findViewById(R.id.textViewMinutes2)};
        timetableArrivals = new TextView[] {findViewById(R.id.textViewArrival0), findViewById(R.id.textViewArrival1), findViewById(R.id.textViewArrival2)};
        ImageButton imageButtonFeedback = findViewById(R.id.imageButtonFeedback);
        ImageButton imageButtonDarkMode = findViewById(R.id.imageButtonDarkMode);
        ImageButton imageButtonSwap = findViewById(R.id.imageButtonSwap);

        // Must come after all the findViewById calls above, since it sets hints and button texts
        // on those views. It must also come before any other code calls t, because it creates
        // texts.
        applyLanguageStrings();

        // The seven input fields; before and notification get no picker.
        AutoCompleteTextView[] fields = {autoTextViewCountry, autoTextViewCity, autoTextViewLine, autoTextViewDeparture,
                autoTextViewDestination, autoTextViewNotification, autoTextViewBefore};
        // One listener class serves all seven fields, because each instance is built with the
        // field it watches.
        for (AutoCompleteTextView field : fields) {
            field.addTextChangedListener(new AutoCompleteWatcher(this, field));
            field.setOnFocusChangeListener(new FocusChangeHandler(this, field));
            field.setOnEditorActionListener(new SearchEditorActionListener(this, field));
        }
        autoTextViewCountry.setOnLongClickListener(new SelectionLongClickListener(this, 0));
        autoTextViewCity.setOnLongClickListener(new SelectionLongClickListener(this, 1));
        autoTextViewDeparture.setOnLongClickListener(new SelectionLongClickListener(this, 2));
        autoTextViewDestination.setOnLongClickListener(new SelectionLongClickListener(this, 3));
        autoTextViewLine.setOnLongClickListener(new SelectionLongClickListener(this, 4));
        // The adapters wrap the item lists themselves, so loaders can fill those lists in place.
        // buildDestinations later gives the destination field a new adapter.
        setupAdapters();

        // The index passed to each listener is the position in this array. So 0 is the first
        // label, 1 the first arrival, and so on up to 6 for the header; the minutes views get no
        // long-click listener.
        TextView[] timetableViews = {timetableLabels[0], timetableArrivals[0], timetableLabels[1], timetableArrivals[1],
                timetableLabels[2], timetableArrivals[2], textViewTimetableHeader};
        for (int i = 0; i < timetableViews.length; i++) {
            timetableViews[i].setOnLongClickListener(new TimetableLongClickListener(this, timetableViews[i], i));
        }
        listView.setOnItemClickListener(new TimetableItemClickListener(this));
        textViewLineMod1.setOnClickListener(v -> selectLineMod1(textViewLineMod1));

        // The feedback click reuses the dialog listener of kind 2 and calls it directly with a
        // null dialog and item 0.
        imageButtonFeedback.setOnClickListener(v -> new DialogClickListener(this, 2).onClick(null, 0));
        imageButtonFeedback.setOnLongClickListener(new LongClickAction(this, imageButtonFeedback, 0));
        imageButtonDarkMode.setOnLongClickListener(new LongClickAction(this, imageButtonDarkMode, 1));
        imageButtonSwap.setOnLongClickListener(new LongClickAction(this, imageButtonSwap, 2));
        buttonMode.setOnClickListener(v -> switchDisplayMode());
        buttonLocate.setOnClickListener(v -> requestLocation(false));
        // Acts as a toggle. While sharing, it asks to stop through kind 1. Otherwise it starts
        // sharing, which bypasses the one-shot locate guard in requestLocation.
        buttonShare.setOnClickListener(v -> {
            if (sharingLocation) {
                confirm(R.string.share_location, R.string.stop_sharing_message, R.string.ok, new DialogClickListener(this, 1));
            } else {
                requestLocation(true);
            }
        });
        buttonFavourites.setOnClickListener(v -> showFavourites());
        buttonMessages.setOnClickListener(v -> showMessages());
        buttonLanguage.setOnClickListener(v -> showLanguageDialog());
        buttonBell.setOnClickListener(v -> bellClicked());
        buttonBellMod1.setOnClickListener(v -> bellClicked());
        buttonDirectionMod1.setOnClickListener(v -> {
            // Toggles between 1 and 2 and stores the choice. The overview data is replaced with an
            // empty list, so no rows show until the next poll fills it.
            direction = direction == 1 ? 2 : 1;
            preferences.edit().putInt("direction", direction).apply();
            updateMod1SwitchVisibility();
            listViewData = new ArrayList<>();
            populateList(false);
            pollRequested = true;
        });
        // One listener for both lock buttons, so both icons always show the same lockEnabled.
        View.OnClickListener lockListener = v -> {
            lockEnabled = !lockEnabled;
            updateLockIcon();
            updateLockIconMod1();
            pollRequested = true;
            initialized = true;
        };
        imageButtonLock.setOnClickListener(lockListener);
        imageButtonLockMod1.setOnClickListener(lockListener);

        // Failed loads are dropped by EmptyAdListener. Loading itself starts only in
        // updateAdVisibility.
        adLoader = new AdLoader.Builder(this, "native").forNativeAd(new MainActivityCallbacks(this, 7))
                .withAdListener(new EmptyAdListener()).build();

        // ServiceHolder broadcasts each fix, LocationUpdatesService the end of sharing.
        receiver = new TrackerBroadcastReceiver(new ActivityHolder(this), 2);
        // The action is PREFIX plus "broadcast", the same prefix used for the ServerUpdatesService
        // extras.
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast");
        // From API 33 the three-argument form is used, which registers the receiver as not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Views are brought in line with the stored mode, look, alarm state and locate state
        // before connect starts the network chain.
        showDisplayMode();
        refreshViews();
        updateNotificationView();
        updateLocateButton(false);
        connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in front: the activity polls again itself.
        cancelAlarm();
        // onStop unbinds while sharing, so the binding is restored here when sharing is still on.
        if (sharingLocation && !serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        // With a departure notification set, the background service goes on polling.
        if (alarmActive && !isChangingConfigurations()) {
            startUpdatesService();
        }
        // While sharing, unbinding turns LocationUpdatesService into a foreground service.
        if (sharingLocation && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            locationService = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so any retry already running on the handler or a thread sees the activity
        // as gone.
        activityAlive.set(false);
        // Drops the pending retries of connect and startLocationTracking, which would otherwise
        // run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Releases the native ad held by the template view.
        adView.destroyNativeAd();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only when a result exists and the first one was granted. For the
        // location request that is the fine-location entry.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_NOTIFICATIONS) {
            new MainActivityCallbacks(this, 3).onActivityResult(granted);
        } else if (requestCode == PERMISSION_LOCATION) {
            if (granted) {
                startLocating();
            } else {
                // Both flags are cleared so that a later press of locate or share can start over.
                // Otherwise requestLocation's getAndSet guard would block a new locate.
                locateRequested.set(false);
                continuousUpdates.set(false);
                Toast.makeText(this, t(R.string.location_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start-up: key or key check, configuration, then startApp.

    /** Asks the server for a key, or checks the kept one; ConnectResultHandler takes it from there. */
    private void connect() {
        // A missing key, or a key whose last check did not pass, leads to a request with an empty
        // key. A kept, checked key skips straight to ConnectResultHandler mode 4 with "done".
        if (hexKey.isEmpty() || !preferences.getBoolean("validated", false)) {
            queue(serverUrl + apiQuery + apiToken + "&key=",
                    new JsonResponseHandler(this, Charsets.ISO_8859_1, Charsets.UTF_8, new ConnectResultHandler(this, 1), 3),
                    connectError(9, 1));
        } else {
            // The configuration counts as ready at once on this path, because no key request is
            // pending.
            configurationReady = true;
            new ConnectResultHandler(this, 4).invoke("done");
        }
    }

    /** Keeps a key the server issued; it is sent from now on as the token of every request. */
    public void applyKey(String hexKey) {
        // With the default keySize of 16, the key must be exactly 32 hexadecimal characters. Any
        // other value leaves keyValid false and keeps the old key and token.
        keyValid = hexKey.length() == keySize * 2 && hexKey.matches("[0-9a-fA-F]+");
        if (keyValid) {
            this.hexKey = hexKey;
            apiToken = "?tok=" + hexKey;
            // Stored as validated at once, so the next start skips the key request.
            preferences.edit().putString("hexKey", hexKey).putBoolean("validated", true).apply();
        }
    }

    /** Checks the kept key with the server; a failed check makes the next start ask for a new key. */
    public void validateAndStart() {
        // The flag is cleared before the request. If the check fails or the process ends first,
        // the next connect asks for a new key. sendServerRequest sets the flag true again.
        preferences.edit().putBoolean("validated", false).apply();
        queue(serverUrl + apiQuery + apiToken + "&key=" + hexKey,
                new JsonResponseHandler(this, Charsets.ISO_8859_1, Charsets.UTF_8, new ConnectResultHandler(this, 0), 0),
                connectError(5, 0));
    }

    /** Asks for the configuration; ConnectResultHandler mode 3 parses it and calls startApp. */
    public static void sendServerRequest(MainActivity a) {
        // Reaching this step means the key was accepted, so it is marked as validated again.
        a.preferences.edit().putBoolean("validated", true).apply();
        a.queue(a.serverUrl + a.apiQuery + a.apiToken + "&lng=" + a.language,
                new JsonResponseHandler(a, Charsets.ISO_8859_1, Charsets.UTF_8, new ConnectResultHandler(a, 3), 1),
                a.connectError(9, 0));
    }

    /** Takes over the configuration, loads the countries and, the first time, starts the poll threads. */
    public static void startApp(MainActivity a) {
        // cityPrompted starts false, so first is true only on the first call. Later runs of the
        // chain, such as after a connect retry, do not start the threads a second time.
        boolean first = !a.cityPrompted;
        a.cityPrompted = true;
        a.inputReady = true;
        // A zero or negative lastUpdate becomes a 1-second interval. For example, 0 gives 1 and 30
        // stays 30.
        a.refreshIntervalSeconds = (int) Math.max(1, a.lastUpdate);
        // Slots 6 to 9 and 5 of the configuration are the motion thresholds of location sharing.
        if (a.stopSpeedSetting > 0) {
            a.stopSpeed = (float) a.stopSpeedSetting;
            a.minSlowSpeed = a.stopSpeed;
            a.minMoveSpeed = (float) a.minMoveSpeedSetting;
            a.maxSlowSpeed = a.minMoveSpeed;
            a.maxMoveSpeed = (float) a.maxMoveSpeedSetting;
            a.maxAccuracy = (float) a.maxAccuracySetting;
            a.slowCountLimit = a.slowCountSetting;
        }
        // Stores the messages as they stand after the configuration reply.
        a.saveList(a.messages, "messages");
        a.updateAutoButton();
        // Starts the list cascade. The countries reply leads through applyRoute to the cities,
        // lines and stations.
        a.fetchCountries();
        if (first) {
            // Each task gets the activity itself, so all of them read and write its public fields
            // while running on daemon threads.
            startThread(new ActivityPoller(1, a, a));
            startThread(new ActivityPoller(2, a, a));
            startThread(new UiUpdate(a, 0));
            startThread(new StatusPollTask(a, new Ref.BooleanRef(), new Ref.LongRef(), new Ref.LongRef(), 1000L, a, 2));
            Ref.BooleanRef firstPass = new Ref.BooleanRef();
            firstPass.element = true;
            startThread(new StatusUpdater(firstPass, new Ref.BooleanRef(), new Ref.BooleanRef(), new Ref.BooleanRef(),
                    new Ref.BooleanRef(), a, a));
        }
    }

    /**
     * The same list objects stay behind the adapters for the activity's life, since the list
     * fields are final and are cleared and filled in place.
     */
    public void setupAdapters() {
        autoTextViewCountry.setAdapter(new ItemListAdapter(this, countryItems));
        autoTextViewCity.setAdapter(new ItemListAdapter(this, cityItems));
        autoTextViewLine.setAdapter(new ItemListAdapter(this, lineItems));
        autoTextViewDeparture.setAdapter(new ItemListAdapter(this, departureItems));
        autoTextViewDestination.setAdapter(new ItemListAdapter(this, destinationItems));
    }

    // ---------------------------------------------------------------------------------------------
    // Lists: countries, cities, lines, stations.

    public void fetchCountries() {
        // loadError(0) is the only error path that sets countryInputPending again.
        queue(serverUrl + apiQuery + apiToken, new StopListLoader(this, Charsets.ISO_8859_1, Charsets.UTF_8, 1), loadError(0));
    }

    public void fetchCities() {
        // Uses the country that applyRoute has just stored, so that value must be set before this
        // is called.
        queue(serverUrl + apiQuery + apiToken + "&ctr=" + country,
                new StopListLoader(this, Charsets.ISO_8859_1, Charsets.UTF_8, 2), loadError(1));
    }

    public void fetchLines() {
        queue(serverUrl + apiQuery + apiToken + "&ctr=" + country + "&cty=" + city,
                new StopListLoader(this, Charsets.ISO_8859_1, Charsets.UTF_8, 3), loadError(2));
    }

    /** Applies line (picked in a dialog, from a favourite or typed) and loads its stations. */
    public void selectLine() {
        // setText is called only when the text differs. While it runs, keepLineState is true, and
        // the old value is restored afterwards.
        if (!autoTextViewLine.getText().toString().equals(line)) {
            boolean keep = keepLineState;
            keepLineState = true;
            autoTextViewLine.setText(line);
            keepLineState = keep;
        }
        textViewLineMod1.setText(line);
        // A line counts only when country and city count and the line is in the loaded list. A
        // typed name that is not in the list leaves it false.
        lineFilled = countryFilled && cityFilled && lines.contains(line);
        String key = country + "|" + city + "|" + line;
        // The stations of this exact country, city and line are already loaded or requested.
        // Departure and destination keep their state.
        if (lineFilled && key.equals(stationsFor)) {
            return;
        }
        // Any other line makes the old departure and destination invalid, because they belonged to
        // other stations.
        departureFilled = false;
        destinationFilled = false;
        if (!lineFilled) {
            return;
        }
        // The key is stored before the reply arrives, so calling again while the request runs does
        // not queue a second one.
        stationsFor = key;
        routeChanged();
        queue(serverUrl + apiQuery + apiToken + "&ctr=" + country + "&cty=" + city + "&lne=" + line,
                new StopListLoader(this, Charsets.ISO_8859_1, Charsets.UTF_8, 0), loadError(6));
    }

    /** Loads again every list of the current selection (after a failed list request). */
    public void refreshData() {
        // With all three keys cleared, applyRoute sees each list as belonging to another
        // selection. It requests the first list again, and the replies rebuild the rest in order.
        cityInputPending = false;
        citiesFor = null;
        linesFor = null;
        stationsFor = null;
        validateInputs();
    }

    /** allStations = the stations of both directions; destinations follow from the departure. */
    public void mergeLists() {
        // Keeps the order of first appearance. For example, A = [X, Y, Z] and B = [Z, Y, W] give
        // [X, Y, Z, W].
        allStations.clear();
        for (String station : stationsA) {
            if (!allStations.contains(station)) allStations.add(station);
        }
        for (String station : stationsB) {
            if (!allStations.contains(station)) allStations.add(station);
        }
        destinationOptions.clear();
        destinationItems.clear();
        // Clearing these makes applyRoute treat the current departure and destination as new, so
        // the destinations are rebuilt from the new stations.
        appliedDeparture = "";
        appliedDestination = "";
    }

    // ---------------------------------------------------------------------------------------------
    // The input fields.

    public void updateFieldStyle(AutoCompleteTextView field) {
        // The minutes are kept from before applyInputs so a changed value can be detected. For
        // example, an alarm at 5 minutes with the field changed to 7 is armed again.
        int minutes = notificationMinutes;
        applyInputs();
        // An edited minutes field sets (or, emptied, removes) the notification of display mode 0.
        if (field == autoTextViewNotification && notificationValid) {
            // Arms a mode 0 alarm and resets its tracking fields. This happens when the field
            // holds a number and there is no alarm yet or the number changed.
            if (!notification.isEmpty() && (!alarmActive || minutes != notificationMinutes)) {
                notificationSetInMode1 = false;
                alarmActive = true;
                notifiedDeparture = "";
                hasCachedRoute = false;
                lastActionTime = 0L;
                idleFlag = true;
                updateNotificationView();
            } else if (notification.isEmpty() && alarmActive && !notificationSetInMode1) {
                alarmActive = false;
                cancelNotification();
                cancelAlarm();
                updateNotificationView();
            }
        }
        // Runs last, so the colours show the flags that applyInputs has just set.
        styleFields();
    }

    public void validateInputs() {
        applyInputs();
        styleFields();
    }

    /** Reads all fields into the selection values and *Filled flags, and loads what a change needs. */
    private void applyInputs() {
        applyRoute();
        String minutesText = autoTextViewNotification.getText().toString().trim();
        notificationValid = true;
        notification = "";
        // An empty field means no notification. notificationValid stays true, so the field keeps
        // the normal colour.
        if (!minutesText.isEmpty()) {
            try {
                // Only the first word counts, so "5 min" gives 5. On a parse failure such as
                // "abc", notificationMinutes keeps its previous value and notification stays
                // empty.
                notificationMinutes = Integer.parseInt(minutesText.split(" ")[0]);
                notification = String.valueOf(notificationMinutes);
            } catch (NumberFormatException e) {
                notificationValid = false;
            }
        }
        before = autoTextViewBefore.getText().toString().trim();
        // Only the shape of one or two digits, a colon, then one or two digits is checked. For
        // example, "7:05" is kept and "7.05" gives an empty beforeTime.
        beforeTime = before.matches("\\d{1,2}:\\d{1,2}") ? before : "";
        if (showIntro) {
            // Runs after the route flags are set, since each intro step depends on which fields
            // count.
            continueIntro();
        }
    }

    /**
     * Country, city, line, departure, destination: each counts only when all before it do. The first
     * one whose list belongs to another selection loads that list; its reply comes back here.
     */
    private void applyRoute() {
        String countryText = autoTextViewCountry.getText().toString();
        // A country not in the loaded list makes all five fields count as unfilled.
        if (!countries.contains(countryText)) {
            setFilled(0);
            return;
        }
        country = countryText;
        // The cities belong to another country. The key is stored before fetchCities so the same
        // country is not requested twice, and the cascade waits for the reply.
        if (!countryText.equals(citiesFor)) {
            setFilled(1);
            citiesFor = countryText;
            routeChanged();
            fetchCities();
            return;
        }
        String cityText = autoTextViewCity.getText().toString();
        if (!cities.contains(cityText)) {
            setFilled(1);
            return;
        }
        city = cityText;
        // Same guard one level down, with the key country|city for the lines list.
        if (!(countryText + "|" + cityText).equals(linesFor)) {
            setFilled(2);
            linesFor = countryText + "|" + cityText;
            routeChanged();
            fetchLines();
            return;
        }
        String lineText = autoTextViewLine.getText().toString();
        if (!lines.contains(lineText)) {
            setFilled(2);
            return;
        }
        line = lineText;
        // The stations key is linesFor plus the line, which gives the same country|city|line text
        // that selectLine stores in stationsFor.
        if (!(linesFor + "|" + lineText).equals(stationsFor)) {
            // Only country and city are set here. selectLine works out lineFilled itself and
            // requests the stations.
            setFilled(2);
            selectLine();
            return;
        }
        String departureText = autoTextViewDeparture.getText().toString();
        // A departure from either direction of the line is accepted.
        if (!allStations.contains(departureText)) {
            setFilled(3);
            return;
        }
        // Only a departure that differs from the last one applied rebuilds the destinations and
        // clears the departures shown.
        if (!departureText.equals(appliedDeparture)) {
            departure = departureText;
            appliedDeparture = departureText;
            buildDestinations();
            routeChanged();
        }
        String destinationText = autoTextViewDestination.getText().toString();
        // Only stations that buildDestinations offered count as a destination.
        if (!destinationOptions.contains(destinationText)) {
            setFilled(4);
            return;
        }
        if (!destinationText.equals(appliedDestination)) {
            destination = destinationText;
            appliedDestination = destinationText;
            routeChanged();
        }
        // The route is complete only when all five checks above pass in order.
        setFilled(5);
    }

    /** Sets the *Filled flags of the first count route fields, the others false, without passing through false. */
    private void setFilled(int count) {
        // For example, setFilled(3) makes country, city and line count and departure and
        // destination not count. setFilled(0) clears all five.
        countryFilled = count > 0;
        cityFilled = count > 1;
        lineFilled = count > 2;
        departureFilled = count > 3;
        destinationFilled = count > 4;
    }

    /** The stations reachable from the departure: later ones of each direction, all others when circular. */
    private void buildDestinations() {
        // Both directions add to one list. addDestinations skips stations that are already in it.
        destinationOptions.clear();
        addDestinations(stationsA);
        addDestinations(stationsB);
        destinationItems.clear();
        destinationItems.addAll(destinationOptions);
        // A new adapter is needed because the list behind it was rebuilt.
        autoTextViewDestination.setAdapter(new ItemListAdapter(this, destinationItems));
    }

    private void addDestinations(ArrayList<String> stations) {
        // If the departure is not on this direction, at is -1 and the loop does not run.
        int at = stations.indexOf(departure);
        int count = stations.size();
        // Without a circular route the loop stops at the last station. With one it wraps round by
        // modulo. For example, [A, B, C, D] from C gives D alone, or D, A, B when circular.
        for (int i = at + 1; at >= 0 && i < (circularRoute ? at + count : count); i++) {
            String station = stations.get(i % count);
            // Leaves out the departure itself, so a circular line never offers its own start as a
            // destination.
            if (!station.equals(departure) && !destinationOptions.contains(station)) destinationOptions.add(station);
        }
    }

    private void routeChanged() {
        // The shown departures belong to the old route, so they are cleared before the next poll.
        clearTimetableViews();
        initialized = true;
        pollRequested = true;
    }

    /** First run: country picker once the countries are in, then the language dialog, whose dismissal asks for the city. */
    private void continueIntro() {
        // Step 1 waits until the countries are loaded, and each prompt runs only once because
        // introStep only grows.
        if (introStep == 0 && !countryFilled && !countries.isEmpty()) {
            introStep = 1;
            new SelectionLongClickListener(this, 0).onLongClick(null);
        } else if (introStep < 2 && countryFilled && !cityFilled && !cities.isEmpty()) {
            introStep = 2;
            showLanguageDialog();
        }
    }

    private void styleFields() {
        int normal = getColor(darkMode ? R.color.text_dark_mode : R.color.text_light_mode);
        // Red used for every field whose value does not count.
        int invalid = Color.rgb(0xD3, 0x2F, 0x2F);
        style(autoTextViewCountry, countryFilled, normal, invalid);
        style(autoTextViewCity, cityFilled, normal, invalid);
        style(autoTextViewLine, lineFilled, normal, invalid);
        style(autoTextViewDeparture, departureFilled, normal, invalid);
        style(autoTextViewDestination, destinationFilled, normal, invalid);
        style(autoTextViewNotification, notificationValid, normal, invalid);
        style(autoTextViewBefore, before.isEmpty() || !beforeTime.isEmpty(), normal, invalid);
    }

    private static void style(TextView field, boolean valid, int normal, int invalid) {
        // An empty field keeps the normal colour even when its flag is false.
        field.setTextColor(valid || field.length() == 0 ? normal : invalid);
    }

    // ---------------------------------------------------------------------------------------------
    // Display mode 0: departures of the route (polled by StatusUpdater).

    public void populateTimetable(ArrayList<String> items) {
        for (int row = 0; row < timetableLabels.length; row++) {
            // Items come in triples of label, minutes and arrival, and a row shows only when its
            // whole triple is present. For example, 7 items fill rows 0 and 1, and row 2 stays
            // blank.
            boolean present = row * 3 + 2 < items.size();
            timetableLabels[row].setText(present ? items.get(row * 3) : "");
            timetableMinutes[row].setText(present ? minutesText(items.get(row * 3 + 1)) : "");
            timetableArrivals[row].setText(present ? items.get(row * 3 + 2) : "");
        }
    }

    public void clearTimetableViews() {
        for (int row = 0; row < timetableLabels.length; row++) {
            timetableLabels[row].setText("");
            timetableMinutes[row].setText("");
            timetableArrivals[row].setText("");
        }
    }

    public void syncLoadedState() {
        // The no-data text appears only in display mode 0, with a complete route whose departures
        // have not loaded yet.
        boolean routeSet = countryFilled && cityFilled && lineFilled && departureFilled && destinationFilled;
        textViewNoData.setVisibility(displayMode == 0 && routeSet && !loadCompleted ? View.VISIBLE : View.GONE);
        buttonShare.setText(t(sharingLocation ? R.string.stop_sharing : R.string.share_location));
    }

    public void updateTimetableVisibility() {
        // The departures panel shows only in display mode 0 once a load has completed.
        layoutTimetable.setVisibility(displayMode == 0 && loadCompleted ? View.VISIBLE : View.GONE);
    }

    public void updateAdVisibility() {
        adView.setVisibility(adAllowed ? View.VISIBLE : View.GONE);
        // adRequested is never cleared here, so each activity loads at most one ad.
        if (adAllowed && !adRequested) {
            adRequested = true;
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Asks the server for the fixed timetable image; MainActivityCallbacks opens TimetableActivity. */
    public void getTimetableFixed(TextView v) {
        // Only one fixed-timetable request at a time. This method sets the flag false, and it is
        // never set true again here.
        if (!timetableRequestFinished) return;
        String station = departure;
        String end = "&des=" + destination;
        // In the overview the station is the one at indexMod1, sent with the direction instead of
        // a destination. An index beyond the stations sends nothing.
        if (displayMode == 1) {
            if (indexMod1 >= stationItems.size()) return;
            station = stationItems.get(indexMod1);
            end = "&dir=" + direction;
        }
        timetableRequestFinished = false;
        // blinks the view that was pressed
        startThread(new MainActivityTask(this, v, this, 0));
        // The same object handles both the reply and the error.
        MainActivityCallbacks callbacks = new MainActivityCallbacks(this, 8);
        queue(serverUrl + apiQuery + apiToken + "&ctr=" + country + "&cty=" + city + "&lne=" + line + "&dep=" + station + end,
                callbacks, callbacks);
    }

    // ---------------------------------------------------------------------------------------------
    // Display mode 1: line overview (polled by StatusPollTask).

    private void switchDisplayMode() {
        displayMode = displayMode == 0 ? 1 : 0;
        preferences.edit().putInt("displayMode", displayMode).apply();
        // Both flags make the next poll reload for the mode just shown.
        pollRequested = true;
        initialized = true;
        showDisplayMode();
    }

    private void showDisplayMode() {
        layoutMode0.setVisibility(displayMode == 0 ? View.VISIBLE : View.GONE);
        layoutMode1.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
        buttonMode.setText(t(displayMode == 0 ? R.string.mode_overview : R.string.mode_departures));
        // Mode 1 refreshes its line label, direction switch, colours and rows from the data
        // already held, without a request.
        if (displayMode == 1) {
            textViewLineMod1.setText(lineFilled ? line : "");
            updateMod1SwitchVisibility();
            updateMod1ButtonStyles();
            populateList(false);
        }
        syncLoadedState();
        updateTimetableVisibility();
    }

    /** Picks the line of the overview from the line grid (also the last step of the first run). */
    public void selectLineMod1(TextView v) {
        // Stores the current showIntro value.
        preferences.edit().putBoolean("showIntro", showIntro).apply();
        // The grid needs a city that counts and loaded lines. Otherwise the click does nothing.
        if (!cityFilled || lines.isEmpty()) return;
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // labels and types stay index-aligned, so grid position n has the name and type of line n.
        String[] labels = lines.toArray(new String[0]);
        Integer[] types = lineTypes.toArray(new Integer[0]);
        // The click listener is built before the dialog exists, so it gets the dialog through this
        // reference, which is filled right after create.
        Ref.ObjectRef<AlertDialog> dialogRef = new Ref.ObjectRef<>();
        GridView grid = new GridView(this);
        grid.setAdapter(new GridViewAdapter(this, labels, types, darkMode));
        grid.setNumColumns(5);
        grid.setVerticalSpacing(40);
        grid.setPadding(40, 40, 40, 40);
        grid.setOnItemClickListener(new ListItemClickListener(this, labels, dialogRef, 0));
        AlertDialog dialog = new AlertDialog.Builder(this, darkMode ? R.style.GridDialogDark : R.style.GridDialogLight)
                .setTitle(lineDialogTitle + " " + city).setView(grid).create();
        dialogRef.element = dialog;
        dialog.show();
    }

    /** Rebuilds the overview rows from listViewData (records of station state, flag, station, minutes, label). */
    public void populateList(boolean restoreState) {
        ArrayList<ListItem> items = new ArrayList<>();
        // The division truncates, so trailing strings that do not make a full record are ignored.
        // For example, 12 strings give 2 rows.
        int count = listViewData.size() / 5;
        for (int i = 0; i < count; i++) {
            int status;
            try {
                status = Integer.parseInt(listViewData.get(5 * i));
            } catch (NumberFormatException e) {
                // A status that does not parse shows as status 1.
                status = 1;
            }
            // Highlights the station watched by an alarm set in the overview. The alarm must be
            // active and set in mode 1, and the row index must equal notificationIndex.
            boolean watched = alarmActive && notificationSetInMode1 && i == notificationIndex;
            items.add(new ListItem(status, false, i == 0, "1".equals(listViewData.get(5 * i + 1)), i == count - 1, false,
                    watched ? 1 : 0, listViewData.get(5 * i + 4), status == 0, false, listViewData.get(5 * i + 2),
                    minutesText(listViewData.get(5 * i + 3))));
        }
        // A new adapter resets the scroll position, so only calls with restoreState put it back.
        listView.setAdapter(new ListItemAdapter(this, items));
        if (restoreState && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    /** The direction switch shows the terminus of the direction and only for lines with two. */
    public void updateMod1SwitchVisibility() {
        // A line with one direction is forced to direction 1, and its switch is hidden.
        if (!twoDirections) direction = 1;
        ArrayList<String> stations = direction == 1 ? stationsA : stationsB;
        buttonDirectionMod1.setVisibility(twoDirections ? View.VISIBLE : View.GONE);
        // Shows the last station of the chosen direction as its terminus. An empty station list
        // gives an empty label.
        buttonDirectionMod1.setText(stations.isEmpty() ? "" : "\u2192 " + stations.get(stations.size() - 1));
    }

    public void updateMod1ButtonStyles() {
        // Uses the same text colour as the rest of the current look.
        int color = getColor(darkMode ? R.color.text_dark_mode : R.color.text_light_mode);
        textViewLineMod1.setTextColor(color);
        buttonDirectionMod1.setTextColor(color);
        buttonBellMod1.setTextColor(color);
        updateLockIconMod1();
    }

    public void updateLockIcon() {
        imageButtonLock.setImageResource(lockImage());
    }

    public void updateLockIconMod1() {
        imageButtonLockMod1.setImageResource(lockImage());
    }

    private int lockImage() {
        // Four icons: lock on or off, in the dark or light look.
        if (darkMode) return lockEnabled ? R.drawable.lock_on_dark : R.drawable.lock_off_dark;
        return lockEnabled ? R.drawable.lock_on_light : R.drawable.lock_off_light;
    }

    // ---------------------------------------------------------------------------------------------
    // Departure notification.

    private void bellClicked() {
        if (alarmActive) {
            // With an alarm set, the bell only offers to remove it.
            confirm(R.string.alarm_title, R.string.remove_notification, R.string.remove, new DialogClickListener(this, -1));
        } else if (displayMode == 1) {
            if (!lineFilled || stationItems.isEmpty()) return;
            // Marked before a station is picked. The station dialog's listener of kind 9 takes the
            // choice.
            notificationSetInMode1 = true;
            dialogBuilder().setTitle(t(R.string.choose_station))
                    .setItems(stationItems.toArray(new String[0]), new DialogClickListener(this, 9)).create().show();
        } else {
            // The first field still missing is named once; after that the bell just focuses it.
            boolean[] filled = {countryFilled, cityFilled, lineFilled, departureFilled, destinationFilled};
            boolean[] warn = {showWarningCountry, showWarningCity, showWarningLine, showWarningDeparture, showWarningDestination};
            String[] names = {countryHint, cityHint, lineHint, departureHint, destinationHint};
            AutoCompleteTextView[] fields = {autoTextViewCountry, autoTextViewCity, autoTextViewLine, autoTextViewDeparture,
                    autoTextViewDestination};
            // Stops at the first field that does not count. For example, with country and city set
            // it names the line hint once, and later presses focus the line field.
            for (int i = 0; i < filled.length; i++) {
                if (filled[i]) continue;
                if (warn[i]) {
                    dialogBuilder().setMessage(texts.getString(R.string.missing_field, names[i]))
                            .setPositiveButton(t(R.string.ok), new ServiceFlagListener(this, alarmActive)).create().show();
                } else {
                    fields[i].requestFocus();
                }
                return;
            }
            notificationSetInMode1 = false;
            // The route is complete, so the alarm is set in mode 0, starting from an empty minutes
            // dialog.
            showNotificationMinutesDialog("");
        }
    }

    public void showNotificationMinutesDialog(String prefill) {
        EditText editText = new EditText(this);
        // Digits only, so the positive button's listener gets a number or empty text.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(prefill);
        editText.setTextColor(getColor(darkMode ? R.color.text_dark_mode : R.color.text_light_mode));
        // The title is formatted with maxNotificationMinutes, 60 by default.
        dialogBuilder().setTitle(texts.getString(R.string.minutes_title, maxNotificationMinutes)).setView(editText)
                .setPositiveButton(t(R.string.ok), new DialogButtonClickListener(this, editText))
                .setNegativeButton(t(R.string.cancel), new DismissClickListener()).create().show();
    }

    /** Builds the alarm notification into notificationBuilder; the caller posts it. */
    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists does not change the settings the user
        // chose for it.
        manager.createNotificationChannel(new NotificationChannel("channel_alarm_01", t(R.string.alarm_channel),
                NotificationManager.IMPORTANCE_HIGH));
        String text = alarmLabel + ": " + t(R.string.alarm_text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_alarm_01");
        // The builder's fields are set directly. limitCharSequenceLength trims over-long texts.
        builder.mNotification.icon = R.mipmap.ic_launcher;
        builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(t(R.string.alarm_title));
        builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(text);
        builder.mPriority = Notification.PRIORITY_HIGH;
        builder.mSilent = false;
        builder.mNotification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        builder.mNotification.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        // timeoutAlarm is in seconds, so the default 60 gives a timeout of 60000 ms.
        builder.mTimeout = timeoutAlarm * 1000;
        builder.mShowWhen = false;
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.mBigText = NotificationCompat.Builder.limitCharSequenceLength(text);
        builder.setStyle(style);
        notificationBuilder = builder;
    }

    public void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** Stops the background poll of ServerUpdatesService and forgets the stored alarm. */
    public void cancelAlarm() {
        // Stopping a service that is not running has no effect, so this can be called every time
        // the activity starts.
        stopService(new Intent(this, ServerUpdatesService.class));
        updatesServiceRunning = false;
        alarmId = "";
        alarmTimeMillis = 0L;
    }

    public void updateNotificationView() {
        // The overview is also polled in display mode 0 while its notification is set.
        pollingEnabled = alarmActive;
        pollingAllowed = notificationSetInMode1;
        // Both bells always show the same label.
        String text = t(alarmActive ? R.string.bell_on : R.string.bell);
        buttonBell.setText(text);
        buttonBellMod1.setText(text);
        if (!alarmActive) {
            // When no alarm is set, the minutes field is emptied, with keepLineState set around
            // the programmatic setText.
            boolean keep = keepLineState;
            keepLineState = true;
            autoTextViewNotification.setText("");
            keepLineState = keep;
        } else if (!notificationsEnabled && !isDialogShown) {
            isDialogShown = true;
            confirm(R.string.notification_permission_title, R.string.notification_permission_message, R.string.ok,
                    new DialogClickListener(this, 0));
        }
    }

    public void updateNotificationSetting() {
        preferences.edit().putBoolean("notificationsEnabled", notificationsEnabled).apply();
        // A half-transparent bell shows that notifications are off.
        buttonBell.setAlpha(notificationsEnabled ? 1f : 0.5f);
        buttonBellMod1.setAlpha(notificationsEnabled ? 1f : 0.5f);
    }

    /** The background service polls the status (URL) or overview (URL1) and posts the alarm. */
    private void startUpdatesService() {
        String lock = lockEnabled ? "y" : "n";
        // The common part of both service URLs. It carries the route and the lock as "y" or "n".
        String base = serverUrl + apiQuery + apiToken + "&ctr=" + country + "&cty=" + city + "&lne=" + line + "&lck=" + lock;
        Intent intent = new Intent(this, ServerUpdatesService.class);
        intent.putExtra(PREFIX + "TITLE", t(R.string.service_title));
        intent.putExtra(PREFIX + "TEXT", t(R.string.service_text));
        intent.putExtra(PREFIX + "OPEN", openAppText);
        intent.putExtra(PREFIX + "PERIOD", lastUpdate);
        // The mode 0 status query uses departure, destination and the minutes. URL1 asks for the
        // overview in the current direction.
        intent.putExtra(PREFIX + "URL", base + "&dep=" + departure + "&des=" + destination + "&min=" + notificationMinutes);
        intent.putExtra(PREFIX + "URL1", base + "&dir=" + direction);
        intent.putExtra(PREFIX + "SETINMODE1", notificationSetInMode1);
        intent.putExtra(PREFIX + "INDEX", notificationIndex);
        // stride is 5 by default, the same record width that populateList reads from listViewData.
        intent.putExtra(PREFIX + "STRIDE", stride);
        intent.putExtra(PREFIX + "OFFSET", 2);
        intent.putExtra(PREFIX + "TITLE_ALARM", t(R.string.alarm_title));
        intent.putExtra(PREFIX + "TEXT_ALARM", t(R.string.alarm_text));
        intent.putExtra(PREFIX + "TIMEOUT_ALARM", timeoutAlarm);
        intent.putExtra(PREFIX + "NOTIFICATION_VALUE", notificationMinutes);
        intent.putExtra(PREFIX + "FORMATTED_TIME", notifiedDeparture);
        // A service started this way must make itself foreground shortly after it starts.
        startForegroundService(intent);
        // While the service runs, the alarm is its alone; the activity goes on watching without posting.
        updatesServiceRunning = true;
    }

    // ---------------------------------------------------------------------------------------------
    // Permissions.

    public void requestAppPermissions() {
        isWaitingForPermission = true;
        // Before API 33 there is nothing to request, so the result handler runs at once as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_NOTIFICATIONS);
        } else {
            new MainActivityCallbacks(this, 3).onActivityResult(true);
        }
    }

    public void checkAlarmPermission() {
        AlarmManager alarmManager = getSystemService(AlarmManager.class);
        new MainActivityCallbacks(this, 4)
                .onActivityResult(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms());
    }

    public void showAlarmPermissionRationale() {
        // Same dialog as showAlarmPermissionDialog. Only the listener kind differs, 4 here and 8
        // there.
        confirm(R.string.alarm_permission_title, R.string.alarm_permission_message, R.string.ok, new DialogClickListener(this, 4));
    }

    public void showAlarmPermissionDialog() {
        confirm(R.string.alarm_permission_title, R.string.alarm_permission_message, R.string.ok, new DialogClickListener(this, 8));
    }

    // ---------------------------------------------------------------------------------------------
    // Location: one-shot locate (handled by TrackerBroadcastReceiver) and sharing.

    private void requestLocation(boolean share) {
        if (share) {
            // Sharing always proceeds. A one-shot locate returns here when one is already pending,
            // because getAndSet reports the earlier request.
            continuousUpdates.set(true);
        } else if (locateRequested.getAndSet(true)) {
            return;
        }
        // Only the fine permission is checked. If it is missing, both are requested and
        // onRequestPermissionsResult continues with startLocating.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
            return;
        }
        startLocating();
    }

    /** Binds LocationUpdatesService; once the location client answers, startLocationTracking runs. */
    private void startLocating() {
        alarmScheduled = true;
        if (continuousUpdates.get()) {
            // each share starts the stop, move and slow phases afresh, as the first one does
            moving = stopped = movingAfterSlow = slowMode = slowLimitReached = slowStartSaved = slowReported = false;
            slowCount = 0;
            savedTime = 0L;
            savedLatitude = savedLongitude = 0d;
            savedAccuracy = 0f;
            motionTracking = true;
            sharingLocation = true;
            sharingActive.set(true);
            searchInProgress = true;
            // Started as well as bound, so the service keeps running after onStop unbinds, until
            // stopService.
            startService(new Intent(this, LocationUpdatesService.class));
        }
        if (locateRequested.get()) {
            locating = true;
        }
        updateLocateButton(true);
        syncLoadedState();
        // Binds only once. A second press while bound reuses the connection.
        if (!serviceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        TrackingCallbackHolder holder = new TrackingCallbackHolder();
        holder.callback = new ActivityHolder(this);
        CallbackLambda startTracking = new CallbackLambda(holder, 0);
        // The last known location is passed to startTracking when the request succeeds. A failed
        // request calls nothing.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(location -> startTracking.invoke(location));
        // resets the locate button after 5 s unless location sharing keeps it on
        startThread(new ActivityPoller(this, this));
    }

    /** Asks the bound service's location client for fixes; its ServiceHolder broadcasts them. */
    public void startLocationTracking() {
        LocationUpdatesService service = locationService;
        // Tried again every 200 ms while the activity lives and a locate or share is pending. For
        // example, a bind that takes 1 s means about five retries.
        if (service == null || service.locationClient == null || service.locationListener == null) {
            // not bound yet
            if (activityAlive.get() && (locateRequested.get() || continuousUpdates.get())) {
                handler.postDelayed(this::startLocationTracking, 200);
            }
            return;
        }
        if (continuousUpdates.get()) {
            preferences.edit().putBoolean("requesting_locaction_updates", true).apply();
        }
        // High accuracy with a 1000 ms interval.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build();
        try {
            // Fixes are delivered on the main thread.
            service.locationClient.requestLocationUpdates(request, service.locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when the location permission is gone. The locate button is reset, and the
            // request flags stay as they are.
            updateLocateButton(false);
        }
    }

    public void stopLocationService() {
        // The flags are cleared first, so a pending startLocationTracking retry stops rescheduling
        // itself.
        continuousUpdates.set(false);
        locateRequested.set(false);
        motionTracking = false;
        locating = false;
        searchInProgress = false;
        LocationUpdatesService service = locationService;
        if (service != null) {
            service.removeLocationUpdates();
        } else {
            // With no bound service there are no updates to remove here, so only the stored flag
            // is cleared.
            preferences.edit().putBoolean("requesting_locaction_updates", false).apply();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        locationService = null;
        // Ends the started service, which unbinding alone would not stop.
        stopService(new Intent(this, LocationUpdatesService.class));
    }

    /** Location sharing was turned off from the service's notification. */
    public void resetState() {
        sharingLocation = false;
        sharingActive.set(false);
        // Clears the sharing state and then runs the full stop.
        alarmScheduled = false;
        stopLocationService();
        updateLocateButton(false);
        syncLoadedState();
    }

    public void updateLocateButton(boolean active) {
        // The search counts as over only when neither a locate nor sharing is active.
        if (!active && !sharingLocation) {
            searchInProgress = false;
        }
        buttonLocate.setText(t(active ? R.string.locating : R.string.locate));
        // The locate button stays highlighted during sharing even after a one-shot locate has
        // ended.
        buttonLocate.setActivated(active || sharingLocation);
        buttonShare.setText(t(sharingLocation ? R.string.stop_sharing : R.string.share_location));
    }

    /** Reports a position and how long it was held, in whole seconds. */
    public void sendLocation(long seconds, double lat, double lon, float accuracy) {
        // Locale.US keeps a dot as the decimal mark whatever the device language. For example,
        // latitude 48.2 is sent as "48.200000", and accuracy 12.6 as 13.
        String url = serverUrl + apiQuery + apiToken + "&lat=" + String.format(Locale.US, "%.6f", lat) + "&lon="
                + String.format(Locale.US, "%.6f", lon) + "&acc=" + Math.round(accuracy) + "&dur=" + seconds;
        // The route is added only when a line counts, and the direction comes with it.
        if (lineFilled) {
            url += "&ctr=" + country + "&cty=" + city + "&lne=" + line + "&dir=" + direction;
        }
        // The reply and error handlers are built fresh for each call.
        queue(url, new ServiceCallbacks(0), new ServiceCallbacks(1));
    }

    // ---------------------------------------------------------------------------------------------
    // Favourites, messages, commands, language, look.

    private void showFavourites() {
        // Each favourite takes columnCount strings, 9 by default, and the first is its name. For
        // example, 20 strings give 2 favourites, and the last 2 strings are ignored.
        int count = favourites.size() / columnCount;
        String[] favouritesArray = favourites.toArray(new String[0]);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = favouritesArray[i * columnCount];
        }
        // This array is shared with the dialog and the button listeners, which read from it which
        // favourites were ticked.
        boolean[] checkedItems = new boolean[count];
        AlertDialog.Builder builder = dialogBuilder().setTitle(t(R.string.favourites));
        if (count > 0) {
            builder.setMultiChoiceItems(names, checkedItems, new EmptyMultiChoiceListener())
                    .setPositiveButton(t(R.string.load), new FavouriteSelectListener(new Ref.IntRef(), checkedItems, this, favouritesArray))
                    .setNegativeButton(t(R.string.delete), new FavouritesDialogListener(checkedItems, this, favouritesArray));
        } else {
            builder.setMessage(t(R.string.favourites_empty));
        }
        // The neutral button is always there, even with no favourites, so the current route can be
        // saved.
        builder.setNeutralButton(t(R.string.save_current), new SelectionDialogListener(this, names, 0)).create().show();
    }

    /** Persists a list (favourites, messages) as a JSON array under key. */
    public void saveList(ArrayList<String> list, String key) {
        // Replaces the whole stored list each time.
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    private ArrayList<String> loadList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable list starts empty
        }
        return list;
    }

    private void showMessages() {
        String[] messagesArray = messages.toArray(new String[0]);
        // The delete listener gets the same array that the ticks write into.
        boolean[] checkedItems = new boolean[messagesArray.length];
        AlertDialog.Builder builder = dialogBuilder().setTitle(t(R.string.messages));
        if (messagesArray.length > 0) {
            builder.setMultiChoiceItems(messagesArray, checkedItems, new EmptyMultiChoiceListener())
                    .setPositiveButton(t(R.string.delete_checked), new FavouritesDialogListener(messagesArray, checkedItems, this));
        } else {
            builder.setMessage(t(R.string.messages_empty));
        }
        AlertDialog dialog = builder.setNegativeButton(t(R.string.close), new DismissClickListener()).create();
        // Every way of closing the dialog stores the messages and clears the highlight of the
        // messages button.
        dialog.setOnDismissListener(d -> {
            saveList(messages, "messages");
            autoEnabled = false;
            updateAutoButton();
        });
        dialog.show();
    }

    /** The messages button shows how many messages there are and stands out while new ones came in. */
    public void updateAutoButton() {
        // With three messages, the label is followed by " (3)". With none, the plain label is
        // shown.
        buttonMessages.setText(messages.isEmpty() ? t(R.string.messages) : t(R.string.messages) + " (" + messages.size() + ")");
        buttonMessages.setActivated(autoEnabled);
    }

    /** Sends a command; only the reply to "2" is shown. */
    public void sendCommand(String cmd) {
        // Errors go to ServiceCallbacks(0), the same handler sendLocation uses for replies.
        queue(serverUrl + apiQuery + apiToken + "&ctr=" + country + "&cty=" + city + "&cmd=" + cmd,
                new CommandResponseHandler(cmd, this, 0), new ServiceCallbacks(0));
    }

    /** The language dialog; its dismissal tells the server the language (and on the first run asks for the city). */
    private void showLanguageDialog() {
        String[] names = new String[languageArray.length];
        for (int i = 0; i < names.length; i++) {
            // Each language is named in its own language. For example, the tag "de" gives
            // "Deutsch".
            Locale locale = Locale.forLanguageTag(languageArray[i]);
            names[i] = locale.getDisplayLanguage(locale);
        }
        AlertDialog dialog = dialogBuilder().setTitle(t(R.string.language))
                .setItems(names, new DialogClickListener(this, 3)).create();
        // The dismiss listener runs however the dialog closes, including after a choice.
        dialog.setOnDismissListener(new DialogDismissListener(this, 0));
        dialog.show();
    }

    /** Loads every text of the screen in the chosen language. */
    public void applyLanguageStrings() {
        // The language is stored first, so it is kept even if applying the texts fails partway.
        preferences.edit().putString("language", language).apply();
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        // Only texts changes. The activity's own resources keep the system language.
        texts = createConfigurationContext(configuration).getResources();
        countryHint = t(R.string.country_hint);
        cityHint = t(R.string.city_hint);
        lineHint = t(R.string.line_hint);
        departureHint = t(R.string.departure_hint);
        destinationHint = t(R.string.destination_hint);
        beforeHintFilled = t(R.string.before_hint_filled);
        beforeEmptyHint = t(R.string.before_empty_hint);
        longClickText = t(R.string.long_click_text);
        notificationSuffix = t(R.string.notification_suffix);
        notificationAfterValue = t(R.string.notification_after_value);
        notificationLabel = t(R.string.notification_label);
        lineLabel = t(R.string.line_label);
        departureLabel = t(R.string.departure_label);
        destinationLabel = t(R.string.destination_label);
        favouriteDialogTitle = t(R.string.favourite_dialog_title);
        cancelButtonText = t(R.string.cancel);
        saveButtonText = t(R.string.save);
        cityPrompt = t(R.string.city_prompt);
        citiesTitle = t(R.string.cities_title);
        countriesTitle = t(R.string.countries_title);
        stationsTitle = t(R.string.stations_title);
        lineDialogTitle = t(R.string.lines_title);
        direction1Text = t(R.string.direction1);
        direction2Text = t(R.string.direction2);
        feedbackText = t(R.string.feedback_text);
        feedbackTitle = t(R.string.feedback);
        feedbackNo = t(R.string.feedback_no);
        feedbackYes = t(R.string.feedback_yes);
        feedbackHint = t(R.string.feedback_hint);
        feedbackSend = t(R.string.feedback_send);
        favouritesCancel = t(R.string.cancel);
        locationTitle = t(R.string.location_title);
        locationText = t(R.string.location_text);
        openAppText = t(R.string.open_app);
        disableSharingText = t(R.string.disable_sharing);

        // Each route field's hint mentions the long press only while the field is empty.
        setHint(R.id.textInputLayoutCountry, autoTextViewCountry, countryHint);
        setHint(R.id.textInputLayoutCity, autoTextViewCity, cityHint);
        setHint(R.id.textInputLayoutLine, autoTextViewLine, lineHint);
        setHint(R.id.textInputLayoutDeparture, autoTextViewDeparture, departureHint);
        setHint(R.id.textInputLayoutDestination, autoTextViewDestination, destinationHint);
        ((TextInputLayout) findViewById(R.id.textInputLayoutBefore))
                .setHint(autoTextViewBefore.length() == 0 ? beforeEmptyHint : beforeHintFilled);
        autoTextViewNotification.setHint(t(R.string.notification_hint) + " (" + notificationSuffix + ")");
        textViewLineMod1.setHint(t(R.string.line_mod1_hint));
        textViewNoData.setText(t(R.string.no_data));
        textViewTimetableHeader.setText(t(R.string.timetable_header));
        buttonMode.setText(t(displayMode == 0 ? R.string.mode_overview : R.string.mode_departures));
        buttonFavourites.setText(t(R.string.favourites));
        buttonLanguage.setText(t(R.string.language));
        buttonBell.setText(t(alarmActive ? R.string.bell_on : R.string.bell));
        buttonBellMod1.setText(buttonBell.getText());
        updateAutoButton();
        // Keeps the locate label in step with a pending locate.
        updateLocateButton(locateRequested.get());
        if (locationService != null) {
            // A bound service is given the new texts for its notification.
            locationService.setNotificationStrings(locationTitle, locationText, openAppText, disableSharingText);
        }
    }

    /** An empty field's hint also says that a long press opens the picker. */
    private void setHint(int layoutId, TextView field, String hint) {
        ((TextInputLayout) findViewById(layoutId))
                .setHint(field.length() == 0 ? hint + "  (" + longClickText + ")" : hint);
    }

    /** Colours of the dark or light look. */
    public void refreshViews() {
        // Stores the current look before painting, so the choice is kept.
        preferences.edit().putBoolean("darkMode", darkMode).apply();
        layoutRoot.setBackgroundColor(darkMode ? Color.rgb(0x12, 0x12, 0x12) : Color.WHITE);
        // Goes down through the whole view tree from the root, setting one text colour.
        paintText(layoutRoot, getColor(darkMode ? R.color.text_dark_mode : R.color.text_light_mode));
        updateLockIcon();
        updateLockIconMod1();
        styleFields();
    }

    private static void paintText(View view, int color) {
        // Any TextView is painted, buttons included. A ListView is not entered.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                paintText(group.getChildAt(i), color);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers.

    /** Sends a GET request with the configured timeout, retries and backoff. */
    private void queue(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(url, listener, errorListener);
        // timeoutSeconds is turned into milliseconds. With the defaults, that is a 10 s timeout,
        // one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, maxRetries, backoffMultiplier));
        queueServer.add(request);
    }

    /**
     * Error listener of the start-up requests: MainActivityCallbacks clears configurationReady, the
     * ConnectResultHandler of the step shows "Couldn't connect to server!", and connect() runs again in 5 s.
     */
    private Response.ErrorListener connectError(int kind, int mode) {
        // One callbacks object serves every error of this listener.
        MainActivityCallbacks callbacks = new MainActivityCallbacks(this, kind);
        return error -> {
            callbacks.onErrorResponse(error);
            new ConnectResultHandler(this, mode).invoke(null);
            if (activityAlive.get()) {
                // Tries the whole start-up again every 5 s while the activity lives. onDestroy
                // removes the pending retry.
                handler.postDelayed(this::connect, 5000);
            }
        };
    }

    /**
     * Error listener of the list requests: MainActivityCallbacks marks the load failed, and the
     * pending flag makes ActivityPoller load again (countries: mode 1, the others: mode 2).
     */
    private Response.ErrorListener loadError(int kind) {
        MainActivityCallbacks callbacks = new MainActivityCallbacks(this, kind);
        return error -> {
            callbacks.onErrorResponse(error);
            if (kind == 0) {
                // Only a failed countries load clears gpsReady and sets the countries pending.
                // Every other list sets cityInputPending.
                gpsReady = false;
                countryInputPending = true;
            } else {
                cityInputPending = true;
            }
        };
    }

    private String minutesText(String minutes) {
        // Whole numbers, including negative ones, get the minutes suffix. For example, "5" becomes
        // "5 " followed by the suffix, and "-2" is treated the same way. Any other text, such as a
        // time, is shown as it is.
        return minutes.matches("-?\\d+") ? minutes + " " + notificationSuffix : minutes;
    }

    private AlertDialog.Builder dialogBuilder() {
        // Every list dialog follows the dark or light look.
        return new AlertDialog.Builder(this, darkMode ? R.style.ListDialogDark : R.style.ListDialogLight);
    }

    /** A dialog with a title, a message, a button that does what listener does, and Cancel. */
    private void confirm(int title, int message, int button, DialogInterface.OnClickListener listener) {
        dialogBuilder().setTitle(t(title)).setMessage(t(message)).setPositiveButton(t(button), listener)
                .setNegativeButton(t(R.string.cancel), new DismissClickListener()).create().show();
    }

    private String t(int id) {
        // Reads from texts, so the string comes in the chosen language, not the system one.
        return texts.getString(id);
    }

    private static void startThread(Runnable task) {
        Thread thread = new Thread(task);
        // Daemon threads do not keep the VM running at exit. Nothing here stops them, and each one
        // keeps its reference to the activity.
        thread.setDaemon(true);
        thread.start();
    }
}
