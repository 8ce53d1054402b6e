/*
 * Background service that copies the user's upcoming reminders from the backend into local Alarms
 * rows and raises notifications from them. One timer fetches "proximoslembretes/id/<user id>"
 * every ten minutes, starting after one second, and saves events whose id_evento is not stored
 * yet. A second timer runs every minute, starting after ten seconds. It looks for stored start
 * times equal to the current minute plus 0, 15 or 30 minutes and notifies when that offset's flag
 * is set. After each check, rows that started more than five minutes ago are deleted.
 */
package br.com.melledex.ltv;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RememberService extends Service {

    private AlarmManager alarmManager;
    private PendingIntent pi;
    /**
     * t drives fetching and t2 drives checking. Both are created together in onStartCommand, which
     * is why cancelTimers only tests t.
     */
    private Timer t, t2;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("ltv", "Serviço de lembretes: comecei a trabalhar!!!");
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // A new start replaces the timers of an earlier one.
        cancelTimers();
        t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.e("ltv", "Serviço de lembretes: requisitando lembretes do servidor...");
                getLembs();
            }
        }, 1 * 1000, 600 * 1000);

        t2 = new Timer();
        t2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.e("ltv", "Serviço de lembretes: verificando lembretes");
                checkLembs();
            }
        }, 10 * 1000, 60 * 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Cancelling stops further timer runs; threads already started by getLembs or checkLembs
        // keep running to the end.
        cancelTimers();
        super.onDestroy();
        Log.e("ltv", "Serviço de lembretes: parei!!!");
    }

    private void cancelTimers() {
        if (t != null) {
            t.cancel();
            t2.cancel();
        }
    }

    private void getLembs() {

        // Each call runs on a new thread, so the network check and a possible ten-minute sleep
        // never block the timer thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // When offline, this thread sleeps ten minutes and then calls getLembs again,
                // which starts yet another thread. The fetch timer keeps firing on its own
                // meanwhile.
                if (isNetworkAvailable()) {

                    User localUser = new User(getApplicationContext());

                    Ion.with(getApplicationContext())
                            .load(LtvSettings.getBackendUrl("proximoslembretes/id/" + localUser.getId()))
                            .asJsonArray().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray array) {

                            try {

                                if (e != null) {
                                    throw e;
                                }

                                // All stored alarms are loaded once per response and scanned for
                                // each server event.
                                List<Alarms> list = Alarms.getAllObjects(Alarms.class);

                                if (array.size() > 0) {

                                    for (int i = 0; i < array.size(); i++) {

                                        boolean existe = false;
                                        JsonObject prog = (JsonObject) array.get(i);

                                        // Quotes are stripped before parsing, so both "17" and 17
                                        // in the JSON become 17; a non-numeric id throws and ends
                                        // processing of the rest of the response.
                                        int id_evento = Integer.valueOf(prog.get("id_evento").toString().replace("\"", ""));

                                        // Matching is by event id only, so an already stored event
                                        // is kept as is even if the server now sends a different
                                        // time or flags.
                                        for (int ii = 0; ii < list.size(); ii++) {

                                            Alarms alarm = list.get(ii);

                                            if (alarm.id_evento == id_evento) {
                                                existe = true;
                                                Log.e("ltv", "Serviço de lembrete: Evento " + id_evento + " já existe, ignorando...");
                                            }

                                        }

                                        if (!existe) {

                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // "inicio" is parsed in the device's default time
                                            // zone. A parse error jumps to the catch block, while
                                            // rows saved earlier in this loop stay saved.
                                            Date date = format.parse(prog.get("inicio").toString().replace("\"", ""));
                                            Calendar c = new GregorianCalendar();
                                            c.setTime(date);

                                            Log.e("ltv", c.getTime() + " - " + c.getTimeInMillis());

                                            boolean lemb_inicio = false;
                                            boolean lemb_15 = false;
                                            boolean lemb_30 = false;

                                            // A flag counts as set only when its value, quotes
                                            // stripped, is exactly "1"; anything else leaves it
                                            // false.
                                            if (prog.get("lembrar_inicio").toString().replace("\"", "").equals("1")) {
                                                lemb_inicio = true;
                                            }

                                            if (prog.get("lembrar_15").toString().replace("\"", "").equals("1")) {
                                                lemb_15 = true;
                                            }

                                            if (prog.get("lembrar_30").toString().replace("\"", "").equals("1")) {
                                                lemb_30 = true;
                                            }

                                            //LOCAL
                                            Alarms alarm = new Alarms();
                                            alarm.id_evento = id_evento;
                                            alarm.titulo = prog.get("titulo").toString().replace("\"", "");
                                            alarm.canal = prog.get("canal").toString().replace("\"", "");
                                            // Epoch milliseconds of the start; getByTime selects
                                            // rows by exact equality with this value.
                                            alarm.millisecs = c.getTimeInMillis();
                                            alarm.lembrar_inicio = lemb_inicio;
                                            alarm.lembrar_15 = lemb_15;
                                            alarm.lembrar_30 = lemb_30;
                                            alarm.save();

                                            Log.e("ltv", "Serviço de lembrete: Evento " + id_evento + " cadastrado.");
                                        }

                                    }

                                } else {
                                    Log.e("ltv", "Serviço de lembrete: Nenhum lembrete encontrado.");
                                }

                            } catch (Exception ex) {
                                Log.e("ltv", "Exception on LembretesService: ");
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // 60 * 10 * 1000 ms is ten minutes.
                    SystemClock.sleep(60 * 10 * 1000);
                    getLembs();
                }
            }
        }).start();

    }


    private void checkLembs() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three offsets are checked on each run, before the cleanup below, so an event
                // starting this minute is still notified before its row can be deleted.
                getByTime(0, "agora");
                getByTime(15, "em 15 minutos");
                getByTime(30, "em 30 minutos");

                //Deleta eventos obsoletos
                Calendar now = Calendar.getInstance();
                // The cutoff is five minutes before now, e.g. a check at 20:10 deletes rows whose
                // start is before 20:05.
                now.add(Calendar.MINUTE, -5);
                Alarms.deleteByQuery(Alarms.class, "millisecs < " + now.getTimeInMillis());
            }
        }).start();

    }

    private void getByTime(int time, String notify) {

        Log.e("ltv", "Verificando eventos " + notify);

        Calendar now = Calendar.getInstance();
        // Truncating to the whole minute before adding the offset gives one exact instant per run,
        // e.g. 20:14:37.250 with time 15 becomes 20:29:00.000.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.MINUTE, time);
        Log.e("ltv", "" + now.getTime());

        // Selects on time; each row then notifies only when its flag for this offset
        // (lembrar_inicio, lembrar_15 or lembrar_30) is set.
        List<Alarms> list = Alarms.getByQuery(Alarms.class, "millisecs = '" + now.getTimeInMillis() + "'");

        Log.e("ltv", list.size() + " eventos.");

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Alarms alarm = list.get(i);
                // The chained conditional maps 0 to lembrar_inicio and 15 to lembrar_15; any other
                // offset reads lembrar_30.
                if (time == 0 ? alarm.lembrar_inicio : time == 15 ? alarm.lembrar_15 : alarm.lembrar_30) {
                    sendNotification(alarm, notify);
                }
            }
        }

    }

    private void sendNotification(Alarms alarm, String tempo) {

        Log.e("ltv", "Programa para alertar: " + alarm.titulo);

        Intent it = new Intent(getApplicationContext(), ProgramActivity.class);
        // id_evento is put as an int extra here, and the title goes along so ProgramActivity can
        // show it.
        it.putExtra("id_evento", alarm.id_evento);
        it.putExtra("titulo", alarm.titulo);

        Log.e("ltv", it.getExtras().toString());

        // The event id is the notification id, so the 30-minute, 15-minute and start notices for
        // one event replace each other in the tray.
        sendNotification(alarm.id_evento, "Lembrete", alarm.titulo + " começa " + tempo + " no canal " + alarm.canal + "!", it);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the same notification as RememberReceiver, but without action buttons; the event id
     * again serves as both request code and notification id.
     */
    private void sendNotification(int id, String titulo, String msg, Intent it) {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent
                .getActivity(getApplicationContext(), id, it, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext())
                .setSmallIcon(R.drawable.ic_access_alarm_white_48dp)
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000).setSound(alarmSound)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(id, mBuilder.build());
    }

}
