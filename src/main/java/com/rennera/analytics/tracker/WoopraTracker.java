/*
 * Builds a tracker from a Context by loading or creating the persisted visitor cookie and
 * capturing device info, then hands out named TrackerSession objects. Sessions are cached in a
 * static map shared by all tracker instances. A name therefore returns the session first created
 * for it, which stays bound to the tracker that created it.
 */
package com.rennera.analytics.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Facade of woopra tracker for android<p>
 *
 */
public class WoopraTracker {
    /**
     * <p>Obtain tracker instance<p>
     *
     */
    public static WoopraTracker create(Context ctx){
        return new WoopraTracker(ctx);
    }

    private VisitorCookie cookie;
    private DeviceInfo deviceInfo;

    private WoopraTracker(Context ctx){
        this.cookie = VisitorCookie.loadOrCreate(ctx);
        this.deviceInfo = new DeviceInfo(ctx);
    }

    public VisitorCookie getCookie(){
        return this.cookie;
    }

    public DeviceInfo getDeviceInfo(){
        return this.deviceInfo;
    }

    private static final Map<String, TrackerSession> trackerCache = new HashMap<>();
    public synchronized TrackerSession getSession(String name){
        TrackerSession session = trackerCache.get(name);
        if(session == null){
            session = new TrackerSession(name, this);
            trackerCache.put(name, session);
        }
        return session;
    }
}
