/*
 * Turns a received broadcast into a reminder notification. It reads the extras id_evento, titulo,
 * tempo and canal and builds the message "<titulo> começa <tempo> no canal <canal>!". Tapping the
 * notification or either of its actions opens ProgramActivity for that event.
 */
package br.com.melledex.ltv;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class RememberReceiver extends BroadcastReceiver {

    /**
     * Stored by onReceive for sendNotification, so sendNotification only works after onReceive has
     * run.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        Log.e("ltv", "LembreteReceiver: alarme recebido!");

        String id_evento = intent.getStringExtra("id_evento");
        String titulo = intent.getStringExtra("titulo");
        String tempo = intent.getStringExtra("tempo");
        String canal = intent.getStringExtra("canal");

        Intent it = new Intent(context, ProgramActivity.class);
        it.putExtra("id_evento", id_evento);
        it.putExtra("titulo", titulo);

        // id_evento must be a numeric string; missing or non-numeric text throws here. The parsed
        // value, e.g. "42" gives 42, is both the notification id and the PendingIntent request
        // code, so a repeat for the same event replaces the earlier notification.
        sendNotification(Integer.valueOf(id_evento), "Lembrete", titulo + " começa " + tempo + " no canal " + canal + "!", it);
    }

    private void sendNotification(int id, String titulo, String msg, Intent it) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the event id as request code gives each event its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the same event.
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_access_alarm_white_48dp)
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000).setSound(alarmSound)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_share_white_48dp, "Compartilhar", contentIntent)
                .addAction(R.drawable.ic_done_white_48dp, "Fechar", contentIntent);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(id, mBuilder.build());
    }
}
