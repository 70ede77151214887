package bellavia.com.tvcancaonova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.activities.SplashActivity;
import bellavia.com.tvcancaonova.fragments.TvAoVivoFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * Test helper: brings up the API stand-in, gives the phone's media decoder (the host's part) to
 * Robolectric, and starts the app the way a phone does.
 */
public final class App {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private static HttpServer errorPages;

    /** Each test is a fresh start of the app's process: its one live TV screen is new. */
    public static void prepare() throws Exception {
        controllers.clear();
        if (errorPages != null)
            errorPages.stop(0);
        errorPages = null;
        ApiServer.start();
        ApiServer.suggestions.clear();
        ReflectionHelpers.setStaticField(TvAoVivoFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(TvAoVivoFragment.class, "audioSelection", true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main loop, its clock going on, until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the given one started next, waited for and then run. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The lifecycle of an activity that follow() started, to pause and resume it as the phone does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /** In place of the API stand-in, a server on its port that answers every request with an error page. */
    public static void serveErrorPages() throws IOException {
        ApiServer.stop();
        errorPages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApiServer.PORT), 0);
        errorPages.createContext("/", exchange -> {
            byte[] page = "<html><body>Erro interno</body></html>\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPages.start();
    }

    /** Runs the main loop for the given time, e.g. until background work started before has ended. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("the time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** From SplashActivity, its timer run out, to MainActivity on its first screen. */
    public static MainActivity launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(splash.get(), MainActivity.class);
    }

    public static String title(AppCompatActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }
}
