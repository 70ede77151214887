/*
 * Tests the launch path and the main screen's navigation under Robolectric, with the local
 * ApiServer prepared before each test by App.prepare. They cover the splash leading to the AO VIVO
 * screen, the drawer cycling through all five screens, leaving a screen before it has loaded, the
 * splash with no network and its retry, screens opening InternetNotFoundActivity when the API is
 * stopped or answers with an HTML page, and recovery once the API is back. Activities started by
 * others are reached through App.follow, and results are handed back by hand with receiveResult,
 * because Robolectric does not deliver them on its own.
 */
package bellavia.com.tvcancaonova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import bellavia.com.tvcancaonova.activities.InternetNotFoundActivity;
import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.activities.SplashActivity;
import bellavia.com.tvcancaonova.fragments.TvAoVivoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.ApiServer;

/**
 * Launch, the main screen's drawer and the no-connection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        App.prepare();
    }

    @Test
    public void theSplashOpensAoVivo() {
        MainActivity main = App.launch();
        assertEquals("AO VIVO", App.title(main));
        // Identity comparison: the container holds the same object that
        // TvAoVivoFragment.getInstance returns.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) == TvAoVivoFragment.getInstance());
    }

    @Test
    public void theDrawerSwitchesScreens() {
        MainActivity main = App.launch();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Indexed by drawer position, from 0 to 4.
        String[] titles = {"AO VIVO", "PROGRAMAÇÃO", "PROGRAMAS", "COLABORE", "SOBRE"};
        // Visits positions 1 to 4 and ends on 0, so the final check can see the live screen's
        // single instance reused.
        for (int position : new int[]{1, 2, 3, 4, 0}) {
            // No row view is needed; the position and id are passed as equal values.
            drawer.performItemClick(null, position, position);
            // As a user would, the next screen is chosen once this one has loaded.
            App.waitFor(titles[position], () -> titles[position].equals(App.title(main)) && !loading(main));
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) == TvAoVivoFragment.getInstance());
    }

    /**
     * True while the preloader or loadProgramsInside is visible; the null check covers screens
     * that lack either view.
     */
    private static boolean loading(MainActivity main) {
        for (int id : new int[]{R.id.preloader, R.id.loadProgramsInside}) {
            View progress = main.findViewById(id);
            if (progress != null && progress.getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    @Test
    public void leavingAScreenBeforeItHasLoadedIsHarmless() {
        MainActivity main = App.launch();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Opens PROGRAMAÇÃO, then PROGRAMAS, and at once switches to SOBRE;
        // executePendingTransactions commits each fragment swap immediately, so the loads are
        // still running when their screen is gone.
        for (int position : new int[]{1, 2}) {
            drawer.performItemClick(null, position, position);
            main.getSupportFragmentManager().executePendingTransactions();
            drawer.performItemClick(null, 4, 4);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Gives the abandoned loads 1.5 s to finish; the title still reading SOBRE shows that
        // their late results neither switched the screen nor crashed.
        App.idleFor(1500);
        assertEquals("SOBRE", App.title(main));
    }

    @Test
    public void withoutNetworkTheSplashWaitsForTheRetry() {
        // Keeps the current network info so it can be restored before the retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        InternetNotFoundActivity noConnection = App.follow(splash.get(), InternetNotFoundActivity.class);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        noConnection.findViewById(R.id.btnTentarNovamente).performClick();
        assertTrue(noConnection.isFinishing());
        // Hands the finished screen's result code back to the splash, using the intent that
        // started that screen as the request.
        shadowOf(splash.get()).receiveResult(noConnection.getIntent(), shadowOf(noConnection).getResultCode(), null);

        assertEquals("AO VIVO", App.title(App.follow(splash.get(), MainActivity.class)));
    }

    @Test
    public void withTheApiDownTheScreensOpenTheNoConnectionScreen() {
        MainActivity main = App.launch();
        // The API is stopped after launch, so each of the two data screens opened from the drawer
        // starts InternetNotFoundActivity.
        ApiServer.stop();
        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, 1, 1);
        App.follow(main, InternetNotFoundActivity.class);
        drawer.performItemClick(null, 2, 2);
        App.follow(main, InternetNotFoundActivity.class);
    }

    @Test
    public void aRetryOnceTheApiIsBackLoadsTheLiveStream() throws Exception {
        // With the API stopped before launch, the live screen fails on its first load.
        ApiServer.stop();
        MainActivity main = App.launch();
        InternetNotFoundActivity noConnection = App.follow(main, InternetNotFoundActivity.class);
        // The stream and the schedule under it each report the failure.
        App.idleFor(1000);
        // Drains every other activity started meanwhile; each one must also be the no-connection
        // screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertEquals(InternetNotFoundActivity.class.getName(), next.getComponent().getClassName());

        ApiServer.start();
        // A result arrives while the activity is paused, before onResume, so it is delivered
        // between pause and resume.
        App.controller(main).pause();
        shadowOf(main).receiveResult(noConnection.getIntent(), Activity.RESULT_FIRST_USER, new Intent());
        App.controller(main).resume();
        App.waitFor("the live stream", () -> main.findViewById(R.id.controlYoutube).isShown());
        App.idleFor(500);
        // After the stream is shown, no further no-connection screen has been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anErrorPageForTheStreamOpensTheNoConnectionScreen() throws Exception {
        // Every request gets status 200 with an HTML body, so the stream's failure comes from the
        // body alone.
        App.serveErrorPages();
        App.follow(App.launch(), InternetNotFoundActivity.class);
    }
}
