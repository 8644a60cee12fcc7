/*
 * Keeps a SignalR hub connection open to receive orders pushed for the driver named in the start
 * intent. Each start command drops any current connection and runs connect on a new thread.
 * connect starts the connection over server-sent events, logs in through the hub with the account,
 * password and current location, and subscribes to login and order events. Connection callbacks
 * and hub events post codes to messageHandler, which logs states, rebroadcasts orders within this
 * app and reconnects after a close. The static hubConnection and hubProxy mark the current
 * connection, and callbacks compare against them so events from a replaced connection are ignored.
 */
package android.bookingcar.ctrip.driver.service;

import android.app.Service;
import android.bookingcar.ctrip.driver.base.Application;
import android.bookingcar.ctrip.driver.util.CarDriverConstant;
import android.bookingcar.ctrip.driver.util.LocateUtil;
import android.bookingcar.ctrip.driver.util.LogUtil;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class PushService extends Service {
    /**
     * Credentials from the last start intent that carried them; a fresh instance starts with empty
     * strings.
     */
    private String account = "";
    private String password = "";
    /**
     * Set in onDestroy; a reconnect scheduled earlier checks it and does nothing once it is true.
     */
    private boolean destroyed = false;

    /**
     * Current connection and its proxy; both are static, and disconnect sets both to null.
     */
    private static HubConnection hubConnection;
    private static HubProxy hubProxy;


    // 0-5: 连接状态, 11: 登录结果, 12: 推送订单
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 0:
                    LogUtil.info("wl pushState ======= Connected");
                    break;
                case 1:
                    LogUtil.info("wl pushState ======= disConnected");
                    break;
                case 2:
                    LogUtil.info("wl pushState ======= Connecting");
                    break;
                case 3:
                    LogUtil.info("wl pushState ======= Reconnecting");
                    break;
                case 5:
                    // Only the close of the current connection schedules a reconnect; disconnect
                    // nulls hubConnection when it stops a connection, so the close message of a
                    // connection it stopped no longer matches here.
                    if (message.obj == hubConnection) {
                        scheduleReconnect(5000);
                    }
                    LogUtil.info("wl pushState ======= closed");
                    break;
                case 4:
                    LogUtil.info("wl pushState ======= received");
                    break;
                case 11:
                    LogUtil.info("wl pushState ======= login : " + message.obj.toString());
                    break;
                case 12:
                    // Orders from the PushOrder event are rebroadcast; broadcastOrder drops a null
                    // payload.
                    broadcastOrder(message.obj);
                    break;


            }
        }
    };
    /**
     * One intent is reused for every order broadcast, and each order overwrites the previous
     * extra.
     */
    private Intent orderPushIntent = new Intent("ORDER_PUSH");

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private void connect() {
        LogUtil.info("wl pushState ======= begin");
        try {
            // The new connection is stored before it starts, so a disconnect issued while this
            // worker is still connecting can stop it.
            hubConnection = new HubConnection(CarDriverConstant.getPushHubUrl());
            final HubConnection connection = hubConnection;

            // This runs on its own thread; it works on its own connection and proxy, as a later
            // start may replace or clear the static ones at any time.
            final HubProxy proxy = connection.createHubProxy("CarHailingHub");
            hubProxy = proxy;
            ServerSentEventsTransport clientTransport = new ServerSentEventsTransport(connection.getLogger());


            // Maps the four named states to codes 0 to 3 for logging; any other state posts
            // nothing.
            connection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                    Message m = new Message();

                    switch (newState) {
                        case Connected:
                            m.what = 0;
                            messageHandler.sendMessage(m);
                            break;
                        case Disconnected:
                            m.what = 1;
                            messageHandler.sendMessage(m);
                            break;
                        case Connecting:
                            m.what = 2;
                            messageHandler.sendMessage(m);
                            break;
                        case Reconnecting:
                            m.what = 3;
                            messageHandler.sendMessage(m);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Raw messages are only logged; code 4 carries no payload.
            connection.received(new MessageReceivedHandler() {
                @Override
                public void onMessageReceived(JsonElement message) {
                    LogUtil.info("received JsonElement: " + message.toString());
                    Message m = new Message();
                    m.what = 4;
                    messageHandler.sendMessage(m);
                }

            });
            // The closed message carries this connection so the handler can tell it apart from a
            // newer one.
            connection.closed(new Runnable() {
                @Override
                public void run() {
                    Message m = new Message();
                    m.what = 5;
                    m.obj = connection;
                    messageHandler.sendMessage(m);
                }
            });


            // Blocks this worker thread until the connection starts; a failure surfaces as an
            // ExecutionException caught below, which skips the login request and both
            // subscriptions.
            connection.start(clientTransport).get();


            // Login waits for a fix from the locator.
            LocateUtil.getInstance().requestLocation(Application.getBaseApplicationContext(), new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    try {
                        double v_Lat_Google = location.getLatitude();
                        double v_Lon_Google = location.getLongitude();
                        // If a newer start or a disconnect has replaced or cleared hubProxy by the
                        // time the fix arrives, this older connection does not log in.
                        if (hubProxy != proxy) {
                            return;
                        }
                        // Longitude is passed before latitude; get() blocks until the hub call
                        // finishes, and its failures are only logged.
                        proxy.invoke("Login", account, password, v_Lon_Google, v_Lat_Google, 1).get();
                    } catch (InterruptedException e) {
                        LogUtil.info("wl pushState ======= Connected Exception1");
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        LogUtil.info("wl pushState ======= Connected Exception2");
                        e.printStackTrace();
                    }
                }
            });

            // Login results are posted as code 11 and logged on the handler's thread.
            proxy.on("LoginResponse", new SubscriptionHandler1<Object>() {
                @Override
                public void run(Object o) {
                    try {
                        Message m = new Message();
                        m.what = 11;
                        m.obj = o;
                        messageHandler.sendMessage(m);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }, Object.class);

            // Pushed orders are posted as code 12, and the handler broadcasts them.
            proxy.on("PushOrder", new SubscriptionHandler1<Object>() {
                @Override
                public void run(Object o) {
                    try {
                        Message m = new Message();
                        m.what = 12;
                        m.obj = o;
                        messageHandler.sendMessage(m);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }, Object.class);


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void scheduleReconnect(long delay) {
        // Drops the closed connection first, so both static fields are null during the delay.
        disconnect();
        // This handler is created inside handleMessage, so the delayed start runs on the same
        // thread as the other messages.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A service destroyed during the delay does not reconnect.
                if (!destroyed) {
                    start();
                }
            }
        }, delay);

    }


    private void broadcastOrder(Object o) {
        if (o != null) {
            // The order object is serialized to JSON with Gson and sent as the server_push_order
            // extra; setPackage limits delivery to receivers in this app.
            String orderObj = new Gson().toJson(o);
            orderPushIntent.putExtra("server_push_order", orderObj);
            orderPushIntent.setPackage(getPackageName());
            sendBroadcast(orderPushIntent);
        }
    }


    private void start() {
        // The old connection is stopped on the calling thread, and the new one is built on a
        // worker because connect blocks while the connection starts.
        disconnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    private void disconnect() {
        // Both disconnect and stop are called before the field is cleared, so a later close
        // message from this connection no longer matches hubConnection.
        if (hubConnection != null) {
            hubConnection.disconnect();
            hubConnection.stop();
            hubConnection = null;
        }
        // hubProxy is cleared even when there is no connection, so a pending location callback
        // from an earlier connect fails its identity check and skips Login.
        hubProxy = null;
    }

    @Override
    public void onDestroy() {
        LogUtil.info("wl onDestroy =======");
        // destroyed is set before disconnecting, so a reconnect already posted to the handler sees
        // it and does not start again.
        destroyed = true;
        super.onDestroy();
        disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info("wl onStartCommand");
        LogUtil.info("wl pushState ======= onStartCommand");
        // 服务被系统重启时 intent 可能为空
        if (intent != null) {
            // Missing extras come back as null, and that null replaces the stored credentials.
            account = intent.getStringExtra("account");
            password = intent.getStringExtra("password");
        }
        // Every start command closes any existing connection and opens a new one.
        start();
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
