/*
 * Activity message whose own text and image fields sit on top of the tap-target fields inherited
 * from BaseMessageBean. All values are strings stored as given; publish_time is not parsed, and no
 * field is checked for null or empty.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * An activity message.
 */
public class ActivityMessageBean extends BaseMessageBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String publish_time;
    private String button_name;
    private String image_path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Accessor names keep the underscores of the fields they wrap, such as publish_time, so
     * renaming a field means renaming its pair of accessors too.
     */
    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getButton_name() {
        return button_name;
    }

    public void setButton_name(String button_name) {
        this.button_name = button_name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
