/*
 * Keeps one process-wide list of soft references to live activities so the app can finish them all
 * at once or shut down entirely. Activities register and unregister their own SoftReference;
 * finishAll walks the list, and exitApp finishes everything and then kills the process.
 */
package com.bellelin.imm.application;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity管理栈
 */
public class ActivityStack {
    private static ActivityStack instance;
    private List<SoftReference<Activity>> activityRefs;


    private ActivityStack() {
        activityRefs = new LinkedList<SoftReference<Activity>>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }


    /**
     * 向管理栈里添加Activity
     */
    public void addActivity(SoftReference<Activity> activity) {
        activityRefs.add(activity);
    }

    /**
     * 删除出栈的Activity
     */
    public void removeActivity(SoftReference<Activity> activity) {
        // Removal matches by SoftReference equality, which is identity, so callers must pass the
        // same reference object they added.
        activityRefs.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        for (int i = 0; i < activityRefs.size(); i++) {
            Activity activity = activityRefs.get(i).get();
            // A reference cleared by the collector yields null and is skipped; its entry stays in
            // the list.
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * 关闭应用程序
     */
    public void exitApp() {
        try {
            finishAll();
            //杀死应用进程
            android.os.Process.killProcess(android.os.Process.myPid());
            //退出应用程序
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
