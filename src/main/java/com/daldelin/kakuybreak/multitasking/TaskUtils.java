/*
 * Checks whether a given task id is among the tasks that the ActivityManager reports for this app.
 */
package com.daldelin.kakuybreak.multitasking;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.daldelin.kakuybreak.application.AppController;

import java.util.List;

public class TaskUtils {

    /**
     * getAppTasks needs API 21, and the annotation only quiets lint, so callers must check the
     * version first. A task that is not running reports id -1 in its info.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean exist(int taskID) {
        ActivityManager manager = (ActivityManager) AppController.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.AppTask> listaTasks = manager.getAppTasks();
        for(ActivityManager.AppTask task:listaTasks){
            if(task.getTaskInfo().id == taskID){
                return true;
            }
        }
        return false;
    }
}
