/*
 * Wraps Paho's asynchronous client. Calls that need a client throw MqttException while none
 * exists, and setBufferOpts does nothing while none exists. connect and close are synchronized so
 * that they build and release the client one at a time.
 */
package com.brirador.social.mqtt.service;

import android.content.Context;

import com.brirador.social.sdkLog.LogHelper;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The SDK's MQTT client over Paho's MqttAsyncClient. The Paho client is built by connect, so a
 * client id changed with setClientId is used by the next connect, and connect works again after
 * close.
 */
public class LYTMqttAndroidClient {

    private static final String TAG = LYTMqttAndroidClient.class.getName();
    private final String serverUri;
    private String clientId;
    private final MqttClientPersistence persistence;
    private MqttCallback callback;
    /**
     * Volatile so that isConnected and client() can read it without taking the lock that connect
     * and close hold.
     */
    private volatile MqttAsyncClient client;

    public LYTMqttAndroidClient(Context context, String serverUri, String clientId, MqttClientPersistence persistence) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.persistence = persistence;
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
        // The callback is kept so that a client built later by connect also receives it.
        if (null != client) {
            client.setCallback(callback);
        }
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public synchronized IMqttToken connect(MqttConnectOptions options) throws MqttException {
        // A client built for an older client id is closed first, so the next line builds one for
        // the current id.
        if (null != client && !clientId.equals(client.getClientId())) {
            close();
        }
        if (null == client) {
            client = new MqttAsyncClient(serverUri, clientId, persistence);
            client.setCallback(callback);
        }
        return client.connect(options);
    }

    public boolean isConnected() {
        // Reads the field once, because close may set it to null between the null check and the
        // call.
        MqttAsyncClient current = client;
        return null != current && current.isConnected();
    }

    /**
     * Throws MqttException, as Paho does while disconnected, when there is no client.
     */
    private MqttAsyncClient client() throws MqttException {
        MqttAsyncClient current = client;
        if (null == current) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return current;
    }

    /**
     * Subscribe, unsubscribe and publish all go through client(), so before connect or after close
     * they throw instead of failing with a NullPointerException.
     */
    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        return client().subscribe(topic, qos, userContext, listener);
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener listener) throws MqttException {
        return client().unsubscribe(topic, userContext, listener);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client().publish(topic, message);
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        if (null != client) {
            client.setBufferOpts(bufferOpts);
        }
    }

    /**
     * Ends the connection and releases the Paho client.
     */
    public synchronized void close() {
        if (null == client) {
            return;
        }
        try {
            if (client.isConnected()) {
                // Quiesce time 0 and a 1000 ms wait for the disconnect to finish.
                client.disconnectForcibly(0, 1000);
            }
            client.close();
        } catch (MqttException e) {
            LogHelper.printLogE(TAG, "close:" + e);
        }
        // Cleared even when disconnecting or closing failed, so the next connect builds a new
        // client.
        client = null;
    }
}
