/*
 * Runs the SDK end to end as an app would, inside a Robolectric test. It reads connection settings
 * from system properties and marks the emulated network as connected. It then registers one
 * ChatProcessor with the topic {appkey}/chat and connects. The main looper is pumped with real
 * time until the run length ends, and then the client disconnects. The processor drives the rest
 * from its callbacks: on connect it subscribes and sends the configured message once, and it
 * prints everything that arrives.
 */
package com.brirador.social.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brirador.social.manager.LYTMQTTClient;
import com.brirador.social.mqtt.impl.LYTMQProcessor;
import com.brirador.social.mqtt.impl.LYTMqttTopicProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What an app writes to chat through the SDK, with Robolectric as the Android host: connect,
 * subscribe to {appkey}/chat, send one stored message, print what arrives, then disconnect.
 * Run it as the README says: mvn -B test -Dtest=ChatExample [-Dmqtt.uri=... -Dseconds=...]
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void chat() throws Exception {
        // Each setting falls back to a local default when its system property is absent, so a bare
        // run targets a broker on localhost:1883 with user and password demo.
        String uri = System.getProperty("mqtt.uri", "tcp://localhost:1883");
        String user = System.getProperty("mqtt.user", "demo");
        String password = System.getProperty("mqtt.password", "demo");
        String appkey = System.getProperty("appkey", "demo");
        String message = System.getProperty("message", "[[1998],[\"bob\",\"alice\",\"hello\",0,\"msg-1\"]]");
        // Integer.getInteger also returns the default of 30 when the property holds text that is
        // not a number.
        int seconds = Integer.getInteger("seconds", 30);

        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the shadow ConnectivityManager an active, connected Wi-Fi network, so that
        // LYTNetworkHelper.isNetworkAvailable returns true. Without it, ConnectionTest shows the
        // SDK reporting network down instead of connecting.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        LYTMQTTClient client = LYTMQTTClient.get();
        client.init(application);
        // A fresh temporary folder per run means messages stored by an earlier run are not found
        // again.
        client.setLYTMqttDefaultFilePersistence(Files.createTempDirectory("social").toString());
        ChatProcessor processor = new ChatProcessor(client, appkey, message);
        Set<LYTTopicProcessor> topics = new HashSet<>();
        topics.add(new LYTMqttTopicProcessor(appkey + "/chat"));
        // Registration must come before onMQTTConnect. The connect result is reported to
        // processors that are already registered, and subscribeBasicTopic later subscribes the
        // topics given here.
        client.registerClient(processor, topics);
        System.out.println("connecting to " + uri + " as appkey " + appkey + " for " + seconds + " s");
        // The client id is fixed to "example".
        client.onMQTTConnect(uri, "example", user, password);

        // The host's main loop and clock run with real time, so the SDK's delayed work runs.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            // idleFor moves the looper clock forward by 100 ms and runs any posted work that falls
            // due, such as the SDK's 500 ms delayed broadcasts. Thread.sleep lets the same span
            // pass for the MQTT network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Disconnecting ends the connection. ConnectionTest shows that a later onMQTTConnect can
        // connect again.
        client.disconnect();
        System.out.println("disconnected");
    }

    /** The app's processor for one appkey: prints each callback. */
    static class ChatProcessor extends LYTMQProcessor {
        private final LYTMQTTClient client;
        private final String message;
        /**
         * Set on the first successful connect, so a reconnect subscribes again but does not send
         * the message a second time.
         */
        private boolean sent;

        ChatProcessor(LYTMQTTClient client, String appkey, String message) {
            // Passes a one-entry region list and the processor's key to LYTMQProcessor.
            // LYTRegioTest shows processors being looked up by region.
            super(Collections.singletonList("cn"), "example-key");
            this.client = client;
            this.message = message;
            setAppkey(appkey);
        }

        @Override
        public void onMqttConnectionSuccess() {
            System.out.println("connected");
            // Subscribes the topics registered with registerClient, here {appkey}/chat.
            client.subscribeBasicTopic(this);
            if (!sent) {
                sent = true;
                System.out.println("sending " + message);
                // With the last argument true, MessagingTest shows a copy stored under the message
                // id (the last element, "msg-1" by default). The copy stays until a receipt for
                // that id arrives, and the receipt leads to onSendSuccesMessage.
                client.sendMessage(getAppkey() + "/chat", message, this, true);
            }
        }

        /**
         * Called with the topic for chat payloads that arrive on a subscribed topic of this
         * processor's appkey.
         */
        @Override
        public void onReceiveMessage(String topic, String message) {
            System.out.println("chat message on " + topic + ": " + message);
        }

        /**
         * Called without a topic for the other payloads. In MessagingTest, [[7],[1]] arrives here.
         */
        @Override
        public void onReceiveMessage(String message) {
            System.out.println("command message: " + message);
        }

        /**
         * chatIndex and sendTime come from the receipt. For
         * [[1000],["m-1","session",7,1700000000000]], the values are 7 and 1700000000000.
         */
        @Override
        public void onSendSuccesMessage(String content, long chatIndex, long sendTime) {
            System.out.println("delivered: " + content + " (chat index " + chatIndex + ", sent at " + sendTime + ")");
        }

        @Override
        public void onMqttConnectionError(Throwable throwable) {
            System.out.println("connection error: " + throwable.getMessage());
        }

        @Override
        public void onNetworkDisconnection() {
            System.out.println("network down");
        }

        @Override
        public void doConnected() {
            System.out.println("network up");
        }

        /**
         * ConnectionTest shows this callback when onMQTTConnect is given an empty password.
         */
        @Override
        public void initMQTT() {
            System.out.println("user name and password are needed");
        }

        /**
         * Reports a stored message to the processor whose key matches the one stored in the
         * WireMessage.
         */
        @Override
        public void onPersistenceMessage(String messageId, String topic, String plainMessage) {
            System.out.println("stored message " + messageId + " on " + topic + ": " + plainMessage);
        }

        /**
         * The callbacks from here to the end of the class do nothing in this example.
         */
        public void registerSuccess(LYTMQProcessor mqProcessor) {}
        public void registerError(Throwable throwable) {}
        public void unbundlingSuccess(LYTMQProcessor mqProcessor) {}
        public void unbundlingError(Throwable throwable) {}
        public void onMqttUnusual() {}
        public void onDeleteMessage(String messageId) {}
        public void onSendErrorMessage(String messageId) {}
    }
}
