/*
 * Robolectric tests of ConfigDAO reading and writing documents in its Couchbase Lite database, and
 * of rules in the library's models. put writes documents straight into the DAO's database, and ids
 * drains a query result into its id values as strings. The tests cover paging by source slug, the
 * donate URL fallback, the insert-or-delete toggle, choosing the campaign to donate to, share
 * texts, likes, month names and the login check.
 */
package com.bellavia.lib.couch.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellavia.lib.R;
import com.bellavia.lib.campanha.model.Donate;
import com.bellavia.lib.couch.model.AdditionalData;
import com.bellavia.lib.couch.model.Post;
import com.bellavia.lib.loginunico.Actions;
import com.couchbase.lite.QueryEnumerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config store on the Couchbase Lite replacement, and the library's models.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDAOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a document under docId with the given fields, the title equal to the content. date
     * may be null.
     */
    private static void put(BaseDAO dao, String docId, String slug, Object id, String content, Object date) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("source_slug", slug);
        properties.put("id", id);
        properties.put("content", content);
        properties.put("title", content);
        properties.put("date", date);
        dao.database.getDocument(docId).putProperties(properties);
    }

    /**
     * Drains the enumerator and turns each id property into a string, so 5 becomes "5".
     */
    private static List<String> ids(QueryEnumerator rows) {
        List<String> ids = new ArrayList<>();
        while (rows.hasNext())
            ids.add(String.valueOf(rows.next().getDocument().getProperty("id")));
        return ids;
    }

    @Test
    public void resultsPageDownwardAfterTheStartKeyAndEachViewKeepsItsOwnDocuments() throws Exception {
        ConfigDAO dao = new ConfigDAO(context, null);
        for (int id = 1; id <= 5; id++)
            put(dao, "missao-" + id, "frentes-de-missao", id, "frente " + id, null);
        put(dao, "mail", "url_send_mail", 9, "http://localhost:8089/mail", null);

        // Pages go downward by id: no start key gives 5 and 4, and start key 4 gives 3 and 2.
        // Documents of another slug stay out.
        assertEquals(List.of("5", "4"), ids(dao.getResults("frentes-de-missao", null, 2)));
        assertEquals(List.of("3", "2"), ids(dao.getResults("frentes-de-missao", 4, 2)));
        assertEquals(List.of("9"), ids(dao.getResults("url_send_mail")));
        // With no url_donate document, the URL falls back to the string resource. Once one is
        // stored, its content is used.
        assertEquals(context.getString(R.string.url_donate), dao.getUrlDonate());

        put(dao, "donate", "url_donate", 1, "http://localhost:8089/doe?campanha=natal", null);
        assertEquals("http://localhost:8089/doe?campanha=natal", dao.getUrlDonate());
        assertEquals(List.of("1"), ids(dao.getResults("url_donate")));
        dao.closeConnection();
        assertFalse(dao.isConnected());
    }

    @Test
    public void insertOrDeleteTogglesADocumentAndExistFollows() {
        ConfigDAO dao = new ConfigDAO(context, null);
        // insertOrDelete returns true both times: the first call inserts and the second deletes. A
        // second DAO sees the insert, so it reaches the shared store.
        assertFalse(dao.exist("post-1"));
        assertTrue(dao.insertOrDelete("post-1"));
        assertTrue(dao.exist("post-1"));
        assertTrue(new ConfigDAO(context, null).exist("post-1"));
        assertTrue(dao.insertOrDelete("post-1"));
        assertFalse(dao.exist("post-1"));
    }

    @Test
    public void theNewestCampaignIsTheDonation() throws Exception {
        ConfigDAO dao = new ConfigDAO(context, null);
        // Null with no campaign. c3, written in the middle, has the latest date and the highest
        // id, and its content 42 becomes the percent.
        assertNull(dao.getDonate());
        put(dao, "c1", "campanha", 1, "30", "20261101");
        put(dao, "c3", "campanha", 3, "42", "20261201");
        put(dao, "c2", "campanha", 2, "35", "20261115");
        Donate donate = dao.getDonate();
        assertEquals(Integer.valueOf(42), donate.getPercent());
    }

    @Test
    public void theModelsRules() {
        Post post = new Post();
        // A doacao post shares the percent wording with the link. Any other widget shares its
        // title and the link.
        post.setWidget("doacao");
        post.setContent("42");
        post.setTitle("Campanha");
        post.setLink("http://localhost:8089/doe");
        assertEquals("Estamos em 42%, com sua ajuda a Canção Nova conseguirá alcançar os 100%.\n\nhttp://localhost:8089/doe", post.getShareText());
        post.setWidget("noticia");
        assertEquals("Campanha\n\nhttp://localhost:8089/doe", post.getShareText());

        // Additional data exists by default with "0" likes, and a negative count such as "-3"
        // reads as 0.
        AdditionalData data = post.getAdditional_data();
        assertEquals("0", data.getTotal_likes());
        data.setTotal_likes("-3");
        assertEquals(0, data.getTotal_likes_int());

        Donate donate = new Donate();
        // The title "dezembro" gives the month "DEZ".
        donate.setTitle("dezembro");
        assertEquals("DEZ", donate.getMonth());

        assertFalse(Actions.isLogged(RuntimeEnvironment.getApplication()));
    }
}
