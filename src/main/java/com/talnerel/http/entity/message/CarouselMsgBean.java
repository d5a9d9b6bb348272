/*
 * Serializable record of one scrolling message: an id, its text and a message_type string. Unlike
 * the activity and system message beans it does not extend BaseMessageBean, so it carries no
 * tap-target fields.
 */
package com.talnerel.http.entity.message;

import java.io.Serializable;

/**
 * The message the home page scrolls.
 */
public class CarouselMsgBean implements Serializable {
    private String id;
    private String content;
    private String message_type;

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

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }
}
