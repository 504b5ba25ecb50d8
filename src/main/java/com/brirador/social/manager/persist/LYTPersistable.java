package com.brirador.social.manager.persist;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * Data that a LYTMqttPersistence stores: its header bytes, then its payload bytes.
 */
public interface LYTPersistable {

	byte[] getHeaderBytes() throws MqttPersistenceException;

	int getHeaderLength() throws MqttPersistenceException;

	int getHeaderOffset() throws MqttPersistenceException;

	byte[] getPayloadBytes() throws MqttPersistenceException;

	int getPayloadLength() throws MqttPersistenceException;

	int getPayloadOffset() throws MqttPersistenceException;

	void setPersistable(String message) throws MqttPersistenceException;
}
