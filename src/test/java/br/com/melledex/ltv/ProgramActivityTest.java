/*
 * Robolectric tests of the program screen, which loads either an event given by "id_evento" or a
 * program given by "id_programa" and fills its views. open stores a user and builds the activity.
 * load reuses a running activity through onNewIntent. Both wait for the loading view to become
 * GONE before the checks read the text views. The last test makes one load fail and checks that
 * the next successful one brings back the content and a plain background.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    private ProgramActivity open(String extra, String id) throws Exception {
        Backend.storeUser("1", "SP", "NET");
        Intent intent = new Intent().putExtra(extra, id).putExtra("titulo", "titulo");
        final ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        Backend.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Reusing the same activity means any view state left by the previous load is still present,
     * which is what the later tests check gets reset.
     */
    private static void load(final ProgramActivity activity, String extra, String id) throws Exception {
        activity.onNewIntent(new Intent().putExtra(extra, id).putExtra("titulo", "titulo"));
        Backend.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private static String text(ProgramActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eventShowsTitleChannelAndElapsedTimeAndItsButtonsWork() throws Exception {
        ProgramActivity activity = open("id_evento", "200");
        assertEquals("Futebol ao Vivo: Final", text(activity, R.id.txt_title));
        assertEquals("NET 39", text(activity, R.id.txt_num_canal));
        ProgressBar elapsed = (ProgressBar) activity.findViewById(R.id.tempo_passado);
        // Event "200" is expected to last 120 minutes and to have started between 60 and 120
        // minutes ago. The bar's max is therefore the duration, and its progress is the minutes
        // passed.
        assertEquals(120, elapsed.getMax());
        assertTrue(elapsed.getProgress() >= 60 && elapsed.getProgress() < 120);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prog_progress).getVisibility());

        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
        // The action buttons are taken as the last four children of the content layout, counted
        // from the end. Share is the first, next showings the second, the channel the fourth, and
        // the third is not clicked.
        int share = content.getChildCount() - 4;
        content.getChildAt(share).performClick();
        // Sharing goes through a chooser, so the shared text is read from the Intent wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Assista Futebol ao Vivo: Final no canal Esporte Mais! http://www.programguide.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        content.getChildAt(share + 1).performClick();
        // The next-showings button is expected to pass "Futebol ao Vivo" as the filter, without
        // the ": Final" part that the title view shows.
        assertEquals("Futebol ao Vivo", shadowOf(activity).getNextStartedActivity().getStringExtra("filter"));
        content.getChildAt(share + 3).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelProgramationActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("2", channel.getStringExtra("id_canal"));
    }

    @Test
    public void programWithoutEventHidesTheElapsedBar() throws Exception {
        ProgramActivity activity = open("id_evento", "200");
        load(activity, "id_programa", "30");
        // After an event load had shown the elapsed bar, a program load must hide it again and
        // clear the rating. The expected title keeps a trailing space, and the synopsis keeps its
        // quotes and line break as given.
        assertEquals("O Grande Filme ", text(activity, R.id.txt_title));
        assertEquals("Uma \"aventura\"\npelo sertão.", text(activity, R.id.txt_sinopse));
        assertEquals("", text(activity, R.id.txt_classificacao));
        assertEquals(View.GONE, activity.findViewById(R.id.prog_progress).getVisibility());
    }

    @Test
    public void aLoadAfterAFailedOrPlainOneShowsTheContentAgain() throws Exception {
        final ProgramActivity activity = open("id_programa", "30");
        // The reload of event "200" runs inside Backend.unreachable, and the content layout going
        // GONE is taken as the shown failure. The next load must bring back the content, the bar
        // and a ColorDrawable background.
        Backend.unreachable(() -> activity.onNewIntent(new Intent().putExtra("id_evento", "200")));
        Backend.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.GONE);
        load(activity, "id_evento", "200");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prog_progress).getVisibility());
        assertTrue(activity.findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
    }
}
