/*
 * Declares the MQTT client operations: setup, connect, subscribe and unsubscribe per processor,
 * send with or without persistence, and registration of processors with their topic sets. It also
 * holds the string constants shared by its implementations.
 */
package com.brirador.social.mqtt.impl;

import android.content.Context;

import java.util.Set;

public interface LYTMQTTClientImpl {

    /**
     * Interface fields are implicitly public static final constants.
     */
    String MQTTCONNECTIONSUCCESS = "MQTTCONNECTIONSUCCESS2";
    String MQTTCONNECTIONERROR = "MQTTCONNECTIONERROR";
    String MQTTUNUSUAL = "MQTTUNUSUAL";
    String MQTTSERVICRCONNECTIONERROR = "MQTTSERVICRCONNECTIONERROR";
    String NETWORKEERROE = "NETWORKEERROE";
    String MQTTINITERROR = "MQTTINITERROR";
    String MQTTTOPIC = "MQTTTOPIC";
    String MESSAGERROR = "MESSAGERROR";
    String MESSAGEKEY = "MESSAGEKEY";

    /**
     * Returns the client type, so setLYTMqttDefaultFilePersistence can be chained after it.
     */
    public LYTMQTTClientImpl init(Context context);

    LYTMQTTClientImpl setLYTMqttDefaultFilePersistence(String tmpDir);

    boolean isOptionsIsNull();

    void onMQTTConnect(String serverUri, String clientId, String userName, String password);

    /**
     * Subscribing takes a topic processor, while unsubscribing also accepts a bare topic string.
     */
    void subscribeTopic(LYTMQProcessor mqProcessor, LYTTopicProcessor topic);
    void unsubscribeTopic(final LYTMQProcessor mqProcessor, String topic);

    void unsubscribeTopic(final LYTMQProcessor mqProcessor, LYTTopicProcessor lytTopicProcessor);

    boolean containsClient(final LYTMQProcessor mqProcessor);

    /**
     * These overloads differ by the third argument: the form to store, a LYTMQProcessor, or
     * nothing.
     */
    void sendMessage(final String topic, String message, String persistenceMessage, boolean isPersistence);

    void sendMessage(final String topic, String message, LYTMQProcessor lytmqProcessor, boolean isPersistence);

    void sendMessage(String topic, String message, boolean isPersistence);

    void sendCMDMessage(String topic, String message, boolean isPersistence);

    void disconnect();

    boolean isConnected();

    boolean optionsIsNull();

    boolean isAndroidClientWithNull();

    boolean unsubscribeAllTopic(final String appkey);

    void postDelayed(final String action);

    void onPersistenceMessage(String messageKey, String content);

    void deleteMessage(String messageId);

    /**
     * Takes an appkey and a topic, the same inputs as LYTRegio.containsKeyTopic.
     */
    boolean isSubscribeTopic(String appKey, String topic);

    /**
     * Its arguments have the same types as those of LYTRegio.putClientInfo.
     */
    boolean registerClient(LYTMQProcessor mqProcessor,Set<LYTTopicProcessor> set);

    boolean cancelClient(final LYTMQProcessor mqProcessor);
    void subscribeBasicTopic(LYTMQProcessor mqProcessor);

    void subscribeBasicTopic(Set<LYTTopicProcessor> topics);
    void processMessageArrived(String topic, final String message);
}
