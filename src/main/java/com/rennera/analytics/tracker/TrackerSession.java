package com.rennera.analytics.tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Facade of woopra tracker session<p>
 *
 */
public class TrackerSession {
    /**
     * <p>Executor<p>
     *
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * <p>reference to the tracker<p>
     *
     */
    private final WoopraTracker tracker;
    /**
     * <p>name of the session<p>
     *
     */
    private final String name;
    /**
     * <p>session timeout in milliseconds<p>
     *
     */
    private long timeoutMillis = 30000;
    /**
     * <p>flag to indicate if tracker is enabled<p>
     *
     */
    private boolean enabled = false;

    /**
     * <p>Id of the last event<p>
     *
     */
    private String lastEventId = null;

    /**
     * <p>Name of the last event<p>
     *
     */
    private String lastEventName = null;

    public TrackerSession(String name, WoopraTracker tracker){
        this.name = name;
        this.tracker = tracker;
    }

    public WoopraTracker getTracker(){
        return tracker;
    }

    /**
     * <p>Schedules Event object in the executor<p>
     *
     */
    public boolean submitTask(Event event){
        // The session is attached before the event is queued, so the event can reach it when it
        // runs. The executor has one thread shared by all sessions, so tasks run one at a time in
        // submission order. This method always returns true.
        event.attach(this);
        executor.submit(event);
        return true;
    }

    public boolean startHeartbeat(){
        // The heartbeat uses the same single thread, so it starts only after every task queued
        // before it.
        executor.submit(new SecondTracker(this));
        return true;
    }

    public String getName(){
        return this.name;
    }

    public long getTimeoutSeconds(){
        // Integer division truncates: the default 30000 ms gives 30, and 1500 ms would give 1.
        return this.timeoutMillis / 1000;
    }

    public String getLastEventId(){
        return lastEventId;
    }

    public String getLastEventName(){
        return lastEventName;
    }

    public void setProperty(String name, String value){
        // A null name or value is dropped without notice. Properties are stored on the tracker's
        // cookie, so every session of that tracker sees them.
        if(name != null && value != null){
            this.tracker.getCookie().putProperty(name, value);
        }
    }
}
