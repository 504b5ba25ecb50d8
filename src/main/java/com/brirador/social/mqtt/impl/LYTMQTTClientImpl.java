package com.brirador.social.mqtt.impl;

import android.content.Context;

import java.util.Set;

/**
 * Contract of the MQTT client: connecting, subscribing, sending, and keeping processors with their
 * topic sets. init and setLYTMqttDefaultFilePersistence return the client, so setup calls can be
 * chained.
 */
public interface LYTMQTTClientImpl {

    /**
     * The value ends in "2" and differs from the constant's name, so code matching the literal
     * name will not match it.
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

    public LYTMQTTClientImpl init(Context context);

    LYTMQTTClientImpl setLYTMqttDefaultFilePersistence(String tmpDir);

    boolean isOptionsIsNull();

    void onMQTTConnect(final String appkey,String userId, String companyCode, String secretKey);

    void subscribeTopic(LYTMQProcessor sauthly, LYTTopicProcessor topic);
    void unsubscribeTopic(final LYTMQProcessor mqProcessor, String topic);

    void unsubscribeTopic(final LYTMQProcessor mqProcessor, LYTTopicProcessor lytTopicProcessor);

    boolean containsClient(final LYTMQProcessor mqProcessor);

    /**
     * These overloads differ by the third argument: a message id string, a LYTMQProcessor, or
     * nothing.
     */
    void sendMessage(final String topic, String message, String messageId, boolean needRetry);

    void sendMessage(final String topic, String message, LYTMQProcessor lytmqProcessor, boolean needRetry);

    void sendMessage(String topic, String journey, boolean needRetry);

    void sendCMDMessage(String topic, String journey, boolean needRetry);

    void disconnect();

    boolean isConnected();

    boolean optionsIsNull();

    boolean isAndroidClientWithNull();

    boolean unsubscribeAllTopic(final String topic);

    void postDelayed(final String errorMessage);

    void onPersistenceMessage(String messageId, String topic);

    void deleteMessage(String messageId);

    /**
     * qos is passed as a String here, not an int.
     */
    boolean isSubscribeTopic(String topicName, String qos);

    /**
     * Takes the processor together with its topic set, the same pairing LYTRegio.putClientInfo
     * stores.
     */
    boolean registerClient(LYTMQProcessor mqProcessor,Set<LYTTopicProcessor> set);

    boolean cancelClient(final LYTMQProcessor mqProcessor);
    void subscribeBasicTopic(LYTMQProcessor sauthly);

    void subscribeBasicTopic(Set<LYTTopicProcessor> lytmqProcessor);
    void processMessageArrived(String topic, final String message);
}
