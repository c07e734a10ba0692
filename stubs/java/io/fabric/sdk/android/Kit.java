// Stand-in for the Fabric SDK's kit type (io.fabric.sdk.android, not served): what Fabric.with
// takes; Crashlytics is one.
package io.fabric.sdk.android;

public abstract class Kit {
}
