package com.rennera.analytics.tracker;

import java.util.LinkedHashMap;

/**
 * <p>Heartbeat of a tracker session: one ping to the session's domain, which keeps the visit
 * alive for the session timeout. TrackerSession.startHeartbeat queues it<p>
 *
 */
public class SecondTracker implements Runnable {
    /**
     * <p>session the ping is sent for<p>
     *
     */
    private final TrackerSession session;

    public SecondTracker(TrackerSession session){
        this.session = session;
    }

    @Override
    public void run(){
        Event.send(session, "ping", new LinkedHashMap<String, String>());
    }
}
