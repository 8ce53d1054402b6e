/*
 * Drives the login screen against the test backend. Empty fields and a wrong password are refused
 * with alerts. A seeded user's login is stored on the device and replaces the task with the grid.
 * The password recovery dialog tells a known e-mail from an unknown one and reports an unreachable
 * backend.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Builds a fresh activity, fills both fields and taps login; it returns before the backend
     * answers.
     */
    private LoginActivity login(String email, String senha) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_senha)).setText(senha);
        activity.findViewById(R.id.logar).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // Each case leaves exactly one field wrong, so each expected alert pins down which check
        // fired.
        login("", "1234");
        Backend.waitForMessage("Digite o seu e-mail!");
        login("ana@ltv.example", "");
        Backend.waitForMessage("Digite sua senha!");
        login("ana@ltv.example", "errada");
        Backend.waitForMessage("E-mail e/ou senha incorretos!");
    }

    @Test
    public void seededUserIsStoredAndReplacesTheTaskWithTheGrid() throws Exception {
        final LoginActivity activity = login("ana@ltv.example", "1234");
        Backend.waitFor(() -> activity.isFinishing());

        User user = new User(RuntimeEnvironment.getApplication());
        // These values belong to the user seeded in the test backend for this e-mail and password.
        assertEquals("1", user.getId());
        assertEquals("Ana Souza", user.getNome());
        assertEquals("NET", user.getOperadora());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramationActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only the CLEAR_TASK bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static AlertDialog recoverDialog(LoginActivity activity) throws Exception {
        activity.findViewById(R.id.esqueci_senha).performClick();
        // Waits for the title rather than any dialog, because the latest dialog may still be the
        // previous message alert.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Recuperar Senha".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText email(AlertDialog dialog) {
        // The e-mail field is taken as the first child of the dialog's LinearLayout view.
        return (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void recoverPasswordTellsKnownFromUnknownEmail() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case pairs an e-mail with the message expected after submitting it.
        for (String[] c : new String[][]{{"ana@ltv.example", "Você receberá um e-mail com instruções para recuperar sua senha."},
                {"ninguem@ltv.example", "Este e-mail não está cadastrado!"}}) {
            AlertDialog dialog = recoverDialog(activity);
            // Submitting with the field empty must give the prompt; the same dialog object is then
            // filled and submitted again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Backend.waitForMessage("Digite seu e-mail!");
            email(dialog).setText(c[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Backend.waitForMessage(c[1]);
        }

        final AlertDialog dialog = recoverDialog(activity);
        email(dialog).setText("ana@ltv.example");
        // Only the request started inside unreachable goes to port 1; the URL is put back as soon
        // as the click returns.
        Backend.unreachable(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        Backend.waitForMessage("Erro ao conectar ao servidor. Tente mais tarde.");
    }
}
