/*
 * Stand-in for Fabric's Kit: the base type of the kits handed to Fabric.with. Plain stand-in so
 * the game's code runs under Robolectric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
