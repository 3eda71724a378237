/*
 * Turns geofence events from Google Play location services into local notifications. An event is
 * handled only when the activity-notification preference is on and the transition is an enter. For
 * each triggering fence, onHandleIntent finds the matching GeoFenceInfo through GeoFenceManager.
 * sendNotification then posts one notification per trigger of that info not yet stored and records
 * each posted trigger in the shared map field. Once all fences are processed, onHandleIntent passes
 * that map to GeoFenceManager to store, so sendNotification must only run after onHandleIntent has
 * created a fresh map.
 */
package com.soltavex.nlpi.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.GeoFenceManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.geo_fence.GeoFenceInfo;
import com.soltavex.nlpi.module.geo_fence.GeoFenceTrigger;
import com.soltavex.nlpi.tool.PreferencesTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * As an IntentService, intents are handled one at a time on a worker thread, so the map field is
 * never touched by two events at once.
 */
public class GeofenceTrasitionService extends IntentService {
    public GeofenceTrasitionService() {
        // TAG is static, so it is already set when it is passed up to the superclass constructor.
        super(TAG);
    }

    public static int GEOFENCE_NOTIFICATION_ID = 0;
    private static final String TAG = GeofenceTrasitionService.class.getSimpleName();
    /**
     * Triggers notified during the current enter event, keyed by each trigger's info key; a new
     * map is made for every enter event.
     */
    private Map<String, GeoFenceTrigger> map;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service after it is killed, instead of using
        // the IntentService default.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An intent that yields no geofencing event is ignored.
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                // On an error the code is only logged and no notification is sent.
                String errorMessage = getErrorString(geofencingEvent.getErrorCode());
                Log.e(TAG, errorMessage);
                return;
            }

            Boolean isActivityNotification = PreferencesTools.getInstance().getProperty
                    (this, getString(R.string.preference_key_activity_notification), Boolean.class);

            // A missing preference counts as enabled and is written back as true, so the first
            // event turns notifications on by default.
            if (isActivityNotification == null) {
                PreferencesTools.getInstance().saveProperty
                        (this, getString(R.string.preference_key_activity_notification), true);
                isActivityNotification = true;
            }

            if (!isActivityNotification) return;

            int geoFenceTransition = geofencingEvent.getGeofenceTransition();
            Log.e("NLPI_LOG", "geoFenceTransition : " + geoFenceTransition);
            // Exit and dwell transitions fall through and do nothing.
            if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
                // Reset before the loop so sendNotification only adds triggers from this event.
                map = new ArrayMap();
                Map infoMap = GeoFenceManager.getInstance().getAllGeoFenceInfo(getApplicationContext());
                for (Geofence fence : triggerList) {
                    Log.e("NLPI_LOG", "geofence.getRequestId() : " + fence.getRequestId());
                    // The fence request id is the key for the app's own fence data; fences with no
                    // matching info are skipped.
                    GeoFenceInfo nmpGeoFence = GeoFenceManager.getInstance()
                            .getNMPGeoFenceById(fence.getRequestId());
                    if (nmpGeoFence != null) {
                        Log.e("NLPI_LOG", "nmpGeoFence id : " + nmpGeoFence.getId() + ", title : " + nmpGeoFence.getTitle() + ", range : " + nmpGeoFence.getRange());
                        Set<Integer> matched = new HashSet<>();
                        Iterator iterator = infoMap.values().iterator();
                        while (iterator.hasNext()) {
                            GeoFenceTrigger info = (GeoFenceTrigger) iterator.next();
                            for (GeoFenceTrigger geoFenceTrigger : nmpGeoFence.getTriggers()) {
                                Log.e("NLPI_LOG", "geoFenceTrigger.getId() : " + geoFenceTrigger.getId() + ",info.getId() " + info.getId());
                                if (geoFenceTrigger.getId() == info.getId()) {
                                    matched.add(info.getId());
                                    break;
                                }
                            }
                        }
                        // A notification is sent only while fewer stored entries match this
                        // fence's triggers than it has triggers, e.g. 1 match and 3 triggers sends
                        // the other 2, 3 and 3 does not.
                        if (matched.size() < nmpGeoFence.getTriggers().length) {
                            sendNotification(geoFenceTransition, nmpGeoFence, matched);
                        }
                    }
                }
                // Runs for every enter event, even when the map is empty because nothing was
                // posted.
                GeoFenceManager.getInstance().addGeoFenceToPreference(getApplicationContext(), map);
            }

        }
    }

    private void sendNotification(int geoFenceTransition, GeoFenceInfo c, Set<Integer> stored) {

        Log.e("NLPI_LOG", "sendNotification" + c.getTitle());

        String geofenceTransitionString = null;

        // Only an enter gets a label; any other value leaves it null, which shows up as "null" in
        // the logs.
        switch (geoFenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceTransitionString = "Entering";
                break;
            default:
                break;
        }

        Log.e("NLPI_LOG", geofenceTransitionString + " : " + c.getTitle());


        // One notification per trigger not yet stored, so a fence with three new triggers posts
        // three notifications.
        for (int i = 0; i < c.getTriggers().length; i++) {
            if (stored.contains(c.getTriggers()[i].getId())) continue;
            Intent intent = makeNotificationIntent(getApplicationContext(), c.getTriggers()[i]);

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            final PendingIntent notificationPendingIntent =
                    stackBuilder.getPendingIntent(c.getTriggers()[i].getId(),
                            PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager =
                    (NotificationManager)
                            getSystemService(NOTIFICATION_SERVICE);

            // Create the notification channel
            NotificationChannel channel = new NotificationChannel("nlpi", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // The channel is created on every pass; its "nlpi" id must match the channel id set in
            // createNotification.
            notificationManager.createNotificationChannel(channel);


            // Null only when the fence has no triggers, in which case nothing is stored or posted.
            Notification notification = createNotification(geofenceTransitionString, c, notificationPendingIntent, i);

            if (notification != null) {

                c.initPushDate();

                // Needs map to be non-null, which onHandleIntent ensures before calling this
                // method.
                map.put(c.getTriggers()[i].getInfoKey(), c.getTriggers()[i]);
                Log.e("NLPI_LOG", geofenceTransitionString + " : " + c.getTitle() + ", " + c.getLastPushDate());

                // Trigger id as notification id: a repeat of the same trigger replaces its earlier
                // notification, while different triggers stack.
                notificationManager.notify(c.getTriggers()[i].getId(), notification);

                // Posts an OmniEvent with code 27 and empty content to the default EventBus, once
                // per posted notification.
                OmniEvent speakSttContentsEvent = new OmniEvent(27, "");
                EventBus.getDefault().post(speakSttContentsEvent);
            }

        }


    }

    private Notification createNotification(String geofenceTransitionString, GeoFenceInfo c, PendingIntent notificationPendingIntent, int index) {
        // Guard for a fence without triggers; otherwise index must be a valid position in the
        // triggers array.
        if (c.getTriggers() == null) return null;
        if (c.getTriggers().length == 0) return null;


        String msg = c.getTriggers()[index].getDesc();

        Log.e("NLPI_LOG", "createNotification : " + msg);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.mipmap.nlpi_logo)
                .setColor(Color.RED)
                .setContentTitle(c.getTriggers()[index].getTitle())
                .setContentText(msg)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND
                        | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS);

        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setAutoCancel(true).setChannelId("nlpi");


        return notificationBuilder.build();
    }

    /**
     * Maps a geofencing status code to a log message; any code not listed gives "Unknown error.".
     */
    private static String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }

    public static Intent makeNotificationIntent(Context context, GeoFenceTrigger c) {
        Intent i = new Intent(context, MainActivity.class);
        // The trigger travels as an extra, so the activity opened from the notification receives
        // the trigger that fired.
        i.putExtra("key_notification_geofence_content", c);
        return i;
    }
}
