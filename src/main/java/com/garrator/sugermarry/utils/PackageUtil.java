package com.garrator.sugermarry.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The app's version name and its distribution channel. */
public final class PackageUtil {

    /** The manifest meta-data that names the channel; "developer_default" is the developers' build. */
    public static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    private PackageUtil() {
    }

    /** The versionName of the manifest, for example "1.0.0"; "" when it has none. */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 are enough for versionName, which can still be null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel from the manifest's meta-data {@link #CHANNEL_META_DATA}; "" when it has none. */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application has no meta-data. A numeric channel value
            // comes back as a number, so toString is used rather than a cast.
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_META_DATA);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
