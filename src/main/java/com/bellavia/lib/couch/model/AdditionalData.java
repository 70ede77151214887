/*
 * Holds a post's like count as a string, reading a null count as "0". Its toString prints, by
 * reflection, each field declared in this class.
 */
package com.bellavia.lib.couch.model;

import java.lang.reflect.Field;

public class AdditionalData {

    private String total_likes;

    public String getTotal_likes() {
        // The replacement is stored, so later reads through this getter also see "0".
        if (total_likes == null)
            total_likes = "0";
        return total_likes;
    }

    /**
     * Negative counts are clamped to zero, so "-3" gives 0 and "12" gives 12. A non-numeric string
     * makes parseInt throw NumberFormatException.
     */
    public int getTotal_likes_int(){
        int result = Integer.parseInt(getTotal_likes());
        if (result < 0)
            result = 0;
        return result;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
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
}
