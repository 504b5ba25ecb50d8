/*
 * Gives socket-level tests a Moquette broker on a fresh loopback port, an SDK client initialised
 * with the Robolectric application and file persistence in a temporary folder, and one list of
 * event strings. Recorder processors, Topic subscriptions and an optional plain Paho peer all
 * append to that list through record, from whatever thread their callbacks run on. Tests then
 * block in await until a named event shows up. startBroker runs before each test and stopBroker
 * after it, closing the SDK client, then the peer, then the broker.
 */
package com.brirador.social.manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brirador.social.LYTMqttException;
import com.brirador.social.mqtt.impl.LYTMQProcessor;
import com.brirador.social.mqtt.impl.LYTMqttTopicProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashSet;
import java.util.Properties;
import java.util.function.Consumer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/**
 * Moquette on a loopback port, an SDK client joined as an app joins it, and the events its
 * processors and a plain MQTT peer report, in arrival order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MqttTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Guarded by its own monitor, because Paho callback threads write it while the test thread
     * reads it.
     */
    private final List<String> events = new ArrayList<>();
    protected Application application;
    protected LYTMQTTClient client;
    protected String uri;
    protected String persistenceDir;
    private Server server;
    private MqttClient peer;

    @Before
    public void startBroker() throws Exception {
        // Anonymous access and no broker persistence mean any client id and password connect and
        // each test starts with an empty broker.
        int port = freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(props));
        uri = "tcp://127.0.0.1:" + port;
        application = RuntimeEnvironment.getApplication();
        // The network is marked up before the client is created, so the client starts out seeing a
        // connection.
        setNetwork(true);
        client = new LYTMQTTClient();
        client.init(application);
        persistenceDir = tmp.newFolder().getPath();
        client.setLYTMqttDefaultFilePersistence(persistenceDir);
    }

    /** A loopback port that nothing listens at. */
    protected static int freePort() throws Exception {
        // The socket is closed on return, which frees the port so the broker can bind it a moment
        // later.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @After
    public void stopBroker() throws Exception {
        // The client is disconnected first so it does not report errors while the broker goes
        // away.
        client.disconnect();
        if (null != peer) {
            peer.disconnectForcibly(0, 1000);
            peer.close();
        }
        server.stopServer();
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric models having no connection at all.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Registers a processor with the given topics and connects, as an app does. */
    protected Recorder connect(String name, String appkey, String secretKey, LYTTopicProcessor... topics) throws Exception {
        Recorder recorder = register(name, appkey, secretKey, topics);
        // The device id, user name and password are arbitrary, since the broker allows anonymous
        // clients.
        client.onMQTTConnect(uri, "dev", "user", "password");
        // Without advancing the clock the delayed connect would never run and the await below
        // would time out.
        passConnectDelay();
        // The Recorder reports "connected" under its own name, so this matches only the processor
        // just registered.
        await(name + " connected");
        return recorder;
    }

    protected Recorder register(String name, String appkey, String secretKey, LYTTopicProcessor... topics) {
        Recorder recorder = new Recorder(name, appkey, secretKey, this::record);
        // The topic array goes into a set, so a topic passed twice is registered once.
        client.registerClient(recorder, new HashSet<>(Arrays.asList(topics)));
        return recorder;
    }

    /** A plain MQTT client beside the SDK; what it receives is reported as "peer topic payload". */
    protected MqttClient peer(String... topics) throws Exception {
        if (null == peer) {
            // The nanoTime suffix keeps the client id apart from the SDK client's, so neither one
            // drops the other's session.
            peer = new MqttClient(uri, "peer" + System.nanoTime(), new MemoryPersistence());
            peer.connect();
        }
        for (String topic : topics) {
            // Subscribes at QoS 1, and each delivery is turned into an event string such as "peer
            // chat/a hi".
            peer.subscribe(topic, 1, (t, message) -> record("peer " + t + " " + new String(message.getPayload())));
        }
        return peer;
    }

    protected void publish(String topic, String payload) throws Exception {
        // Calling peer with no topics only makes sure the peer is connected; publishes go out at
        // QoS 1 and are not retained.
        peer().publish(topic, payload.getBytes(), 1, false);
    }

    protected void record(String event) {
        synchronized (events) {
            events.add(event);
            // Wakes an await that is waiting on the list so it can look again without sitting out
            // its 20 ms wait.
            events.notifyAll();
        }
    }

    /**
     * Waits up to ten seconds for the event and takes it from the events, running the main looper,
     * where the local broadcasts are delivered, meanwhile.
     */
    protected void await(String event) throws InterruptedException {
        // For example, an event recorded 3 s after the call is found on a later pass, while none
        // within 10 000 ms fails with the events still held.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs outside the lock, so broadcasts delivered on the main looper can call record
            // without deadlock.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                // Only one matching entry is removed, so an event that happens twice must be
                // awaited twice.
                if (events.remove(event)) return;
                if (System.currentTimeMillis() > end) fail("no event: " + event + " in " + events);
                // Waiting on the list releases its lock, so callback threads can add events in the
                // meantime.
                events.wait(20);
            }
        }
    }

    /** Fails when an event so far starts with the prefix. */
    protected void assertNoEvent(String prefix) {
        // Only looks at events not yet taken by await, so an event already awaited does not fail
        // here.
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith(prefix)) fail("unexpected event: " + event);
            }
        }
    }

    /** Lets the broker's 500 ms connect delay pass on the host's clock. */
    protected void passConnectDelay() {
        // 600 ms is used so the delay is passed with room to spare.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
    }

    protected class Topic extends LYTMqttTopicProcessor {
        public Topic(String topic) {
            super(topic);
        }

        @Override
        public void onSubscribe(Throwable throwable) {
            // The throwable is appended only when the subscribe failed, so a success reads exactly
            // "subscribed " followed by the topic.
            record("subscribed " + topic + (null == throwable ? "" : " " + throwable));
        }

        @Override
        public void onUnsubscribe(Throwable throwable) {
            record("unsubscribed " + topic + (null == throwable ? "" : " " + throwable));
        }
    }

    /** A processor that reports each callback to the sink as "name event". */
    public static class Recorder extends LYTMQProcessor {
        private final String name;
        private final Consumer<String> sink;

        public Recorder(String name, String appkey, String secretKey, Consumer<String> sink) {
            // Passes a single-entry list and the secret key to LYTMQProcessor and sets the app
            // key, so each Recorder stands for one app registration.
            super(Collections.singletonList("cn"), secretKey);
            this.name = name;
            this.sink = sink;
            setAppkey(appkey);
        }

        private void report(String event) {
            sink.accept(name + " " + event);
        }

        /**
         * Callbacks with empty bodies report nothing, so tests cannot await them.
         */
        public void registerSuccess(LYTMQProcessor mqProcessor) {}
        public void registerError(Throwable throwable) {}
        public void unbundlingSuccess(LYTMQProcessor mqProcessor) {}
        public void unbundlingError(Throwable throwable) {}
        public void onMqttUnusual() {}
        public void onDeleteMessage(String messageId) {}
        public void onSendErrorMessage(String messageId) {}

        public void onMqttConnectionSuccess() {
            report("connected");
        }

        public void onMqttConnectionError(Throwable throwable) {
            // Every connection error this processor gets must be an LYTMqttException, since any
            // other throwable type would throw a ClassCastException here.
            report("error " + ((LYTMqttException) throwable).getReasonCode());
        }

        public void onNetworkDisconnection() {
            report("network down");
        }

        public void doConnected() {
            report("network up");
        }

        public void initMQTT() {
            report("init");
        }

        public void onPersistenceMessage(String messageId, String topic, String plainMessage) {
            report("stored " + messageId + " " + topic + " " + plainMessage);
        }

        public void onReceiveMessage(String message) {
            report("message " + message);
        }

        public void onReceiveMessage(String topic, String message) {
            report("chat " + topic + " " + message);
        }

        public void onSendSuccesMessage(String content, long chatIndex, long sendTime) {
            report("sent " + content + " " + chatIndex + " " + sendTime);
        }
    }
}
