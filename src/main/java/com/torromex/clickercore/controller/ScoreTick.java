/*
 * Runs every registered Runnable in turn on a java.util.Timer thread, not the UI thread: once at
 * start and then every task interval from the game defaults. The list lock is held for a whole
 * tick, so addRunnable and removeRunnable called from other threads wait until the tick ends.
 */
package com.torromex.clickercore.controller;

import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Time tick class
 * Invoke `run` method of hanged runnables with gamedefaults timer interval
 */

public class ScoreTick {
    public Timer timer;
    private final Collection<Runnable> runnables = new ArrayList<>();

    private TimerTask getTask() {
        return new TimerTask() {
            @Override
            public void run() {
                synchronized (runnables) {
                    for (Runnable r : runnables) {
                        r.run();
                    }
                }
            }
        };
    }

    public void start() {
        // The interval is read on each start, so a changed value takes effect at the next start.
        long delay = Manager.getGameDefaults().getTaskTime();

        // Cancelling first keeps a restart from leaving two timers running. A cancelled Timer
        // cannot be rescheduled, so a new instance is created.
        stop();

        timer = new Timer();
        timer.schedule(getTask(), 0, delay);
    }

    public void stop() {
        if (timer != null) timer.cancel();
    }

    public void addRunnable(Runnable r) {
        synchronized (runnables) {
            runnables.add(r);
        }
    }

    public void removeRunnable(Runnable r) {
        synchronized (runnables) {
            runnables.remove(r);
        }

    }
}
