/*
 * Reads facts about the running app and device once, when the object is constructed, and formats
 * them for tracking requests. The constructor stores the package name, version name, screen size
 * bucket and pixel resolution from the Context in final fields. The getters then combine these
 * with Build values into an app identifier and a user agent string. The locale is the exception:
 * it is read on each call.
 */
package com.rennera.analytics.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo {
    /**
     * Name of the package
     */
    private final String packageName;

    /**
     * Version of the application
     */
    private final String appVersion;

    /**
     * Name of the Screen Size Attribute
     */
    private final String screenSizeName;

    /**
     * Resolution in pixels
     */
    private final String resolution;

    /**
     * Every field is filled here, so later changes such as rotation are not reflected in
     * resolution.
     */
    public DeviceInfo(Context context){
        packageName = context.getPackageName();
        appVersion = readVersionName(context);
        screenSizeName = readScreenSizeName(context);
        resolution = readResolution(context);
    }

    private String readResolution(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // DisplayMetrics follows the orientation at construction time, so a 1080 by 2340 portrait
        // screen yields "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    private String readVersionName(Context ctx){
        String version = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            // If the lookup throws NameNotFoundException, version keeps its initial value.
            PackageInfo info = manager.getPackageInfo(
                    ctx.getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return version;
    }

    private String readScreenSizeName(Context ctx){
        String sizeName = "unknown";
        // The mask keeps only the size bits of screenLayout. Any other value, such as
        // SCREENLAYOUT_SIZE_UNDEFINED, matches no case and leaves "unknown".
        int size = ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size){
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;
        }
        return sizeName;
    }

    public String getResolution(){
        return resolution;
    }

    public String getAppIdentifier(){
        return packageName + "/" + appVersion;
    }

    public String getUserAgent(){
        // Builds a string of the form package/version (AndroidAPK; Android release; size;
        // manufacturer; model; product/build id).
        StringBuilder builder = new StringBuilder()
                .append(packageName).append("/").append(appVersion)
                .append(" (")
                .append("AndroidAPK; ")
                .append("Android ").append(Build.VERSION.RELEASE).append("; ")
                .append(screenSizeName).append(";")
                .append(" ").append(Build.MANUFACTURER).append(";")
                .append(" ").append(Build.MODEL).append(";")
                .append(" ").append(Build.PRODUCT).append("/").append(Build.ID)
                .append(")");
        return builder.toString();
    }

    public String getLocale(){
        // Locale.toString uses underscores, as in en_US, so replacing them yields en-US. Because
        // it is read on every call, this follows the current default locale.
        return Locale.getDefault().toString().replace("_", "-");
    }
}
