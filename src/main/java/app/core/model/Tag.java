/*
 * Labels something with a category, label and source, stamped with the creation time in
 * milliseconds; toString joins the three with slashes and appends the time as a Date.
 */
package app.core.model;

import java.util.Date;

public class Tag {
    /**
     * Shared constant whose three fields are all STATIC; its timestamp is fixed when the class is
     * initialised, not when the constant is used.
     */
    public static final Tag COMMAND = new Tag("STATIC", "STATIC", "STATIC");
    protected String category;
    protected String label;
    protected String source;
    protected long timestamp;

    public Tag(String category, String label, String source)  {
        this.setCategory(category);
        this.setLabel(label);
        this.setSource(source);
        this.setTimestamp(System.currentTimeMillis());
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return category + "/" +
                label + "/" +
                source + "/" +
                new Date(timestamp);
    }
}
