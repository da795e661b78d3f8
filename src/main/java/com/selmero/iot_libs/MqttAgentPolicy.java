/*
 * Keeps one static MQTT connection that receives update pushes for the main product. initMqtt must
 * run first to read the broker address, and connect then builds an asynchronous Paho client whose
 * callback subscribes after each completed connection and passes every payload to onMessage.
 * connect and disConnect share the class lock and the static client, and each first records in
 * SPFTool whether a connection is wanted.
 */
package com.selmero.iot_libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.PushMessageInfo;
import com.selmero.iot_libs.data.remote.RegisterInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.report.NotifyResponseRequest;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.log.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * MQTT push: broker = system property ro.fota.mqtt, client id = main deviceId, topic fota/{productId}/{deviceId} (QoS 1),
 * payload {"msgType": int, "msgId": "..."}: acked by NotifyResponseRequest, broadcast as action_fota_notify (key_fota_notify = payload).
 */
public class MqttAgentPolicy {
    private static final String TAG = "MqttAgentPolicy";
    /**
     * Null until initMqtt succeeds; connect returns early while it is null or empty.
     */
    private static String serverUri;
    /**
     * Replaced only under the class lock; isConnected reads it without the lock through a local
     * copy.
     */
    private static MqttAsyncClient client;

    public static void initMqtt() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // The static get method is invoked with a null receiver; any failure is logged and
            // leaves the address unset.
            serverUri = (String) c.getMethod("get", String.class).invoke(null, "ro.fota.mqtt");
        } catch (Exception e) {
            Logger.e(TAG, "initMqtt() failed", e);
        }
    }

    /**
     * Records the wish to stay connected (NetworkChangeTask reconnects on it), then connects
     * asynchronously once the main product is registered.
     */
    public static synchronized void connect() {
        // Written before the checks, so even a call that returns early records that a connection
        // is wanted.
        SPFTool.putBoolean("config_mqtt_connect", true);
        if (isConnected() || TextUtils.isEmpty(serverUri)) {
            return;
        }
        try {
            // Throws FotaException when no product is marked main; the catch below logs it and
            // nothing connects.
            OtaEntity entity = DataManager.getInstance().getMainEntity();
            RegisterInfo registerInfo = entity.getRegisterInfo();
            if (!registerInfo.isValid()) {
                return;
            }
            // With product id p1 and device id d9 the topic is fota/p1/d9.
            final String topic = "fota/" + entity.getProductInfo().productId + "/" + registerInfo.deviceId;
            // Because isConnected() was false, a client left from an earlier attempt is not
            // connected, and it is closed before the new one replaces it.
            if (client != null) {
                client.close();
            }
            final MqttAsyncClient mqttClient = new MqttAsyncClient(serverUri, registerInfo.deviceId, new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    try {
                        // Subscribing here rather than after connect() repeats it on every
                        // completed connection, reconnects included; with QoS 1 a push can arrive
                        // more than once, and each arrival is broadcast and acknowledged.
                        mqttClient.subscribe(topic, 1);
                    } catch (Exception e) {
                        Logger.e(TAG, "subscribe failed", e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Logger.e(TAG, "connection lost", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    onMessage(new String(message.getPayload()));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            // Stored before connecting, so a disConnect during the attempt finds and closes this
            // client.
            client = mqttClient;
            MqttConnectOptions options = new MqttConnectOptions();
            // A persistent session keeps the subscription and queued QoS 1 messages on the broker
            // for this client id between connections.
            options.setCleanSession(false);
            mqttClient.connect(options);
        } catch (Exception e) {
            Logger.e(TAG, "connect() failed", e);
        }
    }

    public static synchronized void disConnect() {
        SPFTool.putBoolean("config_mqtt_connect", false);
        try {
            if (isConnected()) {
                // Blocks, while holding the class lock, until the disconnect finishes.
                client.disconnect().waitForCompletion();
            }
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "disConnect() failed", e);
        }
        // Cleared even after a failure, so the next connect builds a fresh client.
        client = null;
    }

    public static boolean isConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    private static void onMessage(String payload) {
        try {
            // For {"msgType":2,"msgId":"m1"} the acknowledgement carries msgId m1; a missing msgId
            // gives "" and a missing msgType 0, while a payload that is not JSON throws here
            // before anything is broadcast.
            JSONObject json = new JSONObject(payload);
            final PushMessageInfo info = new PushMessageInfo(json.optString("msgId"));
            info.msgType = json.optInt("msgType");
            Logger.d(TAG, "push " + info);
            LocalBroadcastManager.getInstance(OtaAgentPolicy.sCx)
                    .sendBroadcast(new Intent("action_fota_notify").putExtra("key_fota_notify", payload));
            // The acknowledgement request runs on the Dispatcher, off the Paho callback thread
            // that called onMessage.
            Dispatcher.getDispatcher().enqueue(new NamedRunnable("notify response") {
                @Override
                protected void execute() {
                    NotifyResponseRequest request = new NotifyResponseRequest(OtaAgentPolicy.sCx, new CommonResponse())
                            .setMsgId(info.msgId);
                    request.handle(request.perform());
                }
            });
        } catch (Exception e) {
            // Paho drops the connection when the callback throws.
            Logger.e(TAG, "bad push: " + payload, e);
        }
    }
}
