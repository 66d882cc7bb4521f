/*
 * Pairs a fixed fn number and name with an icon string that starts empty and is the only field
 * that can change after construction.
 */
package com.cyreria.operation.ui.debug.protocol3761.model;

public class TaskDataModel {
    private int fn;
    private String icon;
    private String name;

    public TaskDataModel(int fn, String name){
        this.fn = fn;
        this.name = name;
        icon = "";
    }

    public int fn() {
        return fn;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String icon() {
        return icon;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "TaskDataModel{" +
                "fn=" + fn +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
