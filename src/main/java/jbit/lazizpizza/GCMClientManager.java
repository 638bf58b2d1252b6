package jbit.lazizpizza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this app instance for push messages once and keeps the registration id in its own
 * preferences; later calls hand back the stored id.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";
    private Activity activity;
    private String projectNumber;

    public abstract static class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, ex);
        }
    }

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    /**
     * A stored id goes to onSuccess(id, false) at once; otherwise the registration runs in the
     * background and its id goes to onSuccess(id, true) on the main thread.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        if (regId.length() != 0) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (IOException e) {
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                if (regId == null) {
                    handler.onFailure(error);
                } else {
                    prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
                    handler.onSuccess(regId, true);
                }
            }
        }.execute();
    }
}
