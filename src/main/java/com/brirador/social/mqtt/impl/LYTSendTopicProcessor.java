/*
 * Base for topic processors created with needRegTopic false, whose subscribe and unsubscribe
 * callbacks default to doing nothing.
 */
package com.brirador.social.mqtt.impl;

/**
 * 消息处理抽象类实现该类可订阅多个topic，其中一个topic为定义的topic，其他topic为注册的临时topic
 */
public abstract class LYTSendTopicProcessor extends LYTTopicProcessor {

    /**
     * 定义的topic，在注册时便进行注册
     * @param topic
     */
    public LYTSendTopicProcessor(String topic){
        super(topic);
        // Must follow super, because the super constructor sets needRegTopic to true.
        setNeedRegTopic(false);
    }

    public LYTSendTopicProcessor(String topic,int qos){
        super(topic,qos);
        setNeedRegTopic(false);
    }

    /**
     * 订阅事件回调方法
     * @param throwable
     */
    public void onSubscribe(Throwable throwable){

    }

    /**
     * 取消订阅事件回调方法
     * @param throwable
     */
    public void onUnsubscribe(Throwable throwable){
        
    }

}
