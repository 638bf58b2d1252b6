/*
 * Receives GCM push messages and turns each one into a system notification. onMessageReceived
 * reads the title, message and image keys from the payload. When an image key is present, the
 * image URL goes to the SendNotification task, which downloads it off the main thread and posts a
 * big-picture notification that opens NotificationMain. Otherwise SendNotificationOrder posts a
 * plain notification that opens MyOrder and briefly wakes the screen. After posting, both paths
 * copy the stored User_id from loginPrefs into Util.databasename.
 */
package jbit.lazizpizza;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jbit.lazizpizza.SideMenuClasses.MyOrder;
import jbit.lazizpizza.SideMenuClasses.NotificationMain;
import jbit.lazizpizza.util.Util;

public class PushNotificationService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("Push Message=>>", data.toString());
        String title = data.getString("title");
        String message = data.getString("message");
        String image=data.getString("image");
        // Only whether the image key is present chooses the path, not what it holds; a payload
        // without it is treated as an order notification.
        if(image !=null) {
            Log.d("message",title+" "+message+" "+image);

            SendNotification send = new SendNotification(title,message);
            // The URL is the task's single parameter, read back as params[0]; the title and
            // message travel through the constructor instead.
            send.execute(image);
        }
        else{
            SendNotificationOrder(title,message);

        }
    }

    private int getNotificationIcon() {
        return R.mipmap
                    .ic_launcher;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void SendNotificationOrder(String title,String body) {
        Intent intent = new Intent(this, PushNotificationService.class);
        // The current time, truncated to int, gives a request code that differs from one call to
        // the next.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, intent, 0);
        Intent intent1 = new Intent(getApplicationContext(), MyOrder.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it each
        // time, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent content=PendingIntent.getActivity(getApplicationContext(),0, intent1,
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        Uri default_notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification n = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pIntent)
                .setSound(default_notification_sound)
                .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(content)
                .build();

        SharedPreferences loginPrefs = getApplicationContext().getSharedPreferences("loginPrefs", MODE_PRIVATE);
        Util.databasename=loginPrefs.getString("User_id","");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 0 means each new order notification replaces the previous one instead of
        // stacking; image notifications use id 1, so one of each can show at once.
        notificationManager.notify(0, n);
        PowerManager power = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wake = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP| PowerManager.FULL_WAKE_LOCK, "TAG");
        // A timed acquire releases the lock by itself after 15000 ms, so no release call follows.
        wake.acquire(15000);
    }



    /**
     * Downloads the notification image on a background thread, then builds and posts the
     * notification in onPostExecute on the main thread.
     */
    private class SendNotification extends AsyncTask<String, Void, Bitmap> {
        String message, title,id;
        SendNotification(String title,String message){
            this.title=title;
            this.message=message;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                InputStream in = url.openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream whether or not decoding succeeds.
                    in.close();
                }
            } catch (MalformedURLException e) {
                Log.e("error", e.getMessage());
            } catch (IOException e) {
                Log.e("error", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                String appName;
                appName = getApplicationContext().getResources().getString(R.string.app_name);
                Intent resultIntent = new Intent(getApplicationContext(), NotificationMain.class);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,
                        PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
                Uri default_notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder builder= new NotificationCompat.Builder(getApplicationContext());
                Bundle bundle = new Bundle();
                builder.setExtras(bundle);
                // Lock screen notification visibility and priority settings: Android 5.0+
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                // The app name fills the title slot, the pushed title becomes the content text and
                // the pushed message becomes the sub text.
                builder.setContentTitle(appName);
                builder.setContentText(title);
                builder.setSubText(message);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                builder.setContentIntent(contentIntent);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSound(default_notification_sound);
                builder.setVibrate(new long[]{100, 250, 100, 250, 100, 250});
                Notification pushNotification = builder.build();
                // Flags are OR-ed onto the built notification, so lights and auto-cancel are added
                // without clearing flags the builder already set.
                pushNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                pushNotification.when = System.currentTimeMillis();
                pushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                // Issue the notification.
                nm.notify(1, pushNotification);
                SharedPreferences loginPrefs = getApplicationContext().getSharedPreferences("loginPrefs", MODE_PRIVATE);
                Util.databasename=loginPrefs.getString("User_id","");
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }
    }
}
