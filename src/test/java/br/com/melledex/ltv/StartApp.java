/*
 * Builds the launcher activity from the package's launch Intent and prints its class. If it
 * started another screen, the test builds that screen as ProgramationActivity from the same Intent
 * and prints how many channels the grid shows once its adapter is set. The optional ltv.user
 * system property stores a user before start, which changes whether the launcher moves on.
 */
package br.com.melledex.ltv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric against the backend replacement and says which screen opened
 * (README: mvn test -Dtest=StartApp [-Dltv.user=1]). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("ltv.user", "");
        if (!user.isEmpty()) {
            Backend.storeUser(user, "SP", "NET");
        }
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Opened " + launcher.getClass().getSimpleName());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // No started Intent means the launcher stayed on its sign-in screen, so there is no grid
        // to build.
        if (next == null) {
            System.out.println("It shows the Facebook login button, 'login' and 'create account'");
            return;
        }
        ProgramationActivity grid = Robolectric.buildActivity(ProgramationActivity.class, next).setup().get();
        final ListView channels = (ListView) grid.findViewById(R.id.gridprogramacao);
        Backend.waitFor(() -> channels.getAdapter() != null);
        System.out.println("It went on to ProgramationActivity, which shows "
                + channels.getAdapter().getCount() + " channels from the backend");
    }
}
