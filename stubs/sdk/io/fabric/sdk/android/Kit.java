// Part of the stand-in for Fabric, which can't be had here (see Fabric).
package io.fabric.sdk.android;

public abstract class Kit {
}
