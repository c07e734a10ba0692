package com.rennera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (not a test: `mvn -B test -Dtest=StartApp`, see the README). Boots the
 * backend stand-in, starts the app from the manifest's launcher activity and follows the screens
 * it opens until one waits for the user, printing each (activity, visible fragments, texts) and
 * drawing it to target/screens/. With -Dstart.email and -Dstart.password it first makes that
 * account on the stand-in and signs it in, so the app starts signed in. It taps nothing.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    private static final int QUIET_MS = 5000;

    @Test
    public void start() throws IOException {
        String email = System.getProperty("start.email");
        if (email != null) {
            signedIn(email, System.getProperty("start.password", "password1"));
        }
        Intent launcher = launcherIntent();
        Activity screen = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        int count = 0;
        while (true) {
            show(screen, ++count);
            Intent next = nextStarted();
            if (next == null) {
                System.out.println("== waits for the user: " + screen.getClass().getSimpleName());
                return;
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    /** The next activity the app starts, or null when none starts while the app stays quiet. */
    private static Intent nextStarted() {
        long end = System.currentTimeMillis() + QUIET_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private static void show(Activity screen, int count) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + count + ": " + screen.getClass().getName());
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("   fragment: " + fragment.getClass().getName());
                }
            }
        }
        View decor = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (String text : texts) {
            System.out.println("   text: " + text);
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", count + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
