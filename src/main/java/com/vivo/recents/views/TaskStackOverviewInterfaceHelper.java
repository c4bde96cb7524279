/*
 * Both the constructor and prepare have empty bodies, so calling them has no effect.
 */
package com.vivo.recents.views;

public class TaskStackOverviewInterfaceHelper {

    public TaskStackOverviewInterfaceHelper(){}

    public void prepare(int taskPosition){}
}
