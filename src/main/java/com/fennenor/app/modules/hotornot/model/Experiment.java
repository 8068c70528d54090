/*
 * Holds an experiment's title in a single public, mutable field.
 */
package com.fennenor.app.modules.hotornot.model;

public class Experiment {

    public String title;
}
