/*
 * Reads a campaign entry from a Post: the content holds the percentage as decimal text, and the
 * title's first three characters, upper-cased, give the month label.
 */
package com.bellavia.lib.campanha.model;

import com.bellavia.lib.couch.model.Post;

public class Donate extends Post {

    public Integer getPercent(){
        return Integer.parseInt(getContent());
    }

    public String getMonth(){
        return getTitle().substring(0, 3).toUpperCase();
    }

    @Override
    public String toString() {
        return "mount: " + " " + getMonth() + ", percent:" + getPercent();
    }
}
