/*
 * Robolectric tests for the list of next showings of a title filter and for a channel's schedule.
 * Each screen is built from an Intent carrying one extra. The helpers wait for the list adapter to
 * fill, then click its first row and check where that leads. Backend.start is called before each
 * test.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NextExibitionsActivityTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Returns the list only after its adapter is set and holds at least one row, because the test
     * cannot assume rows are there right after setup. An empty answer would leave this condition
     * false.
     */
    private static ListView loaded(final Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.list_exibicoes);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Clicks row 0 and checks that ProgramActivity was started, then returns that Intent so
     * callers can read its extras. getNextStartedActivity takes the recorded start off the queue,
     * so a later call sees the next start.
     */
    private static Intent tapFirst(Activity activity, ListView list) {
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void listsShowingsOfTheFilterAndOpensOne() throws Exception {
        Intent intent = new Intent().putExtra("filter", "jornal");
        NextExibitionsActivity activity = Robolectric.buildActivity(NextExibitionsActivity.class, intent).setup().get();
        ListView list = loaded(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("100", tapFirst(activity, list).getStringExtra("id_evento"));
    }

    @Test
    public void noShowingsToastsAndCloses() throws Exception {
        Intent intent = new Intent().putExtra("filter", "nada disso");
        final NextExibitionsActivity activity = Robolectric.buildActivity(NextExibitionsActivity.class, intent).setup().get();
        // A filter that matches no title is expected to show the toast and finish the activity on
        // its own, so the test waits on isFinishing rather than on the list.
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals("Não há informações de próximas exibições para este programa.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelScheduleListsByStartAndOpensAnEvent() throws Exception {
        Intent intent = new Intent().putExtra("id_canal", "1");
        ChannelProgramationActivity activity = Robolectric.buildActivity(ChannelProgramationActivity.class, intent).setup().get();
        ListView list = loaded(activity);
        // Channel "1" is expected to have four events in start order, with row 1 ending in " -
        // Boletim". Tapping row 0 passes both the event id and the title.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().endsWith(" - Boletim"));
        Intent next = tapFirst(activity, list);
        assertEquals("100", next.getStringExtra("id_evento"));
        assertEquals("Jornal da Noite", next.getStringExtra("titulo"));
    }
}
