package com.bellavia.lib.couch.model;

/**
 * A post's image, as mapped from JSON.
 */
public class Image {

    private String url;
}
