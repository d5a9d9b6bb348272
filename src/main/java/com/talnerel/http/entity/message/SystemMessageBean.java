/*
 * System message with an id, title, content and publish time, inheriting its tap target from
 * BaseMessageBean. It matches ActivityMessageBean minus the button name and image path, and like
 * it stores every value as an unchecked string.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * A system message.
 */
public class SystemMessageBean extends BaseMessageBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String publish_time;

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

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }
}
