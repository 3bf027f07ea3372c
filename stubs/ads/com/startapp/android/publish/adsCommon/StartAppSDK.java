// Stand-in for the StartApp SDK, which is not rebuilt here: it keeps the app id it was started with.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    static String appId;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
