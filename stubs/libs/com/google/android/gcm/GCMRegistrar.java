/* Stand-in for the GCM client's GCMRegistrar (com.google.android.gcm): push delivery is a host service. Registering
 * answers asynchronously with a stand-in registration id (made from the package and the sender ids), delivered to the
 * app's GCMIntentService through a REGISTRATION intent, as the real registration answers. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String id = "standin-" + context.getPackageName() + "-" + TextUtils.join(",", senderIds);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", id);
        context.startService(intent);
    }
}
