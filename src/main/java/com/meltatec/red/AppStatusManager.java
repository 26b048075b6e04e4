/*
 * One instance, built eagerly, holds a single int that lasts as long as the process.
 */
package com.meltatec.red;

/**
 * The app's run state: -1 until the start screen ran (the process was restored by the system),
 * 1 once it started normally.
 */
public class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    /**
     * Every new process starts at -1, so a process the system restores reads -1 until
     * setAppStatus(1) runs again.
     */
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
