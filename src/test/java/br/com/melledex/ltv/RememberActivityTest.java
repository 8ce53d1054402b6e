/*
 * Robolectric tests of the reminder list. open stores a user and waits for the loading view to be
 * GONE. One test lists, opens and deletes a reminder inserted straight into the backend. The other
 * goes from the empty state through the new-reminder dialog's checks to a saved reminder. Each
 * test uses its own user id, "20" or "21", so reminders inserted by one never show in the other.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RememberActivityTest {

    private RememberActivity open(String userId) throws Exception {
        Backend.storeUser(userId, "SP", "NET");
        final RememberActivity activity = Robolectric.buildActivity(RememberActivity.class).setup().get();
        Backend.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    private static ListView list(RememberActivity activity) {
        return (ListView) activity.findViewById(R.id.list_lembretes);
    }

    @Test
    public void listsFiltersOpensNextShowingsAndRemovesOnLongPress() throws Exception {
        // The reminder is inserted before the screen is built, so it is present in the first load.
        Backend.call("lembretes/id/20", "action", "insert", "filtro", "Futebol", "idUser", "20",
                "lembrar_30", "1", "lembrar_15", "0", "lembrar_inicio", "0");
        final RememberActivity activity = open("20");
        assertEquals("Futebol", list(activity).getAdapter().getItem(0));

        list(activity).performItemClick(null, 0, 0);
        assertEquals("Futebol", shadowOf(activity).getNextStartedActivity().getStringExtra("filter"));

        // A long press asks for confirmation. After the positive button, both the on-screen list
        // and the backend list for user 20 must become empty.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> list(activity).getAdapter().getCount() == 0
                && Backend.call("lembretes/id/20").getAsJsonArray().size() == 0);
    }

    @Test
    public void emptyStateOpensTheNewReminderDialogWhoseChecksGuardTheSave() throws Exception {
        RememberActivity activity = open("21");
        assertEquals(View.GONE, list(activity).getVisibility());
        // With no reminders, the list is hidden and the layout shows the nenhum_lembrete drawable.
        // Clicking the layout opens the new-reminder dialog.
        assertEquals(R.drawable.nenhum_lembrete, shadowOf(activity.findViewById(R.id.layout).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.layout).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText filtro = (EditText) dialog.findViewById(R.id.edt_filtro);
        // Each pair is an input and the toast expected on save: an empty filter, two letters, then
        // a valid filter with no checkbox ticked. The same dialog object is reused for all three.
        String[][] checks = {{"", "Digite um filtro!"}, {"Fi", "O filtro deve ter pelo menos 3 letras!"},
                {"Filme", "Escolha quando quer ser lembrado!"}};
        for (String[] check : checks) {
            filtro.setText(check[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }

        ((CheckBox) dialog.findViewById(R.id.check_faltam_15)).setChecked(true);
        // With the lembrar_15 checkbox ticked just above, this save passes. The backend row is
        // expected to carry lembrar_15 as "1".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> list(activity).getVisibility() == View.VISIBLE);
        assertEquals("Filme", list(activity).getAdapter().getItem(0));
        assertEquals("Lembrete adicionado!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Backend.call("lembretes/id/21").getAsJsonArray().get(0).getAsJsonObject().get("lembrar_15").getAsString());
    }
}
