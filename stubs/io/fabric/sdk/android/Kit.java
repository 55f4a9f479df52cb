// Stand-in for Fabric's Kit (outside crash-reporting service; not on Maven Central).
package io.fabric.sdk.android;

public abstract class Kit {
}
