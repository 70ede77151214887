/*
 * Robolectric tests that launch the main activity, open the Sobre screen from the drawer and check
 * where each of its rows leads. The helpers build on one another: drawer clicks a drawer row and
 * waits for the screen title, sobre uses it to reach the Sobre list, and toggle takes a switch out
 * of a row of that list. Store links are checked through the activities the clicks start, the two
 * switches through the stored preferences and the log, and dialogs through the latest alert shown.
 * Sugestões is checked against the local ApiServer, and Termos de uso and Colabore through what
 * their web views load.
 */
package bellavia.com.tvcancaonova.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.BuildConfig;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.util.WebServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import api.ApiServer;

/**
 * Sobre and what it opens: store intents, the two switches, Sugestões, Termos de uso; and Colabore.
 */
@RunWith(RobolectricTestRunner.class)
public class SobreFragmentTest {

    /**
     * Activity launched anew before each test; every helper reads its views from here.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test starts on a freshly prepared and launched activity.
     */
    @Before
    public void start() throws Exception {
        App.prepare();
        main = App.launch();
    }

    /**
     * Clicks drawer row position with no row view, passing position as the id too. It then waits
     * until the activity title equals title, which also labels the wait.
     */
    private void drawer(int position, String title) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        App.waitFor(title, () -> title.equals(App.title(main)));
    }

    /**
     * Sobre is drawer row 4. The list is looked up only after the title reads SOBRE, so the
     * fragment holding it is on screen.
     */
    private ListView sobre() {
        drawer(4, "SOBRE");
        return main.findViewById(R.id.list_itens_sobre);
    }

    /**
     * Builds a new row view from the adapter (no view to reuse) instead of reading a child already
     * laid out, then takes its toogleNotification switch. Row 0 hides it, while rows 4 and 5 use
     * it.
     */
    private static Switch toggle(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.toogleNotification);
    }

    /**
     * Text of the most recent alert dialog, so each call reads the dialog opened by the click just
     * before it.
     */
    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sobreListsItsRowsWithTheStoredSwitchesAndOpensTheStore() {
        // The audio flag is stored as on before the screen opens, so row 5 must come up checked
        // from the preferences. Row 4 is checked with nothing stored, so the notification flag
        // reads as on by default.
        main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(main.getString(R.string.audio_status), true).commit();
        ListView list = sobre();
        // The version line is built from BuildConfig.VERSION_NAME, so it holds for any build.
        assertEquals("Aplicativo TV Canção Nova - Versão " + BuildConfig.VERSION_NAME,
                ((TextView) main.findViewById(R.id.app_version)).getText().toString());
        // Six rows: 0 rates the app, 1 Sugestões, 2 Termos de uso, 3 the publisher's other apps, 4
        // notifications and 5 audio.
        assertEquals(6, list.getCount());
        assertTrue(toggle(list, 4).isChecked());
        assertTrue(toggle(list, 5).isChecked());
        assertEquals(View.GONE, toggle(list, 0).getVisibility());

        // Row 0 opens the store page of the app's own package.
        list.performItemClick(null, 0, 0);
        assertEquals("market://details?id=bellavia.com.tvcancaonova", shadowOf(main).getNextStartedActivity().getDataString());
        list.performItemClick(null, 3, 3);
        // Each getNextStartedActivity call takes the next queued intent, so this one is the intent
        // from the row 3 click.
        Intent others = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, others.getAction());
        assertEquals("market://search?q=pub:Canção+Nova", others.getDataString());
    }

    @Test
    public void theSwitchesStoreTheirFlagsAndTheNotificationOneTheSubscription() {
        ListView list = sobre();
        Switch notifications = toggle(list, 4);
        // The first click turns the default-on flag off, storing false and logging "subscription
        // false" first. The second click restores true and logs at index 1.
        notifications.performClick();
        // The default passed is true, so a flag that was never written would fail the check.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.notificacao_status), true));
        assertEquals("subscription false", ShadowLog.getLogsForTag("OneSignal").get(0).msg);
        notifications.performClick();
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.notificacao_status), false));
        assertEquals("subscription true", ShadowLog.getLogsForTag("OneSignal").get(1).msg);

        // Nothing stored the audio flag in this test, so one click from off stores true.
        toggle(list, 5).performClick();
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean(main.getString(R.string.audio_status), false));
    }

    @Test
    public void aSuggestionIsCheckedSentThankedAndItsEmailRemembered() {
        // Row 1 opens Sugestões.
        sobre().performItemClick(null, 1, 1);
        App.waitFor("Sugestões", () -> "SUGESTÕES".equals(App.title(main)));
        EditText email = main.findViewById(R.id.emailEditText);
        EditText text = main.findViewById(R.id.sugestaoEditText);
        View send = main.findViewById(R.id.btnEnviarSugestao);
        // No view holds the focus yet.
        email.setText("ouvinte@exemplo");
        // "ouvinte@exemplo" has no dotted domain, so it is turned down with the invalid-email
        // message before the text is even checked.
        send.performClick();
        assertEquals(main.getString(R.string.sugestao_email_invalido), message());
        // The user types in the field: it has the focus (Robolectric keeps the activity's focus itself).
        shadowOf(main).setCurrentFocus(email);
        email.setText("ouvinte@exemplo.com");
        // Three spaces count as an empty suggestion and bring the empty-field message.
        text.setText("   ");
        send.performClick();
        assertEquals(main.getString(R.string.sugestao_campo_vazio), message());

        text.setText("Mais missas aos sábados");
        send.performClick();
        // The send is awaited through the thanks dialog. Then the first suggestion the server
        // received must carry the email, the text and the subject string under those keys.
        App.waitFor("the thanks", () -> message().startsWith("Obrigado pela sugestão"));
        Map<String, String> received = ApiServer.suggestions.get(0);
        assertEquals("ouvinte@exemplo.com", received.get("email"));
        assertEquals("Mais missas aos sábados", received.get("suggestion"));
        assertEquals(main.getString(R.string.sugestao_a_partir_do_app), received.get("subject"));
        // After the thanks the container goes back to SobreFragment.
        App.waitFor("back to Sobre", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SobreFragment);

        ((ListView) main.findViewById(R.id.list_itens_sobre)).performItemClick(null, 1, 1);
        // Reopening Sugestões finds the email field already filled with the address just sent.
        App.waitFor("Sugestões again", () -> main.findViewById(R.id.emailEditText) != null);
        assertEquals("ouvinte@exemplo.com", ((EditText) main.findViewById(R.id.emailEditText)).getText().toString());
    }

    @Test
    public void aSuggestionTheServerDoesNotTakeIsReported() {
        sobre().performItemClick(null, 1, 1);
        App.waitFor("Sugestões", () -> main.findViewById(R.id.emailEditText) != null);
        // The server stops only after the screen is open, so the post itself fails and the apology
        // dialog appears.
        ApiServer.stop();
        EditText email = main.findViewById(R.id.emailEditText);
        shadowOf(main).setCurrentFocus(email);
        email.setText("ouvinte@exemplo.com");
        ((EditText) main.findViewById(R.id.sugestaoEditText)).setText("Olá");
        main.findViewById(R.id.btnEnviarSugestao).performClick();
        App.waitFor("the failure", () -> message().startsWith("Desculpe, tivemos problema"));
    }

    @Test
    public void onlyACompleteSuggestionIsAnsweredWithSuccess() throws Exception {
        // prepareToSendSuggestionPost returns true only here for the complete set: an empty email
        // or an empty suggestion gives false.
        String url = main.getString(R.string.app_redirect);
        WebServiceManager manager = new WebServiceManager();
        assertTrue(manager.prepareToSendSuggestionPost(url, "a@b.com", "texto", "app"));
        assertFalse(manager.prepareToSendSuggestionPost(url, "", "texto", "app"));
        assertFalse(manager.prepareToSendSuggestionPost(url, "a@b.com", "", "app"));
    }

    @Test
    public void theEmailPatternTakesOnlyWholeAddresses() {
        // Dots and plus in the name and a two-level domain pass, as does a long ending such as
        // online. No dot after the at sign, a space or an empty name fail.
        assertTrue(SugestaoFragment.isValidEmailAddress("maria.silva+tv@canal.com.br"));
        assertFalse(SugestaoFragment.isValidEmailAddress("maria@canal"));
        assertFalse(SugestaoFragment.isValidEmailAddress("maria silva@canal.com"));
        assertFalse(SugestaoFragment.isValidEmailAddress("@canal.com"));
        assertTrue(SugestaoFragment.isValidEmailAddress("maria@canal.online"));
    }

    @Test
    public void termosDeUsoShowsTheApisText() {
        // Row 2 opens Termos de uso. The wait needs both a recorded loadDataWithBaseURL call and
        // its data, as the text comes from the API.
        sobre().performItemClick(null, 2, 2);
        App.waitFor("Termos de uso", () -> main.findViewById(R.id.webViewTermosDeUso) != null);
        WebView content = main.findViewById(R.id.webViewTermosDeUso);
        App.waitFor("the terms", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                && shadowOf(content).getLastLoadDataWithBaseURL().data != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<h2>Termos de uso</h2>"));
        assertEquals("TERMOS DE USO", App.title(main));
    }

    @Test
    public void colaboreLoadsItsPageAndClosesTheWaitWhenItEnds() {
        // Colabore is drawer row 3. The URL loaded is the colabore string followed by "&u=" with
        // nothing after it.
        drawer(3, "COLABORE");
        WebView page = main.findViewById(R.id.webView);
        assertEquals(main.getString(R.string.colabore) + "&u=", shadowOf(page).getLastLoadedUrl());
        // The latest dialog is the wait shown while the page loads. Running onPageFinished on the
        // view's client by hand must close it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(wait.isShowing());
    }
}
