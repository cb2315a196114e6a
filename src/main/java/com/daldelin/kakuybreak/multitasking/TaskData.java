/*
 * Mutable holder that ties together a task id, an on/off flag, the Intent that opens the task and
 * the name of its conversation; TaskListNewer stores these and finds them by that name.
 */
package com.daldelin.kakuybreak.multitasking;

import android.content.Intent;

public class TaskData {

    private int taskId;
    private boolean activada;
    private Intent intent;
    /**
     * TaskListNewer.get and remove match entries on this value with equals, so it must equal the
     * topic that callers look up.
     */
    private String convName;

    public TaskData(int taskId, boolean activada, Intent intent, String convName) {
        this.taskId = taskId;
        this.activada = activada;
        this.intent = intent;
        this.convName = convName;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isActivada() {
        return activada;
    }

    public void setActivada(boolean activada) {
        this.activada = activada;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getConvName() {
        return convName;
    }

    public void setConvName(String convName) {
        this.convName = convName;
    }
}
