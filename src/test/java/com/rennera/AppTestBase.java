package com.rennera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.HomeFragment;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.SignInRequestModel;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.SignInResponse;
import com.rennera.stubs.backend.BackendServer;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.SaveImageService;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import io.branch.referral.Branch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/**
 * The app under Robolectric against the stand-ins: one backend stand-in for the sandbox (the app
 * keeps the base URLs it was given for the whole process), the Play billing stand-in installed
 * and unpaid, and the app's singletons fresh for each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** On the port that the settings in the pom's surefire configuration point the app at. */
    protected static final BackendServer backend = BackendServer.start(Integer.getInteger("rennera.backend.port"));

    /** Singletons that a new process would build anew. */
    private static final String[] SINGLETONS = {
            "com.rennera.utils.AppPreferences", "com.rennera.utils.ProgressDialogManager",
            "com.rennera.utils.RateLimiter", "com.rennera.refactor.EditSession",
            "com.rennera.refactor.FavoritesController", "com.rennera.refactor.PremiumDialogRouter",
            "com.rennera.luts.LutFileManager", "com.rennera.utils.PresetDataManager",
            "com.rennera.network.RetrofitInstanceHelper",
    };

    /** Numbers the addresses of new accounts (the stand-in keeps its accounts for the whole run). */
    private static final AtomicLong ACCOUNTS = new AtomicLong(System.currentTimeMillis());

    /** The authority of the gallery's provider (see galleryPhoto). */
    private static final String GALLERY = "com.rennera.test.gallery";

    /** The stand-in's feature flags this test changed, with the values they had before. */
    private final Map<String, Integer> changedFeatures = new HashMap<>();

    /** The request lines the stand-in noted since recordRequests(). */
    private final ByteArrayOutputStream requestLog = new ByteArrayOutputStream();

    /** Starts the stand-in before Robolectric creates the app, whose start-up heartbeat it answers. */
    @BeforeClass
    public static void backendUp() {
        backend.getBaseUrl();
    }

    @Before
    public void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                    for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                        if (constructor.getParameterCount() == 0) {
                            constructor.setAccessible(true);
                            field.set(null, constructor.newInstance());
                        }
                    }
                }
            }
        }
        // the main screen's page links and LUT status, as a new process has them
        MainActivity.deepLinkPageSubject = BehaviorRelay.create();
        MainActivity.shouldShowDownloadingLutsScreen = BehaviorRelay.createDefault(false);
        // FileProvider keeps the roots it read for the process: this test's files live elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PlayBillingStandIn.reset();
        PlayBillingStandIn.install();
    }

    /**
     * The stand-in as the next test expects it: the feature flags this test changed set back,
     * requests no longer noted; Picasso's singleton gone with its pending loads, and Branch's instance,
     * bound to this test's app, shut down, so that the next test's app builds its own of each.
     */
    @After
    public void restoreBackend() throws Exception {
        changedFeatures.forEach(backend::setFeature);
        changedFeatures.clear();
        backend.setLog(System.out, false);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
        }
        Method branchShutDown = Branch.class.getDeclaredMethod("shutDown");
        branchShutDown.setAccessible(true);
        branchShutDown.invoke(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds while the app's threads work; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the next activity the app starts is of this type (not yet built). */
    protected static void waitForStart(Class<? extends Activity> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The next activity the app started, created and resumed. */
    protected static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    /** Waits for the app to start an activity of this type and returns its intent (the activity not built). */
    protected static Intent startedIntent(Class<? extends Activity> type) {
        waitForStart(type);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Lets the splash run the sign-in sync until it starts the main screen (not yet built). */
    protected static void signInSyncAtSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart(MainActivity.class);
    }

    /** The main screen as the splash opens it for the signed-in user, after the sign-in sync. */
    protected static MainActivity mainScreenAfterSplash() {
        signInSyncAtSplash();
        return startedActivity(MainActivity.class);
    }

    /** The launcher's intent, aimed at the activity the manifest names for it. */
    protected static Intent launcherIntent() {
        return resolved(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()));
    }

    /** The intent, aimed at the activity the manifest's filters pick for it. */
    protected static Intent resolved(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the app from its launcher and follows the screens it opens up to MainActivity. */
    protected static MainActivity mainScreenFromLauncher() {
        Intent launcher = launcherIntent();
        Activity screen = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        while (!(screen instanceof MainActivity)) {
            Intent[] next = new Intent[1];
            waitFor("the screen after " + screen.getClass().getSimpleName(),
                    () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
            screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
        }
        return (MainActivity) screen;
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen's fragment of this type; fails when it holds none. */
    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The main screen's Library page. */
    protected static HomeFragment library(MainActivity main) {
        return fragment(main, HomeFragment.class);
    }

    /** The Library page's photo grid. */
    protected static RecyclerView grid(MainActivity main) {
        return library(main).getView().findViewById(R.id.lytList);
    }

    /** Lays a view out 1080 wide and this high, as the screen would. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Taps a view as the user would: only when it is shown and clickable; then lets the main looper run. */
    protected static void tap(View view) {
        assertTrue("shown: " + view, view.isShown());
        assertTrue("clickable: " + view, view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this id inside a view. */
    protected static void tap(View parent, int id) {
        tap(parent.findViewById(id));
    }

    /** Taps the view with this id on a screen. */
    protected static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id inside a view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on a screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The title of the dialog shown last, or null when it is closed or has none. */
    protected static String dialogTitle() {
        return shownDialogText(R.id.alertTitle);
    }

    /** The message of the dialog shown last, or null when it is closed or has none. */
    protected static String dialogMessage() {
        return shownDialogText(android.R.id.message);
    }

    private static String shownDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    protected static void tapDialogButton(int which) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /**
     * A photo in the gallery, as the picker hands it over: a 48x32 image of these colours side by
     * side (a PNG where the name ends in .png, else a JPEG), which the gallery's provider lists
     * with its name and the given size.
     */
    protected static Uri galleryPhoto(String name, long reportedSize, int... colours) {
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        Uri uri = Uri.parse("content://" + GALLERY + "/" + name);
        Gallery.sizes.put(uri.toString(), reportedSize);
        Bitmap image = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            new Canvas(image).drawRect(48 * i / colours.length, 0, 48 * (i + 1) / colours.length, 32, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        byte[] bytes = out.toByteArray();
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Taps the Library's add-photo button and answers the gallery picker it opens with the chosen photos. */
    protected static void pickPhotos(MainActivity main, Uri... photos) {
        tap(library(main).getView().findViewById(R.id.btnAddPhoto));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        if (photos.length == 1) {
            result.setData(photos[0]);
        } else {
            ClipData clip = ClipData.newRawUri("photos", photos[0]);
            for (int i = 1; i < photos.length; i++) {
                clip.addItem(new ClipData.Item(photos[i]));
            }
            result.setClipData(clip);
        }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SaveImageService starts the app asked for (Robolectric only records them); whether one ran. */
    protected static boolean runSaveImageService() {
        boolean ran = false;
        for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null; ) {
            if (start.getComponent() != null && SaveImageService.class.getName().equals(start.getComponent().getClassName())) {
                SaveImageService service = Robolectric.buildService(SaveImageService.class, start).create().startCommand(0, 1).get();
                waitFor("the stored paths handled", () -> shadowOf(service).isStoppedBySelf());
                ran = true;
            }
        }
        return ran;
    }

    /** Sets a flag of user/features on the stand-in for this test only. */
    protected void feature(String flag, int value) {
        changedFeatures.putIfAbsent(flag, backend.getFeature(flag));
        backend.setFeature(flag, value);
    }

    /** Sets a flag for this test only and stores user/features as the sign-in sync's fetchFeatures stores it. */
    protected void fetchedFeature(String flag, int value) throws IOException {
        feature(flag, value);
        AppPreferences.getInstance().setFeatures(new RequestManager().getFeatures(app()).execute().body().getData());
    }

    /** From now on the stand-in notes each request it answers; see requests(). */
    protected void recordRequests() {
        backend.setLog(new PrintStream(requestLog, true), true);
    }

    /** The request lines answered since recordRequests(), e.g. "POST /user/purchase/android/parse -> 200". */
    protected String requests() {
        return new String(requestLog.toByteArray(), StandardCharsets.UTF_8);
    }

    /** An address no account on the stand-in has yet. */
    protected static String freshEmail(String what) {
        return what + ACCOUNTS.incrementAndGet() + "@test.example";
    }

    /** An activated account on the stand-in: signs up and opens the activation link it mailed. */
    protected static void activatedAccount(String email, String password) throws IOException {
        http("POST", backend.getApiBaseUrl() + "signup", "application/json",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"os\":\"android\"}").disconnect();
        http("GET", backend.lastLinkMailedTo(email), null, null).disconnect();
    }

    /** The stand-in's base URLs, stored as PreSplash stores them from the config. */
    protected static void configured() {
        AppPreferences.getInstance().setProdBaseUrl(app(), backend.getApiBaseUrl());
        AppPreferences.getInstance().setChallengeBaseUrl(app(), backend.getChallengeBaseUrl());
        AppPreferences.getInstance().setAnalyticsBaseUrl(app(), backend.getAnalyticsBaseUrl());
    }

    /** Signs the account in and stores it as the app's sign-in does (base URLs first, from the config). */
    protected static void signedIn(String email, String password) throws IOException {
        activatedAccount(email, password);
        configured();
        Response<RetrofitBaseResponse<SignInResponse>> response =
                new RequestManager().signIn(app(), new SignInRequestModel(email, password)).execute();
        SignInResponse data = response.body().getData();
        AppPreferences.getInstance().setEmailAddress(app(), email);
        AppPreferences.getInstance().setToken(app(), data.getUser().getToken());
        AppPreferences.getInstance().setUserId(app(), "" + data.getUser().getUserId());
    }

    /** A new account, premium only where asked (through the test hook), signed in; its address. */
    protected static String signedInUser(String what, boolean premium) throws IOException {
        String email = freshEmail(what);
        signedIn(email, "secret123");
        backend.setPremiumForTests(email, premium);
        return email;
    }

    /** One request as a browser or another client sends it (redirects not followed); the answered connection. */
    protected static HttpURLConnection http(String method, String url, String contentType, String body, String... headers)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        return connection;
    }

    /** The gallery's provider: the name and size of each photo (see galleryPhoto). */
    public static class Gallery extends ContentProvider {
        static final Map<String, Long> sizes = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), sizes.get(uri.toString())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith(".png") ? "image/png" : "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
