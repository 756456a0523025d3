package com.renlenor.winemall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.youth.xframe.utils.XPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for every test and lets the paused main looper run while the
 * network replies of the app arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final Random RANDOM = new Random();

    @Before
    public void startBackend() throws Exception {
        backend.Backend.start().plainRequests.clear();
        // FileProvider keeps the storage roots of the first test in a static cache; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The app sends no params (session, passwords, codes, personal data) over plain http. */
    @After
    public void nothingSentInClear() {
        assertEquals("requests sent over plain http", "[]", backend.Backend.start().plainRequests.toString());
    }

    /** Requests fail as with no network (the proxy settings point at a closed port) until backend.Backend.start(). */
    public static void offline() {
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
    }

    /** A reply that isn't "yes", and a request that fails (the stand-in answers it with an error code). */
    public static final backend.Backend.Handler NO = (p, u) -> java.util.Collections.singletonMap("status", "no");
    public static final backend.Backend.Handler DOWN = (p, u) -> {
        throw new java.io.IOException("down");
    };

    private static final Map<String, backend.Backend.Handler> SWAPPED = new java.util.HashMap<>();

    /** Lets h answer the app's path from now on; returns the handler it replaces. */
    public static backend.Backend.Handler answer(String path, backend.Backend.Handler h) {
        backend.Backend.Handler old = backend.Backend.start().route(path, h);
        SWAPPED.putIfAbsent(path, old);
        return old;
    }

    /** Puts back the stand-in's own handlers after a test. */
    @After
    public void putBack() {
        for (Map.Entry<String, backend.Backend.Handler> e : SWAPPED.entrySet()) {
            backend.Backend.start().route(e.getKey(), e.getValue());
        }
        SWAPPED.clear();
    }

    /** Runs the main looper in small steps of its clock until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            step();
        }
        fail("condition not met in time");
    }

    /** Lets pending replies arrive and be handled (about half a second). */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that the app asked to start last. */
    public static Activity openNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** A form POST to the backend stand-in, as the app sends it. */
    public static JSONObject post(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers a new user with the backend stand-in and keeps the session as the app does. */
    public static String signIn() throws Exception {
        String phone = newPhone();
        post("https://api.shop.example/app/send_authentication_code.htm", "phone", phone, "type", "0");
        post("https://api.shop.example/app/check_authentication_code.htm", "phone", phone, "code", backend.Backend.lastCode(phone));
        JSONObject user = post("https://api.shop.example/app/register_finish.htm", "phone", phone, "password", "abc123");
        XPreferencesUtils.put("user_id", user.getString("user_id"));
        XPreferencesUtils.put("verify", user.getString("verify"));
        XPreferencesUtils.put("userName", user.getString("userName"));
        XPreferencesUtils.put("token", user.getString("token"));
        return phone;
    }

    /** Scrolls a pull-to-refresh layout's content to its end, drags it by dy dp (down > 0 refreshes, up < 0 loads more) and lets the replies arrive. */
    public static void pull(View layout, float dy) {
        View content = ((android.view.ViewGroup) layout).getChildAt(0);
        if (content instanceof android.widget.ListView) {
            ((android.widget.ListView) content).setSelection(dy < 0 ? ((android.widget.ListView) content).getCount() - 1 : 0);
        } else {
            content.scrollBy(0, dy < 0 ? 1000000 : -1000000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        float d = dy * layout.getResources().getDisplayMetrics().density, x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] moved = {0, d / 2, d, d};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, actions[i], x, y + moved[i], 0));
        }
        settle();
    }

    /** A form POST to the backend stand-in with the stored session (userId, verify, token) added. */
    public static JSONObject postSigned(String url, String... params) throws Exception {
        String[] all = new String[params.length + 6];
        all[0] = "userId";
        all[1] = (String) XPreferencesUtils.get("user_id", "");
        all[2] = "verify";
        all[3] = (String) XPreferencesUtils.get("verify", "");
        all[4] = "token";
        all[5] = (String) XPreferencesUtils.get("token", "");
        System.arraycopy(params, 0, all, 6, params.length);
        return post(url, all);
    }
}
