/*
 * Two light modes, each with the label string that Settings stores.
 */
package com.sun.shining.dark.multifunc.flashlight.app;

public enum Mode {

    Flash("Flash"), Screen("Screen");

    private String label;

    private Mode(String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
