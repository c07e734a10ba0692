package com.rennera;

/**
 * View ids of the resource layouts, under the names of their R.id values.
 */
public final class ResourceIds {

    public static final class ViewIds {
        public static final int horizontalProgress = R.id.horizontalProgress;
        public static final int txStatus = R.id.txStatus;
    }
}
