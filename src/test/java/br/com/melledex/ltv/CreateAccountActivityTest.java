/*
 * Drives the account screen against the test backend. An empty name is refused before any request.
 * A new account is stored on the device, opens the grid and can then log in, and a second sign-up
 * with the same e-mail gets the backend's duplicate message.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Builds a fresh activity, fills the three fields and taps create; it returns before the
     * backend answers.
     */
    private CreateAccountActivity create(String nome, String email, String senha) {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_nome)).setText(nome);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_senha)).setText(senha);
        activity.findViewById(R.id.criar).performClick();
        return activity;
    }

    @Test
    public void createsTheAccountOnceAndGoesToTheGrid() throws Exception {
        create("", "carla@ltv.example", "x1");
        Backend.waitForMessage("Digite o seu nome!");

        final CreateAccountActivity activity = create("Carla", "carla@ltv.example", "x1");
        // finish runs only on success, so waiting for isFinishing waits for the backend's answer.
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals("Carla", new User(RuntimeEnvironment.getApplication()).getNome());
        assertEquals(ProgramationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logs in with the new credentials to show that the backend itself holds the account.
        assertEquals("Carla", Backend.user("carla@ltv.example", "x1").get("nome").getAsString());

        // A different password with the same e-mail is still refused, so the duplicate check is on
        // the e-mail.
        create("Carla", "carla@ltv.example", "x2");
        Backend.waitForMessage("Este e-mail já está cadastrado!");
    }
}
