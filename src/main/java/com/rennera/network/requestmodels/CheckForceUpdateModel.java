/*
 * Request body for a force-update check: the constructor fixes os to "android" and appVersion to
 * "2.0.7", and reads osVersion from Build.VERSION.RELEASE.
 */
package com.rennera.network.requestmodels;

import android.os.Build;

public class CheckForceUpdateModel {
    public String os;
    public String appVersion;
    public String osVersion;

    public CheckForceUpdateModel() {
        this.os = "android";
        this.appVersion = "2.0.7";
        this.osVersion = Build.VERSION.RELEASE;
    }
}
