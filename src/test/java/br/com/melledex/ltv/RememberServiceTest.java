/*
 * Robolectric tests of the reminder service. The first test calls its private getLembs and
 * checkLembs through reflection, to store upcoming reminders as Alarms rows and to notify for due
 * ones. The second sends a push broadcast and reads the notifications it produces. The third
 * counts "Timer-" threads across start and destroy. Notifications are looked up by id, and their
 * content Intent is read back through the PendingIntent shadow.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RememberServiceTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void storesUpcomingRemindersOnceNotifiesAndDropsOldRows() throws Exception {
        Backend.call("lembretes/id/30", "action", "insert", "filtro", "boletim", "idUser", "30",
                "lembrar_30", "0", "lembrar_15", "1", "lembrar_inicio", "0");
        Backend.storeUser("30", "SP", "NET");
        RememberService service = Robolectric.buildService(RememberService.class).create().get();
        // A second getLembs call must not add a duplicate row. The pause lets that call finish
        // before the count is checked to still be one.
        ReflectionHelpers.callInstanceMethod(service, "getLembs");
        Backend.waitFor(() -> Alarms.getAllObjects(Alarms.class).size() == 1);
        ReflectionHelpers.callInstanceMethod(service, "getLembs");
        Thread.sleep(500);
        Backend.waitFor(() -> true);
        Alarms stored = Alarms.getAllObjects(Alarms.class).get(0);
        assertEquals(1, Alarms.getAllObjects(Alarms.class).size());
        // The stored row is event 101 with lembrar_15 set, taken from the reminder's flags.
        assertEquals(101, stored.id_evento);
        assertEquals(true, stored.lembrar_15);

        // Three rows are staged for checkLembs. The stored row is moved to start in exactly 15
        // minutes, with seconds and milliseconds zeroed so the gap is a whole 15. A second row
        // began six minutes ago. A third, event 102 with only lembrar_15 set, starts in 30
        // minutes. Only the first should notify, and the old row should be deleted, leaving two
        // rows.
        Calendar in15 = Calendar.getInstance();
        in15.set(Calendar.SECOND, 0);
        in15.set(Calendar.MILLISECOND, 0);
        in15.add(Calendar.MINUTE, 15);
        stored.millisecs = in15.getTimeInMillis();
        stored.save();
        Alarms old = new Alarms();
        old.millisecs = System.currentTimeMillis() - 6 * 60 * 1000;
        old.save();
        Alarms only15In30 = new Alarms();
        only15In30.id_evento = 102;
        only15In30.millisecs = in15.getTimeInMillis() + 15 * 60 * 1000;
        only15In30.lembrar_15 = true;
        only15In30.save();
        ReflectionHelpers.callInstanceMethod(service, "checkLembs");
        Backend.waitFor(() -> Alarms.getAllObjects(Alarms.class).size() == 2);
        assertEquals(1, shadowOf(notifications()).size());

        Notification notification = shadowOf(notifications()).getNotification(101);
        // The text names the title, the minutes left and the channel. Tapping the notification
        // opens event 101, passed as an int extra.
        assertEquals("Boletim começa em 15 minutos no canal Canal Um!", shadowOf(notification).getContentText());
        assertEquals(101, opened(notification).getIntExtra("id_evento", 0));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheProgram() throws Exception {
        // The push arrives as the receive broadcast addressed to the app's package. Its string
        // extras become the notification text, and the notification id is the event id, 300.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("br.com.melledex.ltv")
                .putExtra("id_evento", "300").putExtra("titulo", "O Grande Filme")
                .putExtra("tempo", "agora").putExtra("canal", "Cine Brasil");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Backend.waitFor(() -> shadowOf(notifications()).size() == 1);

        Notification notification = shadowOf(notifications()).getNotification(300);
        assertEquals("O Grande Filme começa agora no canal Cine Brasil!", shadowOf(notification).getContentText());
        assertEquals(ProgramActivity.class.getName(), opened(notification).getComponent().getClassName());
        assertEquals("300", opened(notification).getStringExtra("id_evento"));

        // A second push with a different event id adds a second notification instead of replacing
        // the first, because the id differs.
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("id_evento", "100"));
        Backend.waitFor(() -> shadowOf(notifications()).size() == 2);
        assertEquals("100", opened(shadowOf(notifications()).getNotification(100)).getStringExtra("id_evento"));
    }

    /**
     * Counts live threads whose names start with "Timer-", the prefix java.util.Timer gives its
     * thread by default.
     */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startingTwiceThenStoppingLeavesNoTimersRunning() throws Exception {
        // Two start commands are expected to add two timer threads, and destroy must stop both,
        // bringing the count back to the value taken before.
        final int before = timers();
        ServiceController<RememberService> service = Robolectric.buildService(RememberService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        Backend.waitFor(() -> timers() == before + 2);
        service.destroy();
        Backend.waitFor(() -> timers() == before);
    }
}
