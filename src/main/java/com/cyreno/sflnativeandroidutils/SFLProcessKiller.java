/*
 * Closes the app some seconds after it leaves the foreground. The constructor seeds two lists with
 * the given activity and registers lifecycle callbacks on its application. From then on, one list
 * holds every activity created but not yet destroyed, and the other holds every activity currently
 * resumed. Each pause schedules a delayed task on a handler, and each resume cancels it. If the
 * task finds no resumed activity when it runs, it finishes every alive activity and kills the
 * process; otherwise it schedules itself again. A non-positive kill time means no task is ever
 * scheduled.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SFLProcessKiller {
    /**
     * Points to the most recently constructed instance, since the constructor overwrites it.
     */
    public static SFLProcessKiller instance;
    private Activity mainActivity;
    /**
     * Activities that have been created and not yet destroyed; these are the ones finished before
     * the process is killed.
     */
    private List<Activity> aliveActivityList = new ArrayList<>();
    /**
     * Activities currently in the resumed state; a non-empty list makes the kill task postpone
     * itself.
     */
    private List<Activity> activeActivityList = new ArrayList<>();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override public void onActivityResumed(Activity activity) {
            // The guard stops duplicates, so a single remove on pause is enough to drop the
            // activity.
            if (!activeActivityList.contains(activity)) {
                activeActivityList.add(activity);
            }
            // Moving between activities pauses one before resuming the next, so a resume here
            // cancels the timer that the pause just started.
            clearProcessKillTimer();
        }

        @Override public void onActivityPaused(Activity activity) {
            activeActivityList.remove(activity);
            // Restarting also replaces any earlier pending task, so the countdown always measures
            // from the latest pause.
            startProcessKillTimer();
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            aliveActivityList.add(activity);
        }

        @Override public void onActivityDestroyed(Activity activity) {
            aliveActivityList.remove(activity);
        }

        @Override public void onActivityStarted(Activity activity) {}

        @Override public void onActivityStopped(Activity activity) {}

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };
    private Handler processKillHandler;
    /**
     * Runs on the handler's thread after the delay; any exception is swallowed, and in that case
     * the process is not killed.
     */
    private Runnable processKillTask = new Runnable() {
        @Override public void run() {
            try {
                if (enableLogging) {
                    for (Activity activity : aliveActivityList) {
                        Log.i("SFLProcessKiller", "Process kill task, alive activity = " + activity.toString());
                    }
                }
                // Another activity came to the foreground without cancelling the timer, so the
                // check is repeated after another full delay.
                if (activeActivityList.size() > 0) {
                    startProcessKillTimer();
                    return;
                }
                for (Activity activity: aliveActivityList) {
                    activity.finish();
                }
                // Reached only after every alive activity has been asked to finish; finish()
                // requests the close and does not wait for it.
                die();
            }
            catch (Throwable t) {
                if (enableLogging) {
                    Log.e("SFLProcessKiller", "Exception", t);
                }
            }
        }
    };
    /**
     * Delay before the kill task runs; for example, 30 gives a postDelayed of 30000 ms, and 0 or
     * less turns the feature off.
     */
    private int processKillTimeSeconds;
    private boolean enableLogging;

    public SFLProcessKiller(Activity activity, int killTimeSeconds, boolean enableLogging) {
        instance = this;
        mainActivity = activity;
        processKillTimeSeconds = killTimeSeconds;
        this.enableLogging = enableLogging;
        // A null activity leaves both lists empty and registers no callbacks, so the timer is
        // never started.
        if (activity != null) {
            aliveActivityList.add(activity);
            activeActivityList.add(activity);
            Application application = activity.getApplication();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    private void clearProcessKillTimer() {
        if (enableLogging) {
            Log.i("SFLProcessKiller", "Clearing process kill timer");
        }
        try {
            if (processKillHandler != null) {
                // The handler only ever carries the kill task, so clearing all its callbacks just
                // cancels a pending kill; a timer that never started leaves the handler null.
                processKillHandler.removeCallbacksAndMessages(null);
            }
        }
        catch (Throwable t) {
            if (enableLogging) {
                Log.e("SFLProcessKiller", "Exception", t);
            }
        }
    }

    /**
     * Kills this process by its own pid; any throwable is ignored.
     */
    private void die() {
        try {
            Process.killProcess(Process.myPid());
        }
        catch (Throwable t) {
            // Just die
        }
    }

    private void startProcessKillTimer() {
        if (enableLogging) {
            Log.i("SFLProcessKiller", "Starting process kill timer");
        }
        try {
            if (processKillTimeSeconds > 0) {
                if (processKillHandler == null) {
                    // Created lazily and bound to the looper of the thread that first starts the
                    // timer.
                    processKillHandler = new Handler();
                }
                // Clears any earlier pending run, so at most one kill task is queued at a time.
                processKillHandler.removeCallbacksAndMessages(null);
                processKillHandler.postDelayed(processKillTask, processKillTimeSeconds*1000);
            }
        }
        catch (Throwable t) {
            if (enableLogging) {
                Log.e("SFLProcessKiller", "Exception", t);
            }
        }
    }
}
