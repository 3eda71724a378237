/* Stand-in for the AR SDK's JavaScript interface listener (the AR SDK is not served here). */
package com.evvivo.architect;

import org.json.JSONObject;

public interface ArchitectJavaScriptInterfaceListener {

    void onJSONObjectReceived(JSONObject jsonObject);
}
