/*
 * Robolectric tests of the splash screen. With no stored user, it starts nothing and shows three
 * buttons, the second opening login and the third account creation. With a stored user, it moves
 * on to the grid, finishes, and posts the push token and the locally changed name to the backend
 * once.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.melledex.ltv.gcm.GcmPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutStoredUserShowsTheThreeWaysIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.authButton).getVisibility());

        // The ways in are reached as children of the auth button's parent, picked by position.
        ViewGroup buttons = (ViewGroup) splash.findViewById(R.id.authButton).getParent();
        buttons.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The screen name "Splash" is expected in the app tracker's "&cd" field.
        assertEquals("Splash", ((AppApplication) splash.getApplication())
                .getTracker(AppApplication.TrackerName.APP_TRACKER).get("&cd"));
    }

    @Test
    public void storedUserGoesToTheGridAndRegistersForPushOnce() throws Exception {
        // An account is created in the backend first, so the locally stored user id exists there.
        // Name and e-mail are then changed only locally, and the wait checks that the new name
        // reached the backend together with the sent-token flag.
        String id = Backend.call("cadastro", "nome", "Davi", "email", "davi@ltv.example", "senha", "d1")
                .getAsJsonObject().getAsJsonObject("user").get("id").getAsString();
        User user = Backend.storeUser(id, "SP", "NET");
        user.setNome("Davi Rocha");
        user.setEmail("davi@ltv.example");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProgramationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Backend.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false)
                && Backend.user("davi@ltv.example", "d1").get("nome").getAsString().equals("Davi Rocha"));
        String token = Backend.user("davi@ltv.example", "d1").get("gcm_id").getAsString();

        // With gcm_id cleared on the backend, a new GcmHelper must not send the token again, since
        // the sent flag is already set. The 36-character length is checked on the token from the
        // first send.
        Backend.call("user/id/" + id, "gcm_id", "");
        new GcmHelper(splash);
        Thread.sleep(300);
        assertEquals("", Backend.user("davi@ltv.example", "d1").get("gcm_id").getAsString());
        assertEquals(36, token.length());
    }
}
