/*
 * An immutable pair of topic and content for one publish.
 */
package com.brirador.social.mqtt.req;

/**
 * 发布消息请求：主题和内容
 */
public class MqttMessageReq {

    private final String topic;
    private final String content;

    public MqttMessageReq(String topic, String content) {
        this.topic = topic;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }
}
