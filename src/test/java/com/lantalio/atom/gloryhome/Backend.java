/*
 * Runs the backend server in a child JVM and gives tests the means to drive the app as Android and
 * a user would. start reads the port from the server URL in assets/env.properties and launches
 * backend.BackendServer from target/classes. It blocks until the server reports it is listening,
 * then keeps draining its output. The static process and port are shared by every test in the JVM,
 * so start must run before statistics or any direct use of port. The remaining helpers reset the
 * location cache, look up the home fragment, read private fields by reflection, simulate GPS
 * locations and pump the main looper until a condition holds.
 */
package com.lantalio.atom.gloryhome;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qunar.sdk.location.LocationFacade;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in (stubs/backend) as its own process, on the port the app's settings
 * name; and the tests' ways to drive the app as Android and a user would.
 */
public final class Backend {
    private static Process process;
    /**
     * Set by start from the server URL: a URL with port 8080 gives "8080", and one with no
     * explicit port gives "-1". It stays null until start has run.
     */
    static String port;

    public static void start() throws Exception {
        start("stubs/backend");
    }

    static synchronized void start(String dataDir) throws Exception {
        // A live process is kept even if it was started with another data directory, so a caller
        // that needs different data must call stop first.
        if (process != null && process.isAlive()) return;
        Properties env = new Properties();
        try (InputStream in = new FileInputStream("assets/env.properties")) {
            env.load(in);
        }
        port = String.valueOf(new URL(env.getProperty("server")).getPort());
        // Uses the same Java installation as the tests, and merges stderr into stdout so one
        // reader sees both streams.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "backend.BackendServer", port, dataDir).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) System.out.println(line);
        if (line == null) throw new IllegalStateException("the backend did not start");
        // Keeps consuming the child's output so its pipe never fills and stalls the server; as a
        // daemon thread it does not keep the test JVM alive.
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        // Kills the server when the test JVM exits, even if stop is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    static synchronized void stop() throws Exception {
        if (process != null) process.destroy();
        // Waiting for exit frees the port for a following start; process stays non-null but not
        // alive, which start treats the same as no process.
        if (process != null) process.waitFor();
    }

    /** The statistics of this type that the backend has received. */
    static List<JSONObject> statistics(int type) {
        // Fetches the whole list from /statistics and keeps the entries whose integer type equals
        // the argument. I/O errors become AssertionError, so tests fail without declaring checked
        // exceptions.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/statistics").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("list")
                    .toJavaList(JSONObject.class).stream().filter(s -> s.getIntValue("type") == type)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts MainActivity as Android does, with a clean location cache. */
    static MainActivity start(Intent intent) throws Exception {
        // Clears LocationFacade's static newestCache so that a location left by an earlier test
        // cannot answer this activity; a static field needs a null target.
        Field cache = LocationFacade.class.getDeclaredField("newestCache");
        cache.setAccessible(true);
        cache.set(null, null);
        // setup drives create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static LocalifeMainFragment home(MainActivity activity) {
        // The home fragment is found by its tab title tag; a null result means no fragment carries
        // that tag.
        return (LocalifeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("首页");
    }

    /** A private field of the app's own, which no view shows as text. */
    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Unchecked cast: a mismatch with the caller's type only fails at the caller's
            // assignment. Pass a null target for static fields.
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One GPS fix from the device. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager records this as the last known location and hands it to
        // registered listeners.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Lets the main looper and the real clock run until cond holds (10 s at most). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls every 20 ms in real time because the backend answers on other threads, and fails
        // after 10 seconds measured with nanoTime.
        for (long end = System.nanoTime() + 10_000_000_000L; !cond.getAsBoolean(); Thread.sleep(20)) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Runs the tasks posted to the main looper, so callbacks that deliver answers to the
            // UI execute between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
