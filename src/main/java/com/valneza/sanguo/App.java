/*
 * Application class that keeps the application context and a game share URL in static fields for
 * app-wide use. It can also tell whether the current process is the main one by comparing the
 * package name with the name of the running process that has this pid.
 */
package com.valneza.sanguo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public class App extends Application {

    /**
     * Set in onCreate, and null before the application is created.
     */
    public static Context sContext;
    /**
     * Filled in by MainActivity once it reads the remote package list.
     */
    public static String sGameUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * 判断当前进程是否为主进程
     *
     * @return 是否为主进程
     */
    public boolean isMainProcess() {
        return getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        // Stays empty when no running process has this pid, and then isMainProcess returns false.
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService
                (Context
                        .ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

}
