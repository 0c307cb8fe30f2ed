/*
 * Runs SearchResultActivity against a local SoundCloud-like API and Goear page, and checks the
 * list it fills, its load-more footer, the player it opens and the back key. The panel is stored
 * first, and its mode and second value decide the source: "Y" gives Goear, while "N", null or no
 * panel at all give three SoundCloud results. The last test calls Util's two parsers directly on
 * small inputs. Results arrive off the main thread, so each check waits with waitFor before
 * reading the list.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.activity.MainActivity;
import com.player.musicwithoutdown.activity.PlayCloudActivity;
import com.player.musicwithoutdown.activity.SearchResultActivity;
import com.player.musicwithoutdown.adapter.EndlessListView;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.Util;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen against the stand-in's SoundCloud API and Goear page, and the parsing
 * rules it rests on.
 */
public class SearchTest extends AppTest {

    /**
     * Starts the search screen the way the action bar does, with the query in PARAMETROS.
     */
    private static SearchResultActivity search(String query) {
        return start(SearchResultActivity.class, new Intent().putExtra(Constants.PARAMETROS, query));
    }

    private static String rowText(EndlessListView list, int position, int viewId) {
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible one: with row 1 at the top, position 2 is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void soundCloudResultsListLoadMoreAndOpenThePlayer() {
        storePanel(Constants.MODE_PLAYER, "N");
        SearchResultActivity activity = search("copper");
        EndlessListView list = activity.findViewById(R.id.el);
        waitFor("the results", () -> list.getCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Rain on Elm Street", rowText(list, 1, R.id.tvTituloFilaResultado));
        assertEquals("Uploaded by Copper Lane", rowText(list, 2, R.id.tvArtista));
        // The playback count is shown with a dot as the thousands separator.
        assertEquals("9.876", rowText(list, 2, R.id.tvPlaybacks));
        // A row built from a null convertView gets the first song; handing that row back as
        // convertView for position 1 must show the second title.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Summer Night Lights", ((TextView) first.findViewById(R.id.tvTituloFilaResultado)).getText().toString());
        View recycled = list.getAdapter().getView(1, first, list);
        assertEquals("Rain on Elm Street", ((TextView) recycled.findViewById(R.id.tvTituloFilaResultado)).getText().toString());

        // Selecting the last row and reporting an idle scroll asks for the next page, which shows
        // the footer while it loads.
        list.setSelection(2);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, list.getFooterViewsCount());
        // Once the footer is gone the count is still 3: the next page starts after the three rows
        // already shown and adds none.
        waitFor("the next page", () -> list.getFooterViewsCount() == 0);
        assertEquals("the next page starts after the rows shown", 3, list.getAdapter().getCount());

        // Clicking row 1 opens the player with the song list starting at that row, so songs[0] is
        // the second result.
        shadowOf(list).performItemClick(1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCloudActivity.class.getName(), player.getComponent().getClassName());
        SongEntity[] songs = new Gson().fromJson(player.getStringExtra(Constants.JSON_SONGS), SongEntity[].class);
        assertEquals("Rain on Elm Street", songs[0].getSongTitle());

        // The back key does not simply close the search screen; it starts MainActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goearResultsAndEmptySearches() {
        // With "Y" the search goes to Goear, and the result's URL is GOEAR_URL_LISTEN followed by
        // the song id.
        storePanel(Constants.MODE_PLAYER, "Y");
        EndlessListView goear = search("night owl").findViewById(R.id.el);
        waitFor("the Goear results", () -> goear.getCount() == 1);
        SongEntity song = (SongEntity) goear.getItemAtPosition(0);
        assertEquals("Night Owl Waltz", song.getSongTitle());
        assertEquals(Constants.GOEAR_URL_LISTEN + "1004", song.getSongUrl());

        // A query with no matches still hides the spinner and leaves the list empty.
        storePanel(Constants.MODE_PLAYER, "N");
        SearchResultActivity nothing = search("zzzz");
        waitFor("the spinner to go", () -> nothing.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(0, ((EndlessListView) nothing.findViewById(R.id.el)).getCount());
    }

    @Test
    public void searchesWithoutAPanelOrItsGoearKeyOrWithSymbols() {
        // Without a stored panel the errorRestart toast shows, yet the search still goes ahead and
        // lists the three SoundCloud results.
        SearchResultActivity noPanel = search("copper");
        assertEquals(noPanel.getString(R.string.errorRestart), ShadowToast.getTextOfLatestToast());
        waitFor("the results without a panel", () -> ((EndlessListView) noPanel.findViewById(R.id.el)).getCount() == 3);

        // A panel whose Goear value is null searches SoundCloud as "N" does.
        storePanel(Constants.MODE_PLAYER, null);
        EndlessListView noGoearKey = search("copper").findViewById(R.id.el);
        waitFor("the results without useGoear", () -> noGoearKey.getCount() == 3);

        // A query holding "$1" ends with the spinner hidden and no rows.
        SearchResultActivity symbols = search("copper $1");
        waitFor("the spinner to go", () -> symbols.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(0, ((EndlessListView) symbols.findViewById(R.id.el)).getCount());
    }

    @Test
    public void parsingKeepsWhatItCanRead() {
        // The title's &amp; is decoded, a user object without a name gives an empty artist, and
        // 185000 ms becomes 185 s, so 3 minutes and 5 seconds, shown as "3' 5''".
        List<SongEntity> songs = Util.getSongsSoundCloud("[{\"id\":7,\"title\":\"Rock &amp; Roll\",\"duration\":185000,"
                + "\"original_content_size\":5242880,\"user\":{},\"playback_count\":1234567}]");
        assertEquals("Rock & Roll", songs.get(0).getSongTitle());
        assertEquals("", songs.get(0).getSongArtist());
        assertEquals("3' 5''", songs.get(0).getSongLenth());

        // A row is built from the page's marker strings; the id is the text between
        // GOEAR_ID_SONG_START and the next "/", here 55.
        String row = Constants.GOEAR_ROW_RESULT_START + Constants.GOEAR_ID_SONG_START + "55/x\">"
                + Constants.GOEAR_TITLE_SONG + "<a href=\"t\">Song</a>" + Constants.GOEAR_ARTIST_SONG + "<a href=\"b\">Band</a>";
        // Three rows follow the opening marker: a good one, one holding only "broken", then
        // another good one. The parser stops at the broken row, so only the first is kept and the
        // third is lost.
        String html = Constants.GOEAR_ALL_RESULT_START + row + Constants.GOEAR_ROW_RESULT_START + "broken"
                + row + Constants.GOEAR_ALL_RESULT_END;
        List<SongEntity> goear = Util.getSongsGoear(html);
        assertEquals("a broken row cuts the list short", 1, goear.size());
        assertEquals("Band", goear.get(0).getSongArtist());
        assertEquals(Constants.GOEAR_URL_COVER + "55", goear.get(0).getSongCover());
    }
}
