package com.bellavia.lib.couch.model;

/**
 * What a post opens; android holds the target for this platform.
 */
public class Action {

    private String android;

    public String getAndroid() {
        return android;
    }
}
