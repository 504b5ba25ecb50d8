package com.brirador.social.manager;

import com.brirador.social.observer.LYTObserver;

/**
 * Receives the messages a LYTMqttTopicProcessor relays.
 */
public interface LYTMQTTObserver extends LYTObserver {

    void onReceiveMessage(String topic, String message);

    /**
     * Messages of a LYTCMDTopicProcessor, with that processor's own topic.
     */
    void onReceiveTopicMessage(String topic, String message);
}
