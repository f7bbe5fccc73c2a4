package com.garrator.sugermarry.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Which other apps can be opened. */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** Whether an app (Alipay) handles Alipay's own links, which paying with Alipay needs. */
    public static boolean checkAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        // Null when no installed app takes the alipays: link. From Android 11, the answer also
        // depends on package visibility declared in the manifest.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
