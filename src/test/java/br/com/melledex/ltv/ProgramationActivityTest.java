/*
 * Robolectric tests of the channel grid. grid stores a user, builds the activity and waits for the
 * grid's adapter. The tests then check the row layout, the category filter round trip through
 * CategoriesActivity, the state and operator dialogs for a user who has neither, and the search
 * box. Filter results are fed back with receiveResult, using the Intent recorded by
 * startActivityForResult, so the grid reloads through the same path a closing category screen
 * would use.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramationActivityTest {

    private ProgramationActivity grid(String id, String estado, String operadora) throws Exception {
        Backend.storeUser(id, estado, operadora);
        final ProgramationActivity activity = Robolectric.buildActivity(ProgramationActivity.class).setup().get();
        // A set adapter marks the first load as done. It does not mean rows are present, and each
        // test checks the count itself.
        Backend.waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(ProgramationActivity activity) {
        return (ListView) activity.findViewById(R.id.gridprogramacao);
    }

    private static String started(ProgramationActivity activity, String extra) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Joins the short class name and one extra with a space, for example ".ProgramActivity
        // 101", so a single assertion checks both the target screen and the id passed.
        return next.getComponent().getShortClassName() + " " + next.getStringExtra(extra);
    }

    @Test
    public void loadsChannelsWithBlocksSizedByDuration() throws Exception {
        ProgramationActivity activity = grid("1", "SP", "NET");
        // Building the grid is expected to start RememberService as well.
        assertEquals(RememberService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(3, list(activity).getAdapter().getCount());

        View row = list(activity).getAdapter().getView(0, null, list(activity));
        ViewGroup blocks = (ViewGroup) row.findViewById(R.id.scroll_programas);
        // Channel row 0 is expected to hold four blocks sized by duration: 300 dp for the first
        // and 200 dp for the second. The widths are converted with LtvSettings.DpToPx, so the
        // check holds at any screen density.
        assertEquals(4, blocks.getChildCount());
        assertEquals(LtvSettings.DpToPx(activity, 300), blocks.getChildAt(0).getLayoutParams().width);
        assertEquals(LtvSettings.DpToPx(activity, 200), blocks.getChildAt(1).getLayoutParams().width);
        // The horizontal divider of the first block is expected to be hidden.
        assertEquals(View.GONE, blocks.getChildAt(0).findViewById(R.id.horizontal_divider).getVisibility());

        blocks.getChildAt(1).performClick();
        assertEquals(".ProgramActivity 101", started(activity, "id_evento"));
    }

    @Test
    public void categoryFilterReloadsTheGridAndShowsEmptyAndFailedAnswers() throws Exception {
        final ProgramationActivity activity = grid("1", "SP", "NET");
        shadowOf(activity).clickMenuItem(R.id.action_filtrar);
        Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;

        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, forResult).setup().get();
        ListView names = (ListView) categories.findViewById(R.id.list_categorias);
        // Rows 0 and 2 are picked. Confirming gives result code 1 and joins their names with a
        // comma in row order, giving "Filmes,Esportes".
        names.performItemClick(null, 0, 0);
        names.performItemClick(null, 2, 0);
        categories.findViewById(R.id.confirmar).performClick();
        assertEquals(1, shadowOf(categories).getResultCode());
        Intent result = shadowOf(categories).getResultIntent();
        assertEquals("Filmes,Esportes", result.getStringExtra("selecionados"));

        // A direct onActivityResult with "Noticias" comes first, then receiveResult delivers the
        // picked categories. The count of two is checked after the second delivery, so the test
        // expects the rows from the later result.
        activity.onActivityResult(1, 1, new Intent().putExtra("selecionados", "Noticias"));
        shadowOf(activity).receiveResult(forResult, 1, result);
        // Without this pause, the adapter left from the earlier load could satisfy the wait below
        // before the reload ends.
        Thread.sleep(500);
        Backend.waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(2, list(activity).getAdapter().getCount());

        shadowOf(activity).receiveResult(forResult, 1, new Intent().putExtra("selecionados", "Documentarios"));
        // A category with no programs is expected to end in this toast rather than an empty grid.
        Backend.waitFor(() -> "Nenhum programa encontrado.".equals(ShadowToast.getTextOfLatestToast()));

        // When the backend cannot be reached, the list is hidden and the layout background comes
        // from R.drawable.internet_error. The next successful reload must make the list visible
        // again and put back a ColorDrawable.
        Backend.unreachable(() -> shadowOf(activity).receiveResult(forResult, 1, new Intent().putExtra("selecionados", "Filmes")));
        Backend.waitFor(() -> list(activity).getVisibility() == View.GONE);
        assertEquals(R.drawable.internet_error, shadowOf(activity.findViewById(R.id.layout).getBackground()).getCreatedFromResId());

        shadowOf(activity).receiveResult(forResult, 1, new Intent().putExtra("selecionados", "Filmes"));
        Backend.waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertTrue(activity.findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void asksForStateThenOperatorAndPostsThem() throws Exception {
        grid("2", "", "");
        AlertDialog state = ShadowAlertDialog.getLatestAlertDialog();
        // Item 24 of the first dialog gives the state checked below, and item 1 of the second
        // dialog gives the operator. The second dialog is waited on by identity, because it only
        // appears after the first choice.
        shadowOf(state).clickOnItem(24);
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != state);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // A new User built on the application context reads what the dialogs saved locally. The
        // backend user record is polled until both fields have been posted.
        User user = new User(RuntimeEnvironment.getApplication());
        assertEquals("SP", user.getEstado());
        assertEquals("SKY", user.getOperadora());
        Backend.waitFor(() -> Backend.user("bruno@ltv.example", "abcd").get("operadora").getAsString().equals("SKY")
                && Backend.user("bruno@ltv.example", "abcd").get("estado").getAsString().equals("SP"));
    }

    @Test
    public void searchSuggestsProgramsAndSubmitOpensNextShowings() throws Exception {
        final ProgramationActivity activity = grid("1", "SP", "NET");
        // Building the menu by hand with MenuBuilder lets onCreateOptionsMenu fill it, so the test
        // can take the SearchView from the action_search item.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        final SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Typing "jor" without submitting is expected to fill the suggestions. Clicking suggestion
        // 0 opens program "10" through "id_programa".
        search.setQuery("jor", false);
        Backend.waitFor(() -> search.getSuggestionsAdapter() != null);
        ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, null, 0, 0);
        assertEquals(".ProgramActivity 10", started(activity, "id_programa"));

        // A submitted one-letter query starts nothing, while a two-letter query opens next
        // showings with the query as "filter".
        search.setQuery("J", true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        search.setQuery("Jo", true);
        assertEquals(".NextExibitionsActivity Jo", started(activity, "filter"));
    }
}
