/*
 * Base for a handler bound to one topic, holding its QoS and a needRegTopic flag, with abstract
 * callbacks for receive, publish, subscribe and unsubscribe results.
 */
package com.brirador.social.mqtt.impl;

import com.brirador.social.mqtt.req.MqttMessageReq;

/**
 * 消息处理抽象类实现该类可订阅多个topic,客户端接收到多个topic其中之一的消息，会回调对用的接口。
 */
public abstract class LYTTopicProcessor {

    /**
     * Public, and read directly by LYTMqttTopicProcessor as well as through getTopic; LYTRegio
     * compares it with equals.
     */
    public String topic;
    private int qos;
    /**
     * 是否需要注册topic,默认TRUE
     * true ：定义的topic，表示两个方向都可以用的topic，此类topic在服务注册时便进行注册订阅
     * 该类topic在取消订阅后不会再进行订阅
     * false ：单方向使用的topic,该类topic在注册时不会直接进行注册，如普通订阅方式，这类订阅不受订阅主题上限限制
     * 该类topic在取消订阅后不会再进行订阅
     */
    private boolean needRegTopic;

    /**
     * 默认qos等级为1
     * @param topic
     */
    public LYTTopicProcessor(String topic){
        this(topic,1);
    }

    public LYTTopicProcessor(String topic,int qos){
        this.topic=topic;
        this.qos=qos;
        // Every constructor path ends here, so the flag starts true, and subclasses such as
        // LYTSendTopicProcessor clear it afterwards.
        setNeedRegTopic(true);
    }

    public abstract void onReceiveMessage(LYTTopicProcessor processor, String message);

    public abstract void onPublishMessage(MqttMessageReq mqttMessage, Throwable throwable);

    public abstract void onSubscribe(Throwable throwable);

    public abstract void onUnsubscribe(Throwable throwable);

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    public boolean isNeedRegTopic() {
        return needRegTopic;
    }

    public void setNeedRegTopic(boolean needRegTopic) {
        this.needRegTopic = needRegTopic;
    }
}
