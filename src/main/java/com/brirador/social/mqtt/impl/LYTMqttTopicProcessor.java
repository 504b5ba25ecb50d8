/*
 * Forwards received topic messages to one registered LYTMQTTObserver; its publish, subscribe and
 * unsubscribe callbacks do nothing.
 */
package com.brirador.social.mqtt.impl;

import com.brirador.social.manager.LYTMQTTObserver;
import com.brirador.social.manager.LYTSubject;
import com.brirador.social.mqtt.req.MqttMessageReq;
import com.brirador.social.observer.LYTObserver;

/**
 * 消息处理实现类，该实现类显示接口，并将接口
 * 处理的消息返回给观察者。
 */
public class LYTMqttTopicProcessor extends LYTTopicProcessor implements LYTSubject{

    /**
     * Holds at most one observer, and a later registration replaces the earlier one.
     */
    private LYTMQTTObserver lytmqttObserver;

    public LYTMqttTopicProcessor(String topic){
        super(topic);
    }

    @Override
    public void onPublishMessage(MqttMessageReq mqttMessage, Throwable throwable) {

    }

    @Override
    public void onSubscribe(Throwable throwable) {

    }

    @Override
    public void onUnsubscribe(Throwable throwable) {

    }


    @Override
    public void onReceiveMessage(LYTTopicProcessor processor, String message) {
        if(null!=lytmqttObserver){
            // A CMD processor's message goes to onReceiveTopicMessage with that processor's topic.
            // Any other message goes to onReceiveMessage with this object's topic field. With no
            // observer, the message is dropped.
            if(processor instanceof LYTCMDTopicProcessor){
                lytmqttObserver.onReceiveTopicMessage(processor.getTopic(), message);
            }else{
                lytmqttObserver.onReceiveMessage(topic, message);
            }
        }
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Observers of any other type are ignored.
        if(observer instanceof LYTMQTTObserver){
           lytmqttObserver=(LYTMQTTObserver)observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        // Compares by reference, so only the observer that is currently registered is cleared.
        if (observer == lytmqttObserver) {
            lytmqttObserver = null;
        }
    }

}
