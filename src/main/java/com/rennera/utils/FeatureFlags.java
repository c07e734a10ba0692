/*
 * Holds feature switches as static fields behind getters that each first ask
 * AppUtils.getInstance().isEnabled(); while that returns false, a fixed fallback is returned
 * instead of the stored field.
 */
package com.rennera.utils;

public class FeatureFlags {

    /**
     * Fields without an initializer default to false, so beta, premium, trial, offline mode and
     * sync start off.
     */
    private static boolean betaEnabled;

    private static boolean premium;
    private static boolean cropEnabled = true;
    private static boolean watermarkEnabled = true;
    private static boolean analyticsEnabled = true;
    private static boolean crashReportingEnabled = true;
    private static boolean trialActive;
    private static boolean offlineMode;
    private static boolean syncEnabled;

    public static boolean isPremium() {
        // Premium, trial, offline mode and sync all fall back to false while the app switch is
        // off.
        if (!AppUtils.getInstance().isEnabled())
            return false;

        return premium;
    }

    public static boolean isWatermarkEnabled() {
        // Watermark, crop, analytics and crash reporting fall back to true, so they stay on while
        // the switch is off, whatever their fields hold.
        if (!AppUtils.getInstance().isEnabled())
            return true;

        return watermarkEnabled;
    }

    public static boolean isCropEnabled() {
        if (!AppUtils.getInstance().isEnabled())
            return true;

        return cropEnabled;
    }

    public static boolean isAnalyticsEnabled() {
        if (!AppUtils.getInstance().isEnabled())
            return true;

        return analyticsEnabled;
    }

    public static boolean isCrashReportingEnabled() {
        if (!AppUtils.getInstance().isEnabled())
            return true;

        return crashReportingEnabled;
    }

    public static boolean isTrialActive() {
        if (!AppUtils.getInstance().isEnabled())
            return false;

        return trialActive;
    }

    public static boolean isOfflineMode() {
        if (!AppUtils.getInstance().isEnabled())
            return false;

        return offlineMode;
    }

    public static boolean isSyncEnabled() {
        if (!AppUtils.getInstance().isEnabled())
            return false;

        return syncEnabled;
    }
}
