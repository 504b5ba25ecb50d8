package com.brirador.social.manager.persist;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class LYTWireMessage implements LYTPersistable {

	/**
	 * Null until setPayload or setPersistable is called.
	 */
	private byte[] payload;


	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	public byte[] getHeaderBytes() throws MqttPersistenceException {
		// The whole stored content is exposed as header bytes, with header offset 0 and its full
		// length; the payload is empty.
		return payload;
	}
	@Override
	public void setPersistable(String message) throws MqttPersistenceException {
		// String.getBytes uses the platform default charset.
		payload=message.getBytes();
	}
	@Override
	public int getHeaderLength() throws MqttPersistenceException {
		return payload.length;
	}
	@Override
	public int getHeaderOffset() throws MqttPersistenceException {
		return 0;
	}
	@Override
	public byte[] getPayloadBytes() throws MqttPersistenceException {
		return new byte[0];
	}
	@Override
	public int getPayloadLength() throws MqttPersistenceException {
		return 0;
	}
	@Override
	public int getPayloadOffset() throws MqttPersistenceException {
		return 0;
	}
}
