/*
 * Holds a post document, filled by Gson from the document's properties. Field names must match the
 * stored keys, so renaming a field changes which key it reads. Most accessors are plain. The
 * exceptions turn stored epoch seconds into a Date, create AdditionalData on first access, and
 * build share text from widget, content, title and link.
 */
package com.bellavia.lib.couch.model;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Post's model
 */

public class Post {

    private String id, link, source, source_id, type, title, content, source_slug;
    /**
     * Seconds since the epoch, as getDate multiplies it by 1000.
     */
    private Long date;
    private Image image_url;
    private Action[] action;
    private String widget;
    private Object key;
    private Boolean reader, like;
    private AdditionalData additional_data;
    /**
     * Maps the stored "_id" key, separate from the "id" property that the views emit as their key.
     */
    private String _id;

    public Post() {
    }

    public String getSource_slug() {
        return source_slug;
    }

    public void setSource_slug(String source_slug) {
        this.source_slug = source_slug;
    }

    public AdditionalData getAdditional_data() {

        // Created on first access so callers need no null check; a new instance reports 0 likes.
        if(additional_data == null)
            additional_data = new AdditionalData();
        return additional_data;
    }

    public void setAdditional_data(AdditionalData additional_data) {
        this.additional_data = additional_data;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getDate() {
        // Converts seconds to milliseconds, so 1500 becomes 1500000. A null date makes unboxing
        // throw NullPointerException.
        return new Date(date * 1000);
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Image getImage_url() {
        return image_url;
    }

    public void setImage_url(Image image) {
        this.image_url = image;
    }

    public Action[] getAction() {
        return action;
    }

    public String getFirstAction() {
        // Requires a non-empty action array and reads only the first element's Android value.
        return getAction()[0].getAndroid();
    }

    public void setAction(Action[] action) {
        this.action = action;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Boolean getReader() {
        return reader;
    }

    public void setReader(Boolean reader) {
        this.reader = reader;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");

        StringBuilder result = new StringBuilder();
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(NEW_LINE);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                System.out.println(ex);
            }
            result.append(NEW_LINE);
        }
        result.append("}");

        return result.toString();
    }

    public String getShareText() {
        String share = "";
        // Widget must be non-null. For "doacao", content is shown as a percentage in a fixed
        // sentence, so "40" yields a message stating 40%. Any other widget shares the title. In
        // both cases a blank line and the link follow.
        if(getWidget().equals("doacao"))
            share = "Estamos em " + getContent() + "%, com sua ajuda a Canção Nova conseguirá alcançar os 100%.";
        else
            share = this.getTitle();
        return share + "\n\n" + this.getLink();
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
