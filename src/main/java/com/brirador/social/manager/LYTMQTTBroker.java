/*
 * Manages one Paho-based MQTT client for the app. setMqttConnectConfig builds the connect options
 * and, given a user name and password, creates the client with file persistence in a cache
 * directory. Connect, publish, subscribe and unsubscribe requests are posted as messages (codes 1
 * to 4) to one background HandlerThread, so these network calls run off the caller's thread and
 * one at a time. The Paho callback turns connection success or loss into local broadcasts,
 * schedules reconnects after a loss, and forwards incoming payloads to the client registered
 * through reqisterClient. Call setMqttConnectConfig before connecting; until a client exists,
 * connect broadcasts a config error and topic requests are ignored.
 */
package com.brirador.social.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirador.social.mqtt.impl.LYTMQTTClientImpl;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import com.brirador.social.mqtt.req.MqttMessageReq;
import com.brirador.social.mqtt.service.LYTMqttAndroidClient;
import com.brirador.social.sdkLog.LogHelper;

import java.io.EOFException;
import java.io.File;
import java.util.Random;

/**
 * mqtt 管理类
 */

public final class LYTMQTTBroker {
 
	private static final String TAG = LYTMQTTBroker.class.getName();
	private  MqttDefaultFilePersistence persistence;
	private  MqttConnectOptions mqttConnectOptions;
	private  LYTMqttAndroidClient mqttAndroidClient;
	private  Context mContext;
	private  LYTMQTTImpl lytmqttImpl;
	private String serverUri; //mqtt服务器地址
	private String clientId; //mqtt连接需要的参数
	private String userName; //mqtt用户名
	private String password; //mqtt密码
	private LocalBroadcastManager localBroadcastManager;
    /**
     * Background thread whose looper runs mCallback; getThread recreates both it and mHandler
     * whenever the thread is missing or has died.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private LYTMQTTClientImpl lytmqttClient;

    int count = 0;
    private boolean isConnect;
    private boolean connected;


    public void onMQTTConnect(){
        onConnect(false);
    }

    /**
     * Schedules what=4 on the background handler after 500 ms. secondConnect travels as the
     * message object, and when true connect adds a random suffix to the client id.
     */
    public void onConnect(boolean secondConnect) {
        getThread();
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(4,secondConnect);
            mHandler.sendMessageDelayed(message,500);
        }
    }


	/**
	 * Gets the broadcast manager and starts the background thread at once, so requests can be
	 * queued before any configuration is set.
	 */
	public LYTMQTTBroker(Context context) {
		mContext = context;
		registeredbroadcast(context);
		getThread();
	}

    /**
     * Synchronized so concurrent callers cannot start two threads. Anything still queued on the
     * old handler is removed before the handler is replaced.
     */
    private synchronized void getThread() {
        if (null == mHandlerThread || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("mqtt connect thread", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            if(null != mHandler ) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
        }
    }

    /**
     * Dispatches on msg.what: 1 publishes an MqttMessageReq, 2 subscribes, 3 unsubscribes, 4
     * connects. Each case checks the object's type first, so a message with the wrong object does
     * nothing. Returning true marks every message as handled.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(msg.obj instanceof MqttMessageReq) {
                        MqttMessageReq mqttMessageReq = (MqttMessageReq) msg.obj;
                        try {
                            // Connecting here can block this thread for up to 30 s. If the
                            // connection still fails, publishMessage drops the request because it
                            // checks isConnected again.
                            if (!isConnected()) {
                                connect(false);
                            }
                            publishMessage(mqttMessageReq);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if(msg.obj instanceof LYTTopicProcessor) {
                        // Subscribe requests that arrive while disconnected are discarded, not
                        // retried.
                        if(isConnected()){
                            LYTTopicProcessor lytTopicProcessor = (LYTTopicProcessor) msg.obj;
                            subscribe(lytTopicProcessor);
                        }
                    }
                    break;
                case 3:
                    if(msg.obj instanceof LYTTopicProcessor) {
                        LYTTopicProcessor lytTopicProcessor = (LYTTopicProcessor) msg.obj;
                        try {
                            unsubscribe(lytTopicProcessor);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if(msg.obj instanceof Boolean){
                        boolean secondConnect = (boolean) msg.obj;
                        try {
                            // Several queued reconnect requests collapse into one: once one
                            // succeeds, the later ones see isConnected and do nothing.
                            if (!isConnected()) {
                                LogHelper.printLogE(TAG, "重连");
                                connect(secondConnect);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            return true;
        }
    };

	public void setLYTMQTTImpl(LYTMQTTImpl lytmqttImpl) {
		this.lytmqttImpl = lytmqttImpl;
	}

	public interface LYTMQTTImpl {
		void onTest();
	}

	/**
	 * 注册广播
	 */
	private void registeredbroadcast(Context context) {
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Paho callback installed on each client that initMqttClient creates. It reports connection
	 * events through broadcasts and hands incoming messages to processMessageArrived.
	 */
	private MqttCallback mqttCallback = new MqttCallbackExtended() {

		/**
		 * 连接成功并且设置缓冲
		 * @param reconnect
		 * @param serverURI
		 */
		@Override
		public void connectComplete(boolean reconnect, String serverURI) {
			try {
				// Publishes made while offline are held in memory, up to 100 messages, and are not
				// persisted to disk. Because deleteOldestMessages is false, a full buffer rejects
				// new messages rather than dropping old ones.
				DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
				disconnectedBufferOptions.setBufferEnabled(true);
				disconnectedBufferOptions.setBufferSize(100);
				disconnectedBufferOptions.setPersistBuffer(false);
				disconnectedBufferOptions.setDeleteOldestMessages(false);
				if (null != mqttAndroidClient) {
						mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
				}
				// A first connect and a reconnect send the same success broadcast; only the log
				// text differs.
				if (reconnect) {
					sendMqttConnectionSuccessBroadcast();
					LogHelper.printLogD(TAG, "Reconnected to : " + serverURI);
				} else {
					LogHelper.printLogD(TAG, "Connected to: " + serverURI);
					sendMqttConnectionSuccessBroadcast();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			// An EOFException cause triggers a reconnect with a randomized client id, and any
			// other cause, including null, reconnects with the configured id. Both go through the
			// delayed what=4 message, in addition to the automatic reconnect enabled in the
			// options.
			sendMqttConnectionErrorBroadcast();
			if (cause instanceof EOFException){
				onConnect(true);
			}else {
				onConnect(false);
			}
			LogHelper.printLogE(TAG, "lost:"+cause);
			if(null != cause) {
				cause.printStackTrace();
			}

		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			try {
				// The payload bytes are decoded with the platform default charset. Exceptions
				// thrown during processing are caught here instead of propagating back into the
				// client.
				processMessageArrived(topic, new String(message.getPayload()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			LogHelper.printLogD(TAG, "deliveryComplete:" + token.getUserContext());
		}
	};

    /*
    * 处理接收到的消息
    * */
    private void processMessageArrived(final String topic, final String message) {
	    
	    LogHelper.printLogI("processMessageArrived", "接收消息主题::"+topic+"::<<<接收消息>>>>:::"+message);
	    
	    // Messages that arrive before reqisterClient has been called are logged and then dropped.
	    if (null != lytmqttClient) {
		    lytmqttClient.processMessageArrived(topic, message);
	    }
    }

    /**
     * 设置连接mqtt服务器的配置
     *
     * @param serverUri
     * @param clientId
     * @param userName
     * @param password
     */
    public LYTMQTTBroker setMqttConnectConfig(String serverUri, String clientId, String userName, String password) {
        // Each call replaces any earlier options object. Keep-alive is 15 s, connection timeout is
        // 30 s and clean session is on; version 4 selects MQTT 3.1.1 in Paho.
        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setConnectionTimeout(30);
        mqttConnectOptions.setKeepAliveInterval(15);
        mqttConnectOptions.setMqttVersion(4);
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
        // A client is created only when both the user name and the password are non-empty.
        // Otherwise connect later sends the config-null broadcast, unless a client from an earlier
        // call still exists.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            mqttConnectOptions.setUserName(userName);
            mqttConnectOptions.setPassword(password.toCharArray());
            initMqttClient();
        }
        return this;
    }

    /**
     * 配置mqtt连接参数后初始化
     *
     */
    File mqttDir;
    /**
     * Closes any previous client first, then makes sure the mqtt_cache directory under the app's
     * files directory exists, because the file persistence stores its data there.
     */
    public void initMqttClient() {
	    if ( null != mqttAndroidClient ) {
		    mqttAndroidClient.close();
	    }
        mqttDir = new File(mContext.getFilesDir(), "/mqtt_cache/");
        if (!mqttDir.exists()) {
            mqttDir.mkdirs();
        }
        // With an empty clientId, no new client is created and the method returns after the
        // directory step.
        if (TextUtils.isEmpty(clientId)){
            return;
        }
        
        mqttAndroidClient = new LYTMqttAndroidClient(mContext, serverUri, clientId,
                persistence = new MqttDefaultFilePersistence(mqttDir.getAbsolutePath()));
        mqttAndroidClient.setCallback(mqttCallback);
    }

    /**
     * mqtt 连接
     */
    public void connect(boolean secondConnect)  {
	    
	    // Failures are reported by local broadcast, not by throwing. No network gives the
	    // network-error intent, and a missing client or missing options gives the init-error
	    // intent.
	    if(!LYTNetworkHelper.isNetworkAvailable(mContext)){
		    LogHelper.printLogE(TAG, "网络失败");
		    sendNetworkeError();
		    return;
	    };
        if (null == mqttAndroidClient || null == mqttConnectOptions) {
            LogHelper.printLogD(TAG, "mqttAndroidClient or mqttConnectOptions is null");
            sendMqttConfigIsNull();
            return;
        }
	    // 因EOF断开重连时在clientId后追加随机数
	    if (secondConnect){
		    // Only the stored base clientId is used, so suffixes do not pile up across reconnects.
		    // For example, "abc" becomes "abc407" with three distinct random digits.
		    mqttAndroidClient.setClientId(clientId+getRandom(3));
	    }
	   
	    try {
		    IMqttToken mqttToken = mqttAndroidClient.connect(mqttConnectOptions);
		    // Blocks the handler thread for up to 30000 ms, so queued publishes and topic requests
		    // wait behind this call.
		    mqttToken.waitForCompletion(30000);
	    } catch (MqttException e) {
		    e.printStackTrace();
		    sendMqttConnectionErrorBroadcast();
		    // After a failed attempt, the method sleeps 50 ms and schedules another attempt 500 ms
		    // later, so back-to-back failures retry about every 550 ms plus the connect time.
		    // connectCount is only ever incremented, so after 80 failures over the broker's
		    // lifetime a failing connect no longer schedules a retry; connectionLost still does.
		    try {
			    Thread.sleep(50);
			    connectCount++;
			    if (connectCount<80){
				    onConnect(false);
			    }
		    } catch (InterruptedException e1) {
			    e1.printStackTrace();
		    }
		    LogHelper.printLogE(TAG,"MqttException:SocketTimeoutException");
	    }

    }
	private int connectCount;
	
	/**
	 * Returns n distinct decimal digits as a string. bitField marks digit k as used by setting bit
	 * k, and a repeated draw is retried. For n = 3, the draws 4, 4, 0, 7 set bits 4, 0 and 7 and
	 * produce "407". n above 10 is rejected because only ten digits exist to pick without repeats.
	 */
	public String getRandom(int n) {
        Random ran = new Random();
        if (n < 1 || n > 10) {
            throw new IllegalArgumentException("cannot random " + n
                    + " bit number");
        }
        if (n == 1) {
            return String.valueOf(ran.nextInt(10));
        }
        int bitField = 0;
        char[] chs = new char[n];
        for (int i = 0; i < n; i++) {
            while (true) {
                int k = ran.nextInt(10);
                if ((bitField & (1 << k)) == 0) {
                    bitField |= 1 << k;
                    chs[i] = (char) (k + '0');
                    break;
                }
            }
        }
        return new String(chs);
    }
    /**
     * 发送消息到服务器
     * @param req
     */
   public void sendMessage(MqttMessageReq req) {
	   // Starts the handler thread if needed, then queues the publish without delay, unlike
	   // connect requests, which wait 500 ms.
	   getThread();
	    if (null != mHandler) {
		    Message message = mHandler.obtainMessage(1,req);
		    message.sendToTarget();
	    }
   }

    /**
     * Closes the client but keeps the reference and leaves the handler thread running.
     */
    public void close()  {
        if (null != mqttAndroidClient) {
            mqttAndroidClient.close();
        }
    }
    /**
     * Calls the LYTMQTTImpl hook first, then broadcasts the success intent. localBroadcastManager
     * is set in the constructor, so none of these senders checks it for null.
     */
    public void sendMqttConnectionSuccessBroadcast() {
        //发送监听mqtt连接成功广播
        if (null != lytmqttImpl) {
            lytmqttImpl.onTest();
        }
	    LogHelper.printLogI("LYTMQTTBroker ","lytmqProcessor:::sendMqttConnectionSuccessBroadcast::");
	    Intent sendSuccess = new Intent(LYTMQTTClientImpl.MQTTCONNECTIONSUCCESS);
        localBroadcastManager.sendBroadcast(sendSuccess);
    }
    /**
     * All these intents are local broadcasts, delivered only to receivers registered in this app's
     * process.
     */
    public void sendMqttConnectionErrorBroadcast() {
        //发送监听mqtt连接失败广播
        Intent sendError = new Intent(LYTMQTTClientImpl.MQTTCONNECTIONERROR);
        localBroadcastManager.sendBroadcast(sendError);
    }

    private void sendMqttConfigIsNull() {
        //mqtt 的配置是空
        Intent sendError = new Intent(LYTMQTTClientImpl.MQTTINITERROR);
        localBroadcastManager.sendBroadcast(sendError);
    }
    public void sendMqttServiceConnectionErrorBroadcast() {
        //发送mqtt 服务异常
        Intent sendError = new Intent(LYTMQTTClientImpl.MQTTSERVICRCONNECTIONERROR);
        localBroadcastManager.sendBroadcast(sendError);
    }

    public void sendMqttUnusualBroadcast() {
        //发送mqtt 服务异常
        Intent sendError = new Intent(LYTMQTTClientImpl.MQTTUNUSUAL);
        localBroadcastManager.sendBroadcast(sendError);
    }
    private void sendNetworkeError(){
	    //发送网络异常
	    Intent sendError = new Intent(LYTMQTTClientImpl.NETWORKEERROE);
	    localBroadcastManager.sendBroadcast(sendError);
    }
	/**
	 * This method does not call getThread, so it uses the handler created earlier. The request is
	 * dropped when no client exists yet, and the connection check happens later on the handler
	 * thread.
	 */
	public void subscribeTopic(LYTTopicProcessor lytTopicProcessor) {
		if(null == mqttAndroidClient){
			LogHelper.printLogD(" lytmqProcessors2", "mqttAndroidClient is null");
			return;
		}
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(2,lytTopicProcessor);
            message.sendToTarget();
        }
    }
	/**
	 * 订阅主题
	 *
	 * @param lytTopicProcessor
	 */
	private void subscribe(final LYTTopicProcessor lytTopicProcessor) {
		try{
			if(null == mqttAndroidClient ){
				LogHelper.printLogI(TAG, "订阅主题失敗 mqttAndroidClient IS NULL");
				return;
			}

			// The processor is passed as the user context and learns the outcome through
			// onSubscribe: null on success, the exception on failure.
			mqttAndroidClient.subscribe(lytTopicProcessor.getTopic(), lytTopicProcessor.getQos(), lytTopicProcessor, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					LogHelper.printLogI(TAG, "订阅主题成功"+lytTopicProcessor.getTopic());
					lytTopicProcessor.onSubscribe(null);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					LogHelper.printLogI(TAG, "订阅主题失败" + lytTopicProcessor.getTopic());
					lytTopicProcessor.onSubscribe(exception);
				}

			});

		}catch (MqttException e){
				e.printStackTrace();
		}
	}
		/**
		 * 订阅主题
		 *
		 * @param lytTopicProcessor
		 */
	public void subscribe(final LYTTopicProcessor lytTopicProcessor, final IMqttActionListener iMqttActionListener) throws MqttException {

			// Runs on the caller's thread rather than the handler's and does not check the client
			// for null, so mqttAndroidClient must already be set. Outcomes go to the given
			// listener, which may be null.
			mqttAndroidClient.subscribe(lytTopicProcessor.getTopic(), lytTopicProcessor.getQos(), lytTopicProcessor, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					if( null != iMqttActionListener ){
						iMqttActionListener.onSuccess(asyncActionToken);
					}
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					if( null != iMqttActionListener){
						iMqttActionListener.onFailure(asyncActionToken, exception);
					}
				}
			});

	}

	/**
	 * 取消订阅消息
	 *
	 * @param lytTopicProcessor
	 */
	public void unsubscribeTopic(LYTTopicProcessor lytTopicProcessor) {
		// Dropped while no client exists; otherwise it runs as what=3 on the handler thread.
		if(null == mqttAndroidClient){
			return;
		}
		getThread();
        if (null != mHandler) {
            Message message = mHandler.obtainMessage(3,lytTopicProcessor);
            message.sendToTarget();
        }
      
	}

	public void unsubscribe(final LYTTopicProcessor lytTopicProcessor) throws MqttException {

		// A null client, a null processor or a null topic each returns quietly without calling
		// onUnsubscribe.
		if (null == mqttAndroidClient) {
			LogHelper.printLogI(TAG, "注销主题成功 mqttAndroidClient IS NULL");
			return;
		}
		if (null == lytTopicProcessor) {

			return;
		}
		if( null == lytTopicProcessor.getTopic()){
			return;
		}

		mqttAndroidClient.unsubscribe(lytTopicProcessor.getTopic(), lytTopicProcessor, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				LogHelper.printLogI(TAG, "注销主题成功" + lytTopicProcessor.getTopic());
				lytTopicProcessor.onUnsubscribe(null);
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				LogHelper.printLogI(TAG, "注销主题失败" + lytTopicProcessor.getTopic());
				lytTopicProcessor.onUnsubscribe(exception);
			}

		});


	}
	/**
	 * Uses the same guards as the other unsubscribe, but here the caller's optional listener hears
	 * the result instead of the processor, and it is called before the log line.
	 */
	public void unsubscribe(final LYTTopicProcessor lytTopicProcessor, final IMqttActionListener iMqttActionListener) throws MqttException {

		if (null == mqttAndroidClient) {
			return;
		}
		if (null == lytTopicProcessor) {

			return;
		}
		if( null == lytTopicProcessor.getTopic()){
			return;
		}

		mqttAndroidClient.unsubscribe(lytTopicProcessor.getTopic(), lytTopicProcessor, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				if( null != iMqttActionListener){
					iMqttActionListener.onSuccess(asyncActionToken);
				}
				LogHelper.printLogI(TAG, "注销主题成功" + lytTopicProcessor.getTopic());
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				if(null != iMqttActionListener){
					iMqttActionListener.onFailure(asyncActionToken, exception);
				}

				LogHelper.printLogI(TAG, "注销主题失败" + lytTopicProcessor.getTopic());
			}

		});


	}


	/**
     * 发布消息到服务器
     *
     * @param mqttMessageReq
     */
    public void publishMessage(MqttMessageReq mqttMessageReq)  {

        // Requests that lack a topic or content are ignored without any report.
        if (null == mqttMessageReq || null == mqttMessageReq.getTopic() || null == mqttMessageReq.getContent()) {
			return;
        }
        // While disconnected the message is dropped.
        if (isConnected()) {
            MqttMessage message = new MqttMessage();
            // QoS 2 requests exactly-once delivery. waitForCompletion has no timeout, so the
            // handler thread is held until the delivery finishes or the call throws.
            message.setQos(2);
            message.setPayload(mqttMessageReq.getContent().getBytes());
            try {
                IMqttDeliveryToken token = mqttAndroidClient.publish(mqttMessageReq.getTopic(), message);
                token.waitForCompletion();
            } catch (MqttException e) {
				e.printStackTrace();
            }
        }

    }

    public boolean isConnected() {
        // All three must hold: a client exists, it reports connected, and options have been set.
        return null != mqttAndroidClient && mqttAndroidClient.isConnected() && null != mqttConnectOptions;
    }

    /**
     * True exactly when connect would stop with the config-null broadcast.
     */
    public boolean optionsIsNull() {
        if (null == mqttAndroidClient || null == mqttConnectOptions) {
            return true;
        }
        return false;

    }

    //注册mqtt消息接收器
    public void reqisterClient(LYTMQTTClientImpl lytmqttClient) {
        // The registered client receives each decoded incoming message, and a later call replaces
        // it.
        this.lytmqttClient = lytmqttClient;
    }

}
