package com.brirador.social.manager.persist;

/**
 * The stored form of a sent message, kept as JSON: the sender's secret key, the content and the
 * topic.
 */
public class WireMessage {

    private String key;
    private String content;
    private String topic;

    public WireMessage(String key, String content, String topic) {
        this.key = key;
        this.content = content;
        this.topic = topic;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }
}
