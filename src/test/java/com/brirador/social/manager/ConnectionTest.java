/*
 * Checks how connecting behaves: success is reported to every registered processor, an unreachable
 * broker or a missing password leads to the expected callbacks, connectivity broadcasts reach
 * processors and trigger reconnects, and disconnect followed by connect works. The setup, the
 * recorder events and the await and assertNoEvent checks come from MqttTestSupport.
 */
package com.brirador.social.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConnectionTest extends MqttTestSupport {

    @Test
    public void connectReportsSuccessToEveryProcessor() throws Exception {
        CountDownLatch onTest = new CountDownLatch(1);
        // The latch counts down when the broker's implementation hook is called during connect.
        client.lytmqttBroker.setLYTMQTTImpl(onTest::countDown);
        // B is registered under another appkey before A connects, and B is still expected to see
        // the connection.
        register("B", "ak2", null);
        connect("A", "ak1", null);
        await("B connected");
        assertTrue(onTest.await(5, TimeUnit.SECONDS));
        assertTrue(client.isConnected());
    }

    @Test
    public void connectToNothingReportsConnectError() throws Exception {
        register("A", "ak1", null);
        // Nothing listens on the free port, so the connect fails and A is expected to get error
        // 38456.
        client.onMQTTConnect("tcp://127.0.0.1:" + freePort(), "dev", "user", "password");
        passConnectDelay();
        await("A error 38456");
        assertFalse(client.isConnected());
    }

    @Test
    public void missingPasswordAsksForInitUntilConnected() throws Exception {
        register("A", "ak1", null);
        // With an empty password the SDK asks for init and leaves both the options and the Android
        // client null.
        client.onMQTTConnect(uri, "dev", "user", "");
        passConnectDelay();
        await("A init");
        assertTrue(client.optionsIsNull());
        assertTrue(client.isAndroidClientWithNull());

        // A later connect with credentials builds both of them.
        connect("A2", "ak2", null);
        assertFalse(client.optionsIsNull());
        assertFalse(client.isAndroidClientWithNull());
    }

    @Test
    public void initAgainDeliversEachBroadcastOnce() throws Exception {
        // init is called a second time, and one connectivity broadcast must still give exactly one
        // "network up".
        client.init(application);
        connect("A", "ak1", null);
        assertNoEvent("A connected");
        sendConnectivityChange();
        await("A network up");
        assertNoEvent("A network up");
    }

    @Test
    public void networkChangesReachProcessorsAndReconnect() throws Exception {
        // With the network off, onMQTTConnect reports network down instead of connecting.
        setNetwork(false);
        register("A", "ak1", null);
        client.onMQTTConnect(uri, "dev", "user", "password");
        passConnectDelay();
        await("A network down");
        assertFalse(client.isConnected());

        setNetwork(true);
        // Turning the network on and broadcasting gives "network up" and then, after the connect
        // delay, "connected".
        sendConnectivityChange();
        await("A network up");
        passConnectDelay();
        await("A connected");

        setNetwork(false);
        sendConnectivityChange();
        await("A network down");
    }

    private void sendConnectivityChange() {
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled to deliver it now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disconnectClosesAndConnectWorksAgain() throws Exception {
        connect("A", "ak1", null);
        client.disconnect();
        assertFalse(client.isConnected());

        client.onMQTTConnect(uri, "dev", "user", "password");
        passConnectDelay();
        await("A connected");
        assertTrue(client.isConnected());
    }

    @Test
    public void postDelayedBroadcastsAfterHalfASecond() throws Exception {
        register("A", "ak1", null);
        client.postDelayed("MQTTUNUSUAL");
        client.postDelayed("MQTTSERVICRCONNECTIONERROR");
        // After 499 ms of looper time no error has arrived yet. One more millisecond releases
        // both, so the delay is 500 ms of looper time, and the two keys give errors 38456 and
        // 38457.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNoEvent("A error");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await("A error 38456");
        await("A error 38457");
    }
}
