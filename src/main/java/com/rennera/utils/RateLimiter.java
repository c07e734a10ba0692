/*
 * Decides whether the current user may upload again under a limit of count events per period
 * minutes, using a sliding window of epoch-second timestamps. tryAcquire pulls that limit from
 * AppPreferences.fetchRestriction and reads the user's stored timestamps from the set keyed by the
 * user id. It keeps only those inside the window. When fewer than count remain, it records the
 * current time if imported is true and allows; otherwise it works out how long until the oldest
 * one leaves the window and denies.
 */
package com.rennera.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RateLimiter {

    private static RateLimiter instance;

    /**
     * periodSeconds and count are overwritten from the restriction on every tryAcquire call.
     */
    private long periodSeconds;
    private int count;

    private long nextCheck;
    /**
     * waitTime is set only on a denial, so getWaitTime keeps the most recent denial's value even
     * after later calls succeed.
     */
    private long waitTime;

    public RateLimiter(){}

    public static RateLimiter getInstance(){
        if (instance == null){
            instance = new RateLimiter();
        }
        return instance;
    }

    public boolean tryAcquire(Context context, boolean imported) {
        long currentTimestamp = System.currentTimeMillis()/1000;
        // While the restriction is still being fetched, fetchRestriction returns null and the call
        // is denied.
        if(AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchRestriction(context) != null) {
            count = AppPreferences.getInstance().fetchRestriction(context).getCount();
            // The restriction period is in minutes and is converted to seconds, for example 60
            // becomes 3600.
            periodSeconds = AppPreferences.getInstance().fetchRestriction(context).getPeriod() * 60;
            Set<String> lastUploads = AppPreferences.getInstance().getIds(context, AppPreferences.getInstance().getUserId(context));
            List<String> tempList = new ArrayList<>();
            if (lastUploads != null) {
                tempList.addAll(lastUploads);
            }
            List<Long> timestamps = new ArrayList<>();
            for (int i = 0 ; i < tempList.size() ; i++)
            {
                timestamps.add(Long.valueOf(tempList.get(i)));
            }
            // With a period of 3600 at now 10000, a stamp of 6400 is dropped (age 3600 is not
            // below 3600), while 6401 stays.
            org.apache.commons.collections4.CollectionUtils.filter(timestamps, timestamp -> isWithinPeriod(currentTimestamp, timestamp));
            // A count of 0 leaves no room, so every call is denied.
            if (timestamps.size() < count) {
                if(imported){
                    timestamps.add(currentTimestamp);
                }
                org.apache.commons.collections4.CollectionUtils.filter(timestamps, timestamp -> isInWindow(currentTimestamp, timestamp));
                // addIds only adds, so expired stamps already stored stay in the set. Each call
                // drops them again through the filter above.
                AppPreferences.getInstance().addIds(context, timestamps,AppPreferences.getInstance().getUserId(context));
                return true;
            } else {
                Collections.sort(timestamps);
                // The wait is period minus the age of the oldest in-window stamp. For period 3600,
                // now 10000 and oldest 7000 it is 3600 - 3000 = 600 seconds; with no stamps it is
                // the full period.
                setWaitTime(periodSeconds - (currentTimestamp - (timestamps.isEmpty() ? currentTimestamp : timestamps.get(0))));
                scheduleNext(currentTimestamp, waitTime);
                return false;
            }
        }
        else{
            return false;
        }
    }



    private boolean isWithinPeriod(long current, Long other) {
        return (current - other) < periodSeconds;
    }

    private boolean isInWindow(long current, Long other) {
        return other > (current - periodSeconds);
    }

    public long getWaitTime() {
        return waitTime;
    }

    private void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    private void scheduleNext(long current, long waitTime) {
        nextCheck = current + waitTime;
    }
}
