/*
 * Posts each refreshed Firebase instance ID token to the app's default EventBus.
 */
package com.soltavex.nlpi.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class NLPIFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("NLPI_LOG", "refreshedToken : " + refreshedToken);

        // Code 29 tags the event so subscribers can pick out the token, which is the event's
        // content.
        OmniEvent omniEvent = new OmniEvent(29, refreshedToken);
        EventBus.getDefault().post(omniEvent);
    }
}
