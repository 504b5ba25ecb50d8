/*
 * Marks topic processors whose messages LYTMqttTopicProcessor reports through
 * onReceiveTopicMessage with their own topic.
 */
package com.brirador.social.mqtt.impl;

/**
 * 消息处理抽象类实现该类可订阅多个topic,客户端接收到多个topic其中之一的消息，会回调对用的接口。
 */
public abstract class LYTCMDTopicProcessor extends LYTTopicProcessor {

    public LYTCMDTopicProcessor(String topic){
        super(topic);
    }

}
