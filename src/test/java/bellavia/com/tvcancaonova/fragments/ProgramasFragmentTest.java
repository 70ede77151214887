/*
 * Tests the PROGRAMAS catalogue, which each test opens through the drawer and waits on until its
 * table holds three category rows. The rows are checked for their category names, for a grid cut
 * to the num_itens_list resource, and for a "ver mais" link shown only when a category has more
 * programs. Navigation is then followed through CategoriaProgramasActivity, ProgramaActivity and
 * VideoActivity with App.follow, and text, images and video state are waited for because they
 * arrive after the screen opens. The names and counts asserted are those the local ApiServer
 * serves.
 */
package bellavia.com.tvcancaonova.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.CategoriaProgramasActivity;
import bellavia.com.tvcancaonova.activities.MainActivity;
import bellavia.com.tvcancaonova.activities.ProgramaActivity;
import bellavia.com.tvcancaonova.activities.VideoActivity;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalogue, a whole category, a program's page and its video.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramasFragmentTest {

    private MainActivity main;
    private TableLayout table;

    @Before
    public void openProgramas() throws Exception {
        App.prepare();
        main = App.launch();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        // The table is null until the fragment's view is inflated, and it fills later, so both are
        // checked on each poll.
        App.waitFor("the catalogue", () -> main.findViewById(R.id.programas_table_view) != null
                && ((TableLayout) main.findViewById(R.id.programas_table_view)).getChildCount() == 3);
        table = main.findViewById(R.id.programas_table_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the thumbnail of the grid's cell, as built by its adapter. */
    private static void tap(GridView grid, int position) {
        // The cell is built fresh from the adapter and never attached, so this exercises the click
        // listener the adapter puts on the thumbnail.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.thumb).performClick();
    }

    @Test
    public void eachCategoryShowsItsFirstProgramsAndVerMaisWhenItHasMore() {
        View first = table.getChildAt(0);
        assertEquals("Espiritualidade", text(first, R.id.txtCategoria));
        // The first category's grid holds exactly num_itens_list programs, although the category
        // has more, so "ver mais" is visible.
        assertEquals(main.getResources().getInteger(R.integer.num_itens_list), ((GridView) first.findViewById(R.id.gridProgramas)).getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtMais).getVisibility());
        View second = table.getChildAt(1);
        assertEquals("Jornalismo e variedades", text(second, R.id.txtCategoria));
        // The second category fits in its grid, so the link is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.txtMais).getVisibility());
    }

    @Test
    public void verMaisOpensTheCategoryAndAProgramItsPageAndItsVideo() {
        table.getChildAt(0).findViewById(R.id.txtMais).performClick();
        CategoriaProgramasActivity categoria = App.follow(main, CategoriaProgramasActivity.class);
        assertEquals("Espiritualidade", categoria.getTitle().toString());
        GridView grid = categoria.findViewById(R.id.gridCategoria);
        // The category screen lists all four programs of Espiritualidade.
        assertEquals(4, grid.getCount());

        tap(grid, 0);
        ProgramaActivity programa = App.follow(categoria, ProgramaActivity.class);
        // The page's text fills in after loading, so the test waits for a non-empty title before
        // comparing it.
        App.waitFor("the program's page", () -> text(programa.getWindow().getDecorView(), R.id.txtPrograma).length() > 0);
        assertEquals("Santa Missa", text(programa.getWindow().getDecorView(), R.id.txtPrograma));
        assertEquals("A celebração diária da Eucaristia, ao vivo da capela.", text(programa.getWindow().getDecorView(), R.id.txtDescricao));
        // The image counts as loaded once the ImageView holds a BitmapDrawable.
        App.waitFor("the program's image", () -> ((ImageView) programa.findViewById(R.id.imgPrograma)).getDrawable() instanceof BitmapDrawable);
        GridView videos = programa.findViewById(R.id.videosGrid);
        assertEquals(2, videos.getCount());
        assertEquals(View.GONE, programa.findViewById(R.id.txtSemVideos).getVisibility());

        // Taps the second video, whose id "missa-seg02" must reach VideoActivity in the "video_id"
        // extra.
        tap(videos, 1);
        VideoActivity video = App.follow(programa, VideoActivity.class);
        assertEquals("missa-seg02", video.getIntent().getStringExtra("video_id"));
        YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment) video.getSupportFragmentManager().findFragmentById(R.id.youtube_player);
        // Waits until the player fragment reports playing; its view is a TextView whose text names
        // the id followed by ▶.
        App.waitFor("the video playing", player::isPlaying);
        assertEquals("YouTube: missa-seg02 ▶", ((TextView) player.getView()).getText().toString());
    }

    @Test
    public void aProgramWithoutVideosSaysSo() {
        // The third program of the second category has no videos.
        tap((GridView) table.getChildAt(1).findViewById(R.id.gridProgramas), 2);
        ProgramaActivity programa = App.follow(main, ProgramaActivity.class);
        App.waitFor("the program's page", () -> text(programa.getWindow().getDecorView(), R.id.txtPrograma).length() > 0);
        assertEquals("Diálogo com a Família", text(programa.getWindow().getDecorView(), R.id.txtPrograma));
        assertEquals(View.VISIBLE, programa.findViewById(R.id.txtSemVideos).getVisibility());
        // With no videos the grid is hidden while txtSemVideos is shown.
        assertTrue(programa.findViewById(R.id.videosGrid).getVisibility() == View.GONE);
    }
}
