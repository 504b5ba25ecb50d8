/*
 * Describes one MQTT connection client: its region list, QoS, identity fields and secret key. It
 * also declares abstract callbacks for registration, unbundling, connection, network loss,
 * persistence, sending and receipt. LYTRegio keys its registry on these objects and finds them by
 * getAppkey and getRegion, calling equals and contains on those values, so both must be set before
 * such lookups.
 */
package com.brirador.social.mqtt.impl;

import com.brirador.social.manager.LYTNetworkHelper;

import java.util.List;

/**
 * 消息处理抽象类实现该类可订阅多个topic,客户端接收到多个topic其中之一的消息，会回调对用的接口。
 *一个lytmqProcessor可能要注册多个topicProcessor
 */
public abstract class LYTMQProcessor{


	/**
	 * This field is public and getRegion returns it as is, so the caller's list is shared, not
	 * copied.
	 */
	public List<String> region;
	private int qos;
	private String userId;
	private String appkey;
	private String companyCode;
	private String secretKey;
	private LYTNetworkHelper lytNetworkHelper;
	/**
	 * Public and set here only through setHeartbeat; nothing in this class reads it.
	 */
	public boolean heartbeat;

	/**
	 *
	 * @param region
	 */
	public LYTMQProcessor(List<String> region){
		// The default QoS is 1 here, but the constructor taking a region and a secret key sets no
		// QoS, which leaves it at 0.
		this(region,1);
	}

	/**
	 *
	 * @param region
	 * @param qos
	 */
	public LYTMQProcessor(List<String> region,int qos){
		this.region=region;
		this.qos=qos;
	}

	/**
	 *
	 * @param region
	 * @param qos
	 * @param secretKey
     */
	public LYTMQProcessor(List<String> region,int qos,String secretKey){
		this.region=region;
		this.qos=qos;
		this.secretKey=secretKey;
	}

	/**
	 *
	 * @param region
	 * @param secretKey
     */
	public LYTMQProcessor(List<String> region,String secretKey){
		this.region=region;
		this.secretKey=secretKey;
	}

	/**
	 * 得到用户注册MQTT ID
	 *
	 * @return
     */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设置用户注册MQTT ID
	 *
	 * @param userId
     */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	/**
	 * Each concrete processor implements the callbacks below. onReceiveMessage has two overloads,
	 * one with the topic and one without.
	 */
	public abstract void registerSuccess(LYTMQProcessor mqProcessor);

	public abstract void registerError(Throwable throwable);

	public abstract void unbundlingSuccess(LYTMQProcessor mqProcessor);

	public abstract void unbundlingError(Throwable throwable);

	public abstract void onMqttConnectionSuccess();

	/**
	 *
	 * @param throwable
     */
	public abstract void onMqttConnectionError(Throwable throwable);

	public abstract void onMqttUnusual();


	public abstract void onNetworkDisconnection();

	/**
	 *
	 * @param messageId
	 * @param topic
	 * @param plainMessage
     */
	public abstract void onPersistenceMessage(String messageId, String topic, String plainMessage);

	/**
	 *
	 * @param messageId
     */
	public abstract void onDeleteMessage(String messageId);

	/**
	 *
	 * @param message
	 */
	public abstract void onReceiveMessage(String message);

	public void setHeartbeat(boolean heartbeat) {
		this.heartbeat = heartbeat;
	}

	/**
	 * 发送消息成功回调
	 * @param content
     */
	public abstract void onSendSuccesMessage(String content, long chatIndex, long sendTime);

	/**
	 * 发送消息错误回调
	 * @param messageId
     */
	public abstract void onSendErrorMessage(String messageId);

	public List<String> getRegion() {
		return region;
	}

	public int getQos() {
		return qos;
	}


	public abstract void onReceiveMessage(String topic, String message);

	public abstract void initMQTT();

	public void setRegion(List<String> region) {
		this.region = region;
	}

	public void setQos(int qos) {
		this.qos = qos;
	}

	public abstract void doConnected();

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
