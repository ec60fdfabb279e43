/*
 * Contract for objects advanced by an elapsed time step, timeDelta.
 */
package com.torromex.clickercore.model;

public interface Tickable
{
    void tick(float timeDelta);
}
