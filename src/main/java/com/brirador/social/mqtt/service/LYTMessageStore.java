package com.brirador.social.mqtt.service;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.Iterator;

/**
 * A store for incoming messages
 */
interface LYTMessageStore {


    /**
     * Store an incoming message
     *
     * @param clientHandle the client handle to which the message arrived
     * @param topic        the topic on which the message was published
     * @param message      the message to be stored
     * @return a reference to the store, or "null" if the message could not be stored
     */
    String storeArrived(String clientHandle, String topic, MqttMessage message);

    /**
     * Discard an arrived message
     *
     * @param handle the handle to the message being removed
     * @param id     the id of a message to be discarded
     * @return true if deleted, false if it didn't exist
     */
    boolean discardArrived(String handle, String id);


    /**
     * Get all arrived messages
     *
     * @param handle the handle to the client for which arrived messages will be retrieved
     * @return messages
     */
    Iterator<StoredMessage> getAllArrivedMessages(String handle);

    /**
     * Discards all arrived messages that are associated with a particular client handle.
     *
     * @param handle Discards all arrived messages that are associated with a particular client handle.
     */
    void clearArrivedMessages(String handle);


    /**
     * Close the persistence store
     */
    void close();


    /**
     * Interface describing a received message that has been stored
     */
    interface StoredMessage {
        /**
         * @return the id under which the message has been stored
         */
        String getMessageId();

        /**
         * @return the id of the client handle to which the message was delivered
         */
        String getClientHandle();

        /**
         * @return the topic on which the message was published
         */
        String getTopic();

        /**
         * @return the MQTT message
         */
        MqttMessage getMessage();
    }

}
