/*
 * Keeps a foreground service alive whose ongoing notification shows today's Persian (Shamsi) date.
 * The current Shamsi date string is split into year, month and day to build a title, a longer text
 * line and a small icon chosen by the day of the month. If parsing fails, the raw date string,
 * empty text and the launcher icon are used instead. On Android 8 and later a notification channel
 * is created first; older versions build the notification directly. Both paths start the service
 * in the foreground under the same notification id.
 */
package ir.rallevan.salesman;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;

import java.util.Calendar;

public class CalenderService extends Service {
    /**
     * Channel id used for both builders; platforms before Android 8 ignore it.
     */
    private static final String NOTIF_CHANNEL_ID = "CALENDER_SERVICE_NOTIFICATION";
    /**
     * A fixed id, so each new start replaces the earlier date notification instead of adding
     * another.
     */
    private static final int NOTIF_ID = 1;
    NotificationManagerCompat notifManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifManager = NotificationManagerCompat.from(this.getApplicationContext());
        startForeground();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and rebuilds the notification.
        return START_STICKY;
    }

    private void startForeground() {
        String date=MyDate.getCurrentShamsidate();
        int res= R.mipmap.launcher;
        // These defaults are what the notification shows if anything in the try block throws.
        String s_date=date;
        String s_day_month="";
        Calendar c ;
        c = Calendar.getInstance();
        try{
            // Expects a year/month/day layout. Digits are converted to ASCII before parsing, so
            // the Persian digits that ChangeToEnglish handles also parse.
            String[] parts = date.split("/");
            int year = Integer.parseInt(Numbers.ChangeToEnglish(parts[0]));
            int month = Integer.parseInt(Numbers.ChangeToEnglish(parts[1]));
            int day = Integer.parseInt(Numbers.ChangeToEnglish(parts[2]));
            // The weekday comes from the Gregorian Calendar, because the weekday is the same in
            // both calendars. DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); day_of_week counts
            // from 0 (Saturday), so 7 becomes 0.
            String dayName=MyDate.day_of_week(c.get(Calendar.DAY_OF_WEEK) % 7);
            // Leading zeros are lost in the int conversion: a day part of "05" appears as 5, and
            // month_of_year receives a plain number such as 7.
            s_date=dayName+" - "+year+"/"+month+"/"+day;
            s_day_month=dayName+" "+day+" "+MyDate.month_of_year(month)+" ماه "+year;
            // Days 1 to 31 each map to their own icon, so a day part of "05" picks day_05. Any
            // other value falls back to the launcher icon.
            switch(day){
                case 1: res=R.mipmap.day_01; break;
                case 2: res=R.mipmap.day_02; break;
                case 3: res=R.mipmap.day_03; break;
                case 4: res=R.mipmap.day_04; break;
                case 5: res=R.mipmap.day_05; break;
                case 6: res=R.mipmap.day_06; break;
                case 7: res=R.mipmap.day_07; break;
                case 8: res=R.mipmap.day_08; break;
                case 9: res=R.mipmap.day_09; break;
                case 10: res=R.mipmap.day_10; break;
                case 11: res=R.mipmap.day_11; break;
                case 12: res=R.mipmap.day_12; break;
                case 13: res=R.mipmap.day_13; break;
                case 14: res=R.mipmap.day_14; break;
                case 15: res=R.mipmap.day_15; break;
                case 16: res=R.mipmap.day_16; break;
                case 17: res=R.mipmap.day_17; break;
                case 18: res=R.mipmap.day_18; break;
                case 19: res=R.mipmap.day_19; break;
                case 20: res=R.mipmap.day_20; break;
                case 21: res=R.mipmap.day_21; break;
                case 22: res=R.mipmap.day_22; break;
                case 23: res=R.mipmap.day_23; break;
                case 24: res=R.mipmap.day_24; break;
                case 25: res=R.mipmap.day_25; break;
                case 26: res=R.mipmap.day_26; break;
                case 27: res=R.mipmap.day_27; break;
                case 28: res=R.mipmap.day_28; break;
                case 29: res=R.mipmap.day_29; break;
                case 30: res=R.mipmap.day_30; break;
                case 31: res=R.mipmap.day_31; break;
                default: res=R.mipmap.launcher;
            }

        }catch (Exception ignored){}
        // Notification channels exist only from Android 8, so the channel path is limited to those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(this,
                    Numbers.ChangeToPersian(s_date), Numbers.ChangeToPersian(s_day_month),
                    res);
        } else {
            simpleNotification(this, Numbers.ChangeToPersian(s_date), Numbers.ChangeToPersian(s_day_month),
                    res);
        }
    }



    /**
     * The inner version check repeats the caller's test, so the method is a no-op if it is called
     * on older devices.
     */
    private void createNotificationChannel(Context context, String title, String content, int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID, "DATE_PERSIAN", importance);
            channel.setDescription("date new notification");
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists with the same id does not duplicate it, so
            // running this on every start is harmless.
            notificationManager.createNotificationChannel(channel);
            Intent in = new Intent(context, MainActivity.class);
            // Tapping the notification opens MainActivity in a new task and clears whatever task
            // was there.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NotificationCompat.Builder notif = new NotificationCompat.Builder(context, NOTIF_CHANNEL_ID)
                    .setSmallIcon(res)
                    .setOngoing(true)
                    .setSilent(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_MUTABLE))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            // Promotes the service to the foreground; the ongoing, silent notification stays until
            // the service stops.
            startForeground(NOTIF_ID, notif.build());
        }
    }

    private void simpleNotification(Context context, String title, String content, int res) {
        Intent in = new Intent(context, MainActivity.class);
        // Same tap target as the channel path, but this intent has no NEW_TASK flag.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder notif = new NotificationCompat.Builder(context, NOTIF_CHANNEL_ID)
                .setSmallIcon(res)
                .setOngoing(true)
                .setSilent(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_MUTABLE))
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        startForeground(NOTIF_ID, notif.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
