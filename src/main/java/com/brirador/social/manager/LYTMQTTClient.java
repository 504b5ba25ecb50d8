/*
 * Keeps one shared MQTT client between a broker wrapper and any number of registered business
 * processors, each found by app key or secret key. init must run first: it builds the broker, the
 * processor registry and the network listener, and registers a local broadcast receiver.
 * setLYTMqttDefaultFilePersistence must run before any send that asks for persistence and before
 * any receipt arrives, since both read the store. Outgoing messages can be stored under their
 * message id and are then published through the broker. Incoming messages go to two thread pools
 * and are parsed as JSON arrays; each is either matched against the store as a send receipt or
 * routed to the processors whose app key is the topic's first segment. Connection, network and
 * stored-message events arrive as local broadcasts and are passed on to the processors from the
 * receiver.
 */
package com.brirador.social.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirador.social.LYTMqttPersistenceException;
import com.brirador.social.manager.persist.LYTMqttDefaultFilePersistence;
import com.brirador.social.manager.persist.LYTMqttPersistence;
import com.brirador.social.manager.persist.LYTPersistable;
import com.brirador.social.manager.persist.LYTWireMessage;
import com.brirador.social.manager.persist.WireMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.brirador.social.mqtt.impl.LYTMQProcessor;
import com.brirador.social.mqtt.impl.LYTMQTTClientImpl;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import com.brirador.social.mqtt.req.MqttMessageReq;
import com.brirador.social.mqtt.utils.GsonUtils;
import com.brirador.social.msg.LYTReceiptMessage;
import com.brirador.social.sdkLog.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LYTMQTTClient implements LYTMQTTClientImpl, LYTMQTTObserver {

    /**
     * Shared instance created lazily by get(); mLock guards its creation, so concurrent first
     * calls still yield one object.
     */
    private static LYTMQTTClient mInstance;
    private static final Object mLock = new Object();

    /**
     * Created once in init and never replaced; most send, subscribe and status methods use it
     * without a null check, so they depend on init having run.
     */
    LYTMQTTBroker lytmqttBroker;
    /**
     * Message store keyed by message id; set only by setLYTMqttDefaultFilePersistence and read by
     * persistent sends, receipt handling and deleteMessage.
     */
    private LYTMqttPersistence persistence;
    private LYTNetworkHelper lytNetworkHelper;
    private Context context;
    // 注册各个业务客户端
    private LYTRegioImpl lytRegio;

    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private MQTTLocalReceiver localReceiver;
    private LYTPersistable lytPersistable;
    /**
     * serverUri and clientId are saved by onMQTTConnect so doConnected can reconnect later;
     * clientId holds the id without the timestamp suffix that the broker is given.
     */
    private String serverUri;
    private String clientId;
    private String userName;

    /**
     * 指定固定次数的线程池
     */
    private static ExecutorService receiveMessagePool = Executors.newFixedThreadPool(5);
    /**
     * Incoming messages run on two static five-thread pools, so several can be parsed at once, and
     * processor callbacks may arrive out of order and off the main thread.
     */
    private static ExecutorService receiveTopicMessagePool = Executors.newFixedThreadPool(5);

    /**
     * get() returns the shared instance; an instance built here directly shares only the static
     * thread pools with it.
     */
    public LYTMQTTClient() {
    }

    public static LYTMQTTClient get() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new LYTMQTTClient();
            }
            return mInstance;
        }
    }


    /**
     * Repeated calls create each component only when it is missing, and the network helper with
     * its listener is registered only on the first call. The context is replaced on every call and
     * is what registeredbroadcast and the persistence store use.
     */
    @Override
    public synchronized LYTMQTTClientImpl init(Context context) {
        this.context = context;
        if (null == lytmqttBroker) {
            lytmqttBroker = new LYTMQTTBroker(context);
        }
        if (null == lytRegio) {
            lytRegio = new LYTRegio();
        }
        if (null == lytPersistable) {
            lytPersistable = new LYTWireMessage();
        }
        lytmqttBroker.reqisterClient(this);
        if (lytNetworkHelper == null) {
            lytNetworkHelper = new LYTNetworkHelper();
            lytNetworkHelper.setNetworkChangeListener(networkChangeListener);
            lytNetworkHelper.reqister(context);// 广播注册网络
        }

        registeredbroadcast();
        return this;
    }


    //监听注册相应的广播事件
    private synchronized void registeredbroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The filter and receiver are built once; init registers the receiver again only after
        // taking it off, so each broadcast reaches it once.
        if (null == intentFilter) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(MQTTCONNECTIONSUCCESS);// mqtt 连接成功
            intentFilter.addAction(MQTTCONNECTIONERROR);//mqtt 连接失败
            intentFilter.addAction(MQTTSERVICRCONNECTIONERROR);
            intentFilter.addAction(NETWORKEERROE);// 网络出错
            intentFilter.addAction(MQTTUNUSUAL);// mqtt 异常
            intentFilter.addAction(MESSAGERROR);
            intentFilter.addAction(MQTTINITERROR);

        }
        if (null == localReceiver) {
            localReceiver = new MQTTLocalReceiver();
        }
        //注册本地广播  收一些mqtt的广播
        localBroadcastManager.unregisterReceiver(localReceiver);
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Only the first call builds and opens the store; later calls with another dir are ignored. If
     * open fails, the error is only printed and the store is kept anyway.
     */
    @Override
    public LYTMQTTClientImpl setLYTMqttDefaultFilePersistence(String dir) {
        if (null == persistence) {
            persistence = new LYTMqttDefaultFilePersistence(dir);
            persistence.init(context);
            try {
                persistence.open("C", "MQ");
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Linear search of the registered processors; the first whose secret key equals the given one
     * wins, and null means no match. The key must not be null, because equals is called on it.
     */
    private LYTMQProcessor getProcessor(String secretkey) {
        List<LYTMQProcessor> cjmqProcessors = lytRegio.getRegionList();
        if (null != cjmqProcessors) {
            for (LYTMQProcessor lytmqProcessor : cjmqProcessors) {
                if (secretkey.equals(lytmqProcessor.getSecretKey())) {
                    return lytmqProcessor;
                }
            }
        }
        return null;
    }

    /**
     * The broker gets clientId with the current time in milliseconds appended, so each connect
     * uses a new id; for example, clientId "abc" at time 12345 becomes "abc12345". The plain id is
     * kept for doConnected.
     */
    @Override
    public void onMQTTConnect(String serverUri, String clientId, String username, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = username;
        if (null != lytmqttBroker) {
            lytmqttBroker.setMqttConnectConfig(serverUri, clientId + System.currentTimeMillis(), username, password);
            onMQTTConnect();
        } else {
            LogHelper.printLogE("LYTMQTTClient", "mqtt连接: lytmqttBroker is null");
        }
    }

    /**
     * Passes no configuration to the broker, so a reconnect from doConnected appends no new
     * timestamp to the client id.
     */
    public void onMQTTConnect() {
        if (null != lytmqttBroker) {
            lytmqttBroker.onMQTTConnect();
        }
    }

    /**
     * Requires init, because the broker is read without a null check.
     */
    @Override
    public boolean isConnected() {
        return lytmqttBroker.isConnected();
    }

    @Override
    public void disconnect() {
        if (null != lytmqttBroker) {
            lytmqttBroker.close();
        }
    }

    /**
     * Shared publish step for every send variant except the heartbeat, which builds its own
     * request.
     */
    private void sendMessageToMqtt(String topic, String message) {
        lytmqttBroker.sendMessage(new MqttMessageReq(topic, message));
    }

    /**
     * An empty topic or message is dropped without being stored or sent. The raw message is stored
     * under its id before publishing. Unlike the four-argument form, a later send with the same id
     * overwrites the stored copy.
     */
    @Override
    public void sendMessage(String topic, String message, boolean isPersistence) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message)) return;
        savePersistence(message, isPersistence);
        sendMessageToMqtt(topic, message);

    }

    /**
     * The storage key comes from message, but the stored value is persistenceMessage, so a receipt
     * for that id later yields persistenceMessage. If the id lookup throws, the exception is only
     * printed and messageKey stays null.
     */
    @Override
    public void sendMessage(String topic, String message, String persistenceMessage, boolean isPersistence) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message)) return;
        if (isPersistence) {
            String messageKey = null;
            try {
                messageKey = getMessageId(message);
                if (null == messageKey || TextUtils.isEmpty(messageKey)) {
                    throw new LYTMqttPersistenceException(LYTMqttPersistenceException.MESSAGEID_ISNULL);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 保存持久化数据
            try {
                // Only the first copy under a key is stored, so a resend with the same id keeps
                // the original entry. A message without an id is sent but not stored.
                if (!TextUtils.isEmpty(messageKey) && !persistence.containsKey(messageKey)) {
                    persistence.put(messageKey, persistenceMessage.getBytes());
                }
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            }
        }
        sendMessageToMqtt(topic, message);
    }

    /**
     * Wraps the secret key, message and topic into WireMessage JSON. postMessage parses this form
     * on a receipt, and MQTTLocalReceiver parses it on MESSAGERROR, using the key to find the
     * processor again.
     */
    @Override
    public void sendMessage(String topic, String message, LYTMQProcessor cjmqProcessor, boolean isPersistence) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message)) return;
        WireMessage wireMessage = new WireMessage(cjmqProcessor.getSecretKey(), message, topic);
        String persistenceMessage = GsonUtils.toJsonString(wireMessage);
        sendMessage(topic, message, persistenceMessage, isPersistence);
    }

    /**
     * isPersistence is not read; command messages are never stored, so no receipt can match them
     * in the store.
     */
    @Override
    public void sendCMDMessage(String topic, String message, boolean isPersistence) {
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message)) return;
        sendMessageToMqtt(topic, message);
    }

    /**
     * Always published to the fixed topic sdk_user; only null is skipped, so an empty message is
     * still sent.
     */
    public void sendHeartbeatMessage(String message) {
        if (null != message) {
            MqttMessageReq publishRequest = new MqttMessageReq("sdk_user", message);
            lytmqttBroker.sendMessage(publishRequest);
        }
    }

    /**
     * 订阅基本主题
     */
    @Override
    public synchronized void subscribeBasicTopic(LYTMQProcessor cjmqProcessor) {
        // Subscribes every topic the registry holds for this processor; if it holds none, the
        // overload below logs and returns.
        Set<LYTTopicProcessor> topics = lytRegio.getClientTopic(cjmqProcessor);
        subscribeBasicTopic(topics);
    }

    /**
     * 订阅基本主题
     */
    @Override
    public synchronized void subscribeBasicTopic(Set<LYTTopicProcessor> cjBasictopics) {
        LogHelper.printLogI(" lytmqProcessors", "订阅基本主题");
        if (cjBasictopics == null || cjBasictopics.size() <= 0) {
            LogHelper.printLogE(" lytmqProcessors", "待订阅的基本主题为空");
            return;
        }
        // Each topic is sent to the broker even if it was subscribed before; nothing here tracks
        // broker state.
        for (LYTTopicProcessor lytmqProcessor : cjBasictopics) {
            lytmqttBroker.subscribeTopic(lytmqProcessor);
        }
    }


    /**
     * Topics are compared by their topic string, so a second LYTTopicProcessor with the same
     * string is not added to the set, yet the broker subscribe still runs for it. A processor with
     * no topic set gets a new one, stored back through putClientInfo.
     */
    @Override
    public synchronized void subscribeTopic(LYTMQProcessor cjmqProcessor, LYTTopicProcessor topic) {
        Set<LYTTopicProcessor> clientInfo = lytRegio.getClientTopic(cjmqProcessor);
        if (null == clientInfo) {
            clientInfo = new HashSet<LYTTopicProcessor>();
        }
        List<String> topics = new ArrayList<String>();
        for (LYTTopicProcessor t : clientInfo) {
            topics.add(t.getTopic());
        }

        if (!topics.contains(topic.getTopic())) {
            clientInfo.add(topic);
        }
        lytRegio.putClientInfo(cjmqProcessor, clientInfo);
        lytmqttBroker.subscribeTopic(topic);
    }

    /**
     * The string is first resolved to the stored LYTTopicProcessor, because the overload matches
     * set entries by object, not by topic string.
     */
    @Override
    public void unsubscribeTopic(LYTMQProcessor cjmqProcessor, String topic) {
        LYTTopicProcessor topicProcessor = getTopic(cjmqProcessor, topic);
        unsubscribeTopic(cjmqProcessor, topicProcessor);
    }

    /**
     * The broker unsubscribe happens only when the set holds this topic object; the set is written
     * back to the registry in either case.
     */
    @Override
    public synchronized void unsubscribeTopic(LYTMQProcessor cjmqProcessor, LYTTopicProcessor topic) {
        Set<LYTTopicProcessor> clientInfo = lytRegio.getClientTopic(cjmqProcessor);
        if (null != clientInfo) {
            if (clientInfo.contains(topic)) {
                clientInfo.remove(topic);
                lytmqttBroker.unsubscribeTopic(topic);
            }
            lytRegio.putClientInfo(cjmqProcessor, clientInfo);
        }
    }

    /**
     * Returns the first stored topic whose string matches, or null.
     */
    private synchronized LYTTopicProcessor getTopic(LYTMQProcessor cjmqProcessor, String topic) {
        Set<LYTTopicProcessor> clientInfo = lytRegio.getClientTopic(cjmqProcessor);
        if (null != clientInfo) {
            for (LYTTopicProcessor t : clientInfo) {
                if (topic.equals(t.getTopic())) {
                    return t;
                }
            }
        }
        return null;
    }


    /**
     * Returns false for a processor that is already registered and leaves its topics unchanged;
     * otherwise returns what the registry's put reports.
     */
    @Override
    public boolean registerClient(LYTMQProcessor lytmqProcessor, Set<LYTTopicProcessor> basicSubject) {
        if (!lytRegio.containsClient(lytmqProcessor)) {
            return lytRegio.putClientInfo(lytmqProcessor, basicSubject);
        }
        return false;
    }

    /**
     * Returns true at once when the processor is not registered or has no topic set. Otherwise
     * every one of its topics is unsubscribed at the broker before the registry entry is removed,
     * and the registry's result is returned.
     */
    @Override
    public boolean cancelClient(LYTMQProcessor cjmqProcessor) {
        if (!lytRegio.containsClient(cjmqProcessor)) return true;
        Set<LYTTopicProcessor> clientInfo = lytRegio.getClientTopic(cjmqProcessor);
        if (null == clientInfo) {
            return true;
        }
        // 取消所有的主题订阅
        for (LYTTopicProcessor topic : clientInfo) {
            lytmqttBroker.unsubscribeTopic(topic);
        }
        return lytRegio.cancelClient(cjmqProcessor);
    }

    @Override
    public boolean isSubscribeTopic(String appKey, String topic) {
        return lytRegio.containsKeyTopic(appKey, topic);
    }

    /**
     * The app key is the topic text before the first slash; for example, "ak1/chat/7" gives "ak1".
     * A topic with no slash makes substring throw, and postMessage's catch absorbs that and drops
     * the message.
     */
    private List<LYTMQProcessor> getClient(String topic) {
        if (null != topic) {
            String appkey = topic.substring(0, topic.indexOf("/"));
            return lytRegio.getClientProcessors(appkey);
        }
        return null;
    }

    @Override
    public synchronized boolean containsClient(LYTMQProcessor lytmqProcessor) {
        if (null != lytRegio && null != lytmqProcessor) {
            return lytRegio.containsKey(lytmqProcessor);
        }
        return false;
    }


    @Override
    public void processMessageArrived(String topic, String msg) {
        onReceiveMessage(topic, msg);
    }


    /**
     * Returns at once; parsing and callbacks happen on a pool thread.
     */
    @Override
    public void onReceiveMessage(final String topic, final String content) {
        receiveMessagePool.execute(new Runnable() {
            @Override
            public void run() {
                postMessage(topic, content, null, true);
            }
        });
    }

    /**
     * Handled exactly like onReceiveMessage, only on the second pool.
     */
    @Override
    public void onReceiveTopicMessage(final String topic, final String content) {
        receiveTopicMessagePool.execute(new Runnable() {
            @Override
            public void run() {
                postMessage(topic, content, null, true);
            }
        });
    }


    /**
     * Content must be a JSON array, otherwise parsing throws and the outer catch drops it; an
     * empty array is ignored. A null isSuccess fails on unboxing and is caught the same way.
     */
    public void postMessage(String topic, String content, String clientId, Boolean isSuccess) {
        try {
            if (!isSuccess) return;
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(content).getAsJsonArray();
            if (array.size() >= 1) {
                // A nested array as first element carries the type: Gson's getAsInt on a
                // one-element array returns that element, so [[1000],[...]] gives 1000. A nested
                // array of any other size throws, and the message is dropped. Any other first
                // element routes as type 0.
                if (array.get(0).isJsonArray()) {// 起到过滤作用
                    int flag = array.get(0).getAsInt();      // 消息类型
                    if (flag == 1000) {  // 发出消息成功的回执消息
                        // Receipts are resolved only through the store: the stored WireMessage's
                        // content goes to the processors and the entry is removed. A second
                        // receipt for the same id then finds nothing and is dropped, as is a
                        // receipt for a send that was never stored.
                        LYTReceiptMessage lytReceiptMessage = getReceiptMessage(array);
                        try {
                            String messageId = lytReceiptMessage.getMessageId();
                            content = persistence.get(messageId);
                            if (!TextUtils.isEmpty(content)) {
                                WireMessage wireMessage = GsonUtils.parseJsonWithGson(content, WireMessage.class);
                                content = wireMessage.getContent();
                                // 持久化处理 移除消息
                                persistence.remove(messageId);
                                sendSuccesMessage(lytReceiptMessage, topic, content);
                            }
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        }
                        // Receipts never reach dealMessage.
                        return;
                    }
                    dealMessage(topic, content, flag);
                } else {
                    dealMessage(topic, content, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every processor registered under the topic's app key gets the message; type 1998 uses the
     * callback that also takes the topic, and every other type uses the content-only one.
     */
    private void dealMessage(String topic, String content, int commandId) {
        List<LYTMQProcessor> cjmqProcessors = getClient(topic);
        if (null != cjmqProcessors && cjmqProcessors.size() > 0) {
            for (LYTMQProcessor cjmqProcessor : cjmqProcessors) {
                switch (commandId) {
                    case 1998:
                        cjmqProcessor.onReceiveMessage(topic, content);// 回调应用层的处理；
                        break;
                    default:
                        cjmqProcessor.onReceiveMessage(content);// 回调应用层的处理；
                        break;
                }
            }
        }
    }

    // 发送者通道的消息回执 发送成功
    private void sendSuccesMessage(LYTReceiptMessage lytReceiptMessage, String topic, String content) {
        List<LYTMQProcessor> cjmqProcessors = getClient(topic);
        if (null != cjmqProcessors && cjmqProcessors.size() > 0) {
            for (LYTMQProcessor cjmqProcessor : cjmqProcessors) {
                cjmqProcessor.onSendSuccesMessage(content, lytReceiptMessage.getChatIndex(), lytReceiptMessage.getSendTime());// 回调应用层的处理；

            }
        }
    }

    /**
     * Reads array[1] as [messageId, sessionId, chatIndex, sendTime]. Each pass of the loop sets
     * the same four values from positions 0 to 3, so the outcome equals one pass. Fewer than four
     * fields throws, and zero fields leaves every value unset.
     */
    protected LYTReceiptMessage getReceiptMessage(JsonArray array) {
        JsonArray receiptFields = array.get(1).getAsJsonArray();
        LYTReceiptMessage lytReceiptMessage = new LYTReceiptMessage();
        for (int i = 0; i < receiptFields.size(); i++) {
            lytReceiptMessage.setMessageId(receiptFields.get(0).getAsString());
            lytReceiptMessage.setSessionId(receiptFields.get(1).getAsString());
            lytReceiptMessage.setChatIndex(receiptFields.get(2).getAsLong());
            lytReceiptMessage.setSendTime(receiptFields.get(3).getAsLong());
        }
        return lytReceiptMessage;
    }


    /**
     * Send paths treat an exception or an empty result from this lookup as a message without an
     * id.
     */
    private String getMessageId(String message) {
        return MqttMessageUtils.getMessageId(message);
    }


    /**
     * Removes one stored message; failures are only printed.
     */
    @Override
    public void deleteMessage(String messageKey) {
        try {
            persistence.remove(messageKey);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect as deleteMessage.
     */
    private void remove(String messageKey) {
        try {
            persistence.remove(messageKey);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接配置是否为空
     */
    @Override
    public synchronized boolean isOptionsIsNull() {
        // Gives the same answer as optionsIsNull, but taken under this object's lock.
        return optionsIsNull();
    }

    /**
     * True before init has created the broker; after that, the broker decides.
     */
    @Override
    public boolean optionsIsNull() {
        if (null == lytmqttBroker) {
            return true;
        } else {
            return lytmqttBroker.optionsIsNull();
        }
    }

    /**
     * Used only by the three-argument send; the raw message is stored, and an existing entry with
     * the same id is overwritten.
     */
    private void savePersistence(String message, boolean isSaveMessage) {
        if (isSaveMessage) {
            // 保存持久化数据
            try {
                String messageId = null;
                try {
                    messageId = getMessageId(message);
                    if (null == messageId || TextUtils.isEmpty(messageId)) {
                        throw new LYTMqttPersistenceException(LYTMqttPersistenceException.MESSAGEID_ISNULL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(messageId)) {
                    persistence.put(messageId, message.getBytes());
                }
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reconnects only after onMQTTConnect has recorded a server URI and client id. It then tells
     * every processor the network is back, even when no reconnect was attempted. Fields are read
     * at call time, not when the listener is created.
     */
    LYTNetworkHelper.NetworkChangeListener networkChangeListener = new LYTNetworkHelper.NetworkChangeListener() {
        public void doConnected() {
            if (!TextUtils.isEmpty(serverUri) && !TextUtils.isEmpty(clientId)) {
                onMQTTConnect();
            }
            List<LYTMQProcessor> cjmqProcessors = lytRegio.getRegionList();
            if (null != cjmqProcessors) {
                for (LYTMQProcessor processor : cjmqProcessors) {
                    processor.doConnected();
                }
            }
        }

        // Only informs the processors; the broker is not closed here.
        public void doDisconnected() {
            List<LYTMQProcessor> cjmqProcessors = lytRegio.getRegionList();
            if (null != cjmqProcessors) {
                for (LYTMQProcessor processor : cjmqProcessors) {
                    processor.onNetworkDisconnection();
                }
            }
        }
    };

    /**
     * Same result as optionsIsNull.
     */
    @Override
    public boolean isAndroidClientWithNull() {
        return optionsIsNull();
    }

    /**
     * Unsubscribes every topic of every processor under this app key and always reports true; the
     * processors stay registered.
     */
    @Override
    public boolean unsubscribeAllTopic(String appkey) {
        for (LYTMQProcessor cjmqProcessor : lytRegio.getClientProcessors(appkey)) {
            Set<LYTTopicProcessor> clientInfo = lytRegio.getClientTopic(cjmqProcessor);
            if (null != clientInfo) {
                // A copy, because unsubscribeTopic removes each topic from this set.
                for (LYTTopicProcessor topic : new ArrayList<>(clientInfo)) {
                    unsubscribeTopic(cjmqProcessor, topic);
                }
            }
        }
        return true;
    }

    /**
     * The broadcast fires on the main thread after 500 ms and reaches MQTTLocalReceiver only if
     * the action is in its filter. Requires init, which sets localBroadcastManager.
     */
    @Override
    public void postDelayed(final String action) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                localBroadcastManager.sendBroadcast(new Intent(action));
            }
        }, 500);
    }

    /**
     * Carries a stored message and its key to MQTTLocalReceiver, which expects content to be
     * WireMessage JSON so it can find the processor by secret key.
     */
    @Override
    public void onPersistenceMessage(final String messageKey, final String content) {
        Intent intent = new Intent(MESSAGERROR);
        intent.putExtra(MESSAGERROR, content);
        intent.putExtra(MESSAGEKEY, messageKey);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * LocalBroadcastManager delivers here on the main thread; any exception, including one from a
     * null processor list, is printed and the broadcast is dropped.
     */
    private class MQTTLocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (null == action) return;
                LogHelper.printLogI(" LYTMQTTClient", "接收广播Action::" + action);
                List<LYTMQProcessor> cjmqProcessors = lytRegio.getRegionList();
                switch (action) {
                    // MQTTUNUSUAL has no statements and falls into the next case, so it reports
                    // the same CONNECT_ERROE code as a connection error.
                    case MQTTUNUSUAL:
                        // mqtt 异常
                    case MQTTCONNECTIONERROR:
                        // 服务器可用 MQTT 服务器不可用
                        onMqttConnectionError(cjmqProcessors, LYTMqttPersistenceException.CONNECT_ERROE);
                        break;
                    case MQTTSERVICRCONNECTIONERROR:
                        // 服务器可用 MQTT 服务器不可用
                        onMqttConnectionError(cjmqProcessors, LYTMqttPersistenceException.CONNECT_SERVICE_ERROE);
                        break;
                    case MQTTCONNECTIONSUCCESS:
                        // mqtt 连接成功
                        if (null != lytNetworkHelper) {
                            // Attaches the same listener that init set.
                            lytNetworkHelper.setNetworkChangeListener(networkChangeListener);
                        }
                        for (LYTMQProcessor lytmqProcessor : cjmqProcessors) {
                            LogHelper.printLogI(" LYTMQTTClient", "客户端APPKEY=" + lytmqProcessor.getAppkey() + "");
                            lytmqProcessor.onMqttConnectionSuccess();
                        }
                        break;
                    case NETWORKEERROE:
                        // 网络出错
                        for (LYTMQProcessor lytmqProcessor : cjmqProcessors) {
                            lytmqProcessor.onNetworkDisconnection();
                        }
                        break;
                    case MESSAGERROR:
                        String messageExtra = intent.getStringExtra(MESSAGERROR);
                        String messageKey = intent.getStringExtra(MESSAGEKEY);
                        WireMessage wireMessage = GsonUtils.parseJsonWithGson(messageExtra, WireMessage.class);
                        // If parsing yields nothing, no processor is called; a message whose key
                        // matches no registered secret key is ignored too.
                        if (null == wireMessage) return;
                        if (!TextUtils.isEmpty(wireMessage.getKey())) {
                            LYTMQProcessor processor = getProcessor(wireMessage.getKey());
                            if (null != processor) {
                                processor.onPersistenceMessage(messageKey, wireMessage.getTopic(), wireMessage.getContent());
                            }
                        }
                        break;
                    // Only the first registered processor is asked to initialise MQTT again.
                    case MQTTINITERROR:
                        if (null != cjmqProcessors && cjmqProcessors.size() > 0) {
                            cjmqProcessors.get(0).initMQTT();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each processor gets its own exception object carrying the reason code.
     */
    private static void onMqttConnectionError(List<LYTMQProcessor> cjmqProcessors, int reasonCode) {
        if (cjmqProcessors != null && cjmqProcessors.size() > 0) {
            for (LYTMQProcessor cjmqProcessor : cjmqProcessors) {
                cjmqProcessor.onMqttConnectionError(new LYTMqttPersistenceException(reasonCode));
            }
        }
    }
}
