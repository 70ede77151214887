/*
 * Robolectric tests of the donation campaign view in the drawer and how it depends on the donation
 * answer from the local ApiServer and on the config pull. Setup only prepares, so each test can
 * change the server before launch finds the view as the parent of its rootView. Helpers open the
 * drawer without animation, read the private puller by reflection to wait for a replication
 * status, and read the percent label.
 */
package com.bellavia.lib.campanha.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.activities.MainActivity;

import com.bellavia.lib.R;
import com.bellavia.lib.couch.DAO.ConfigDAO;
import com.couchbase.lite.replicator.Replication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import api.ApiServer;

/**
 * The donation campaign in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class CampanhaViewTest {

    private MainActivity main;
    private CampanhaView campanha;

    /**
     * Launch is left to each test, so serveErrorPages or ApiServer.stop can act before the
     * activity starts.
     */
    @Before
    public void setUp() throws Exception {
        App.prepare();
    }

    private void launch() {
        main = App.launch();
        // The campaign is found as the parent of its rootView layout.
        campanha = (CampanhaView) main.findViewById(R.id.rootView).getParent();
    }

    private void openDrawer() {
        ((DrawerLayout) main.findViewById(bellavia.com.tvcancaonova.R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /**
     * Waits until the private puller replication reaches outcome.
     */
    private void waitForPull(Replication.ReplicationStatus outcome) {
        App.waitFor("the config pull", () -> ((Replication) ReflectionHelpers.getField(campanha, "puller")).getStatus() == outcome);
    }

    private String percentText() {
        return ((TextView) campanha.findViewById(R.id.menu_donate_percent_text)).getText().toString();
    }

    @Test
    public void theDrawerShowsTheCampaignFlippingAndItsButtonOpensTheDonation() throws Exception {
        launch();
        // A non-null donate field marks the arrived answer. The label then flips between "42%" and
        // the month "DEZ".
        App.waitFor("the donation answer", () -> ReflectionHelpers.getField(campanha, "donate") != null);
        openDrawer();
        App.waitFor("the percentage", () -> percentText().equals("42%"));
        App.waitFor("the month", () -> percentText().equals("DEZ"));
        assertEquals(View.VISIBLE, campanha.findViewById(R.id.rootView).getVisibility());

        waitForPull(Replication.ReplicationStatus.REPLICATION_IDLE);
        // After the pull settles, the stored config yields the same donation through ConfigDAO.
        assertEquals("mount:  DEZ, percent:42", new ConfigDAO(main, null).getDonate().toString());
        // The button opens, in the browser, the donate URL held in the pulled config.
        campanha.findViewById(R.id.bt_donate).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8089/doe?campanha=natal", browser.getDataString());
    }

    @Test
    public void aCampaignOnScreenBeforeTheDonationIsAnsweredShowsItWhenItComes() {
        launch();
        // A second view added before the answer starts hidden and shows once the answer comes.
        CampanhaView shown = new CampanhaView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(shown);
        assertEquals(View.GONE, shown.findViewById(R.id.rootView).getVisibility());
        App.waitFor("the campaign shown", () -> shown.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anErrorPageForTheDonationHidesTheCampaign() throws Exception {
        // With error pages served, the campaign is still hidden after 1000 ms.
        App.serveErrorPages();
        launch();
        openDrawer();
        App.idleFor(1000);
        assertEquals(View.GONE, campanha.findViewById(R.id.rootView).getVisibility());
    }

    @Test
    public void withoutTheDonationAnswerTheCampaignHides() {
        // With the server down before launch, the campaign hides and the pull goes offline. The
        // button then falls back to the url_donate string.
        ApiServer.stop();
        launch();
        openDrawer();
        App.waitFor("the campaign hidden", () -> campanha.findViewById(R.id.rootView).getVisibility() == View.GONE);
        waitForPull(Replication.ReplicationStatus.REPLICATION_OFFLINE);
        campanha.findViewById(R.id.bt_donate).performClick();
        assertEquals(main.getString(R.string.url_donate), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
