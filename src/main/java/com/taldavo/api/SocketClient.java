/*
 * Holds one socket.io connection to the chat server and fans its events out to registered
 * ChatEventListeners and one ChatListener. initSocket must run first: it stores the ChatListener
 * and builds the socket once, over an OkHttp client that uses the platform trust store. connect
 * attaches the event handlers and, on each connect event, sends the stored token in an
 * authenticate event. A connecting flag checked under connectLock keeps overlapping calls from
 * starting a second attempt. Incoming message events are routed by event name to every listener in
 * the name-keyed map, and some also go to the ChatListener.
 */
package com.taldavo.api;

import android.util.Log;

import com.taldavo.data.ChatEventListener;
import com.taldavo.data.ChatListener;
import com.taldavo.data.TokenStore;
import com.taldavo.data.UserSession;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.ContactRequest;
import com.taldavo.data.chat.MediaInfo;
import com.taldavo.util.AppUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient implements

        Serializable {

    private static final String TAG = SocketClient.class.getName();
    private static volatile SocketClient instance = null;
    private SocketClient() {
    }


    /**
     * The single app-level receiver, replaced on each initSocket call, so the last caller wins.
     */
    private ChatListener callback;
    // Iterated on the socket's thread while screens register and unregister on the UI thread.
    private Map<String, ChatEventListener> listeners = new ConcurrentHashMap<String, ChatEventListener>();
    /**
     * connectLock serializes connect and reconnectLock serializes reconnect; a reconnect that
     * connects directly holds reconnectLock and then takes connectLock inside connect.
     */
    private final Object connectLock = new Object();
    private final Object reconnectLock = new Object();
    /**
     * True from the start of a connect attempt until the connect, connect_error, error or
     * connect_timeout handler runs; while it is true, connect returns without doing anything. It
     * is volatile because those handlers clear it outside connectLock.
     */
    private volatile boolean connecting = false;

    private Socket socket;

    public static SocketClient getInstance() {
        synchronized (SocketClient.class) {
            if (instance == null) {
                instance = new SocketClient();
            }
        }
        return instance;
    }

    /**
     * Requires a socket built by initSocket. After disconnecting, off removes every handler, so no
     * events are dispatched until connect attaches them again.
     */
    public void disconnect() {
        Log.i(TAG, "disconnecting");
        socket.disconnect();
        socket.off();
    }

    /**
     * If the socket is connected, connect runs only after the disconnect event arrives, so the new
     * attempt does not overlap the teardown; otherwise it connects at once.
     */
    public void reconnect() {
        synchronized (reconnectLock) {
            if (socket.connected()) {
                Log.i(TAG, "reconnect: disconnecting");
                socket.on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG, "reconnect: connecting");
                        // The handler removes itself before connecting, so it fires only once.
                        socket.off("disconnect", this);
                        connect();
                    }
                });
                socket.disconnect();
            } else {
                Log.i(TAG, "reconnect: connecting");
                connect();
            }
        }
    }

    /**
     * Stores the ChatListener on every call but builds the socket only the first time; later calls
     * with a different url keep the first socket.
     */
    public void initSocket(ChatListener _callback, String url) {

        callback = _callback;
        try {
            if (socket == null) {

                // platform default trust store for the TLS connection
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust anchors; its
                // first trust manager serves both the SSLContext and OkHttp.
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                SSLContext mySSLContext;
                mySSLContext = SSLContext.getInstance("TLS");
                TrustManager myTM[] = new TrustManager[] { systemTrustManager };

                // No key managers are given, so no client certificate is presented; only server
                // trust is configured.
                mySSLContext.init(null, myTM, new java.security.SecureRandom());

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.retryOnConnectionFailure(true);
                builder.connectTimeout(5, TimeUnit.MINUTES);
                builder.readTimeout(5, TimeUnit.MINUTES);
                builder.writeTimeout(5, TimeUnit.MINUTES);
                // A pool with zero idle connections and a one-nanosecond keep-alive keeps no
                // finished connection for reuse, so each new connection is opened fresh.
                builder.connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS));
                builder.sslSocketFactory(mySSLContext.getSocketFactory(), systemTrustManager);

                OkHttpClient client = builder.build();

                // The same client is set as the library-wide default as well as in the options
                // below, so other sockets created through IO use it too.
                IO.setDefaultOkHttpCallFactory((Call.Factory) client);
                IO.setDefaultOkHttpWebSocketFactory((WebSocket.Factory) client);


                IO.Options options = new IO.Options();
                // forceNew gives this socket its own manager instead of one shared by URL.
                options.forceNew = true;
                options.callFactory = client;
                options.webSocketFactory = client;

                socket = IO.socket(url, options);

            }

        } catch (URISyntaxException e) {
            // A malformed url is fatal; the TLS setup failures below are only printed and leave
            // socket null.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes whatever listener is stored under this name, which may be a newer one that replaced
     * the given object.
     */
    public void unregisterListener(ChatEventListener listener) {
        Log.i(TAG, "UnregisterMessageReceivedListener: " + listener.getName());
        listeners.remove(listener.getName());
    }

    /**
     * Attaches every event handler and starts a connection unless one is up or in progress; the
     * token is sent only once the connect event fires, not here.
     */
    public void connect() {
        synchronized (connectLock) {
            if (socket.connected() || connecting)
                return;
            connecting = true;
            try {
                Log.i(TAG, "socket: connecting");
                // The handlers below are added on every connect; the old ones go first, or each
                // event would be dispatched once per earlier connect.
                socket.off();
                socket.connect();

                // Authentication runs on every successful connect, reconnects included, using the
                // token stored at that moment.
                socket.on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        Log.i(TAG, "socket: connected");
                        String token = TokenStore.getInstance().getToken();

                        JSONObject loginData = new JSONObject();
                        try {
                            // putOpt skips null values, so without a stored token the authenticate
                            // payload is an empty object.
                            loginData.putOpt("token", token);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        socket.emit("authenticate", loginData);
                        // The flag is cleared only after authenticate is emitted, so connect calls
                        // made in the meantime still return early.
                        connecting = false;

                    }
                });
                // Both failure handlers clear the flag so that a later connect call can try again;
                // neither retries by itself.
                socket.on("connect_error", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        String err = objects.length > 0 ? objects[0].toString() : "no args.";
                        Log.e(TAG, "socket: connect error: " + err);
                        connecting = false;
                    }
                });
                socket.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        String err = objects.length > 0 ? objects[0].toString() : "no args.";
                        Log.e(TAG, "socket: error: " + err);
                        connecting = false;
                    }
                });
                // A timeout clears the flag and starts another attempt at once, so attempts keep
                // repeating while they time out.
                socket.on("connect_timeout", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        Log.i(TAG, "socket: timeout");
                        connecting = false;
                        connect();
                    }
                });

                socket.on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        Log.i(TAG, "socket: disconnected");
                    }
                });

                // All server events arrive on this one channel and are routed by their event
                // field.
                socket.on("message", messageListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a connection if needed before storing the listener; a listener with the same name
     * replaces the earlier one.
     */
    public void registerListener(ChatEventListener listener) {
        Log.i(TAG, "RegisterMessageReceivedListener: " + listener.getName());
        connect();
        listeners.put(listener.getName(), listener);
    }

    /**
     * Parses the first argument as JSON, maps its event name to a code and dispatches on it. Any
     * exception is printed and the rest of the event is dropped; listeners notified before the
     * failure keep that notification.
     */
    private Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {


            for (Object arg : args) {
                Log.d("socket incoming message", arg.toString());
            }
            try {
                JSONObject jsonObject = new JSONObject(args[0].toString());

                String eventName  = jsonObject.getString("event");
                Log.i(TAG, "GetMessageFromJSON: " + jsonObject.toString());

                // Unknown event names map to -1 and reach the default branch, which only logs a
                // warning.
                int event = 0;
                switch (eventName) {
                case "conversation:unreadcount":
                    event = 0;
                    break;
                case "membership:verified":
                    event = 1;
                    break;
                case "user:registered":
                    event = 2;
                    break;
                case "conversation:request":
                    event = 3;
                    break;
                case "conversation:accepted":
                    event = 4;
                    break;
                case "conversation:message":
                    event = 5;
                    break;
                default:
                    event = -1;
                    break;
                }

                switch (event) {
                case 0: {

                    // conversation:unreadcount: the count from data.unreadconversations goes to
                    // every listener.
                    JSONObject data = jsonObject.getJSONObject("data");

                    int unreadCount = data.getInt("unreadconversations");
                    for (ChatEventListener listener: listeners.values()) {
                        Log.i(TAG, "unreadcount: Notify Listener: " + listener.getName());
                        listener.unreadConversations(unreadCount);
                    }
                    break;
                }
                case 5: {

                    // conversation:message: the ChatEntry is built before any notification, so a
                    // malformed message reaches no one.
                    ChatEntry msg = parseMessage(jsonObject);

                    // restoreConversation runs for every message, including the user's own echoes.
                    callback.restoreConversation(msg.getChatId());

                    for (ChatEventListener listener: listeners.values()) {
                        Log.i(TAG, "message: Notify Listener: " + listener.getName());
                        listener.MessageReceived(msg);
                    }

                    // Listeners still see the user's own messages, but the sound or notification
                    // below is skipped when the sender uid matches the session uid.
                    if (msg.getSender().getUid().equals(UserSession.getInstance().getUid())) {
                        //its a echo
                        return;
                    }

                    // With no listener registered, the ChatListener posts a notification;
                    // otherwise only the notification sound is played.
                    if(listeners.size() == 0 ){
                        callback.notify(msg);
                    } else{
                        callback.playNotificationSound();
                    }

                    break;
                }
                case 4: {
                    // conversation:accepted: conversation_id is read as text and parsed, so both a
                    // number and a numeric string work; a non-numeric value throws and drops the
                    // event.
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    int conversationId = Integer.parseInt(jsonData.getString("conversation_id"));

                    String time = jsonData.getString("time");

                    // When formatDate fails, the raw server time is kept and the event is still
                    // delivered.
                    try {
                        time = AppUtils.formatDate(time, true);
                    } catch (Exception e) {
                        Log.e(TAG, "GetMessageFromJSON: Failed to parse date: " + time, e);
                    }

                    ContactRequest accepted = new ContactRequest(-1, conversationId, time);

                    for (ChatEventListener l : listeners.values()) {
                        Log.i(TAG, "accepted: Notify Listener: " + l.getName());
                        l.Accepted(accepted);
                    }
                    break;
                }
                case 3: {
                    // conversation:request: parsed the same way as accepted, but delivered through
                    // request.
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    int conversationId = Integer.parseInt(jsonData.getString("conversation_id"));

                    String time = jsonData.getString("time");

                    try {
                        time = AppUtils.formatDate(time, true);
                    } catch (Exception e) {
                        Log.e(TAG, "GetMessageFromJSON: Failed to parse date: " + time, e);
                    }

                    ContactRequest request = new ContactRequest(-1, conversationId, time);

                    for (ChatEventListener l : listeners.values()) {
                        Log.i(TAG, "request: Notify Listener: " + l.getName());
                        l.request(request);
                    }

                    break;
                }
                case 2: {

                    // user:registered: the ChatListener and every listener are told the user is
                    // confirmed, and then the ChatListener's authorize runs.
                    callback.userConfirmed();

                for (ChatEventListener l : listeners.values()) {
                    Log.i(TAG, "registered: Notify Listener: " + l.getName());
                    l.userConfirmed();

                }

                    callback.authorize();

                break;
            }

                case 1: {

                    // membership:verified: same as user:registered, except that the ChatListener's
                    // userConfirmed is not called.
                    for (ChatEventListener l : listeners.values()) {
                        Log.i(TAG, "registered: Notify Listener: " + l.getName());
                        l.userConfirmed();

                    }

                    callback.authorize();

                    break;
                }

                default:
                    Log.w(TAG, "unhandled socket event: " + eventName);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    };


    /**
     * Builds a ChatEntry from the data object of a conversation:message event; conversation_id,
     * message_id, time, sender and each sender field are required and throw when absent.
     */
    private ChatEntry parseMessage(JSONObject msg) throws JSONException {
        JSONObject jsonData = msg.getJSONObject("data");
            String attachmentId;
            String points;

            // Ids are read as text and parsed, so 42 and "42" both yield 42.
            int conversationId = Integer.parseInt(jsonData.getString("conversation_id"));
            int messageId = Integer.parseInt(jsonData.getString("message_id"));
            String time = jsonData.getString("time");

            try {
                time = AppUtils.formatDate(time, true);
            } catch (Exception e) {
                Log.e(TAG, "GetMessageFromJSON: Failed to parse date: " + time, e);
            }

            // A missing text becomes an empty string rather than failing.
            String text = jsonData.optString("text");
            JSONObject contact = jsonData.getJSONObject("sender");

            // A missing or JSON-null present gives a null presentUrl; otherwise the present object
            // must have a filename.
            JSONObject present = jsonData.isNull("present") ? null : jsonData.getJSONObject("present");
            String presentUrl = present != null ? present.getString("filename") : null ;
            // attachment and points stay null only when their key is absent.
            if (jsonData.has("attachment"))
                attachmentId = jsonData.getString("attachment");
            else{
                attachmentId = null;
            }
            if (jsonData.has("points"))
                points = jsonData.getString("points");
            else{
                points = null;
            }

            MediaInfo sender = new MediaInfo(contact.getString("uid"), contact.getString("nickname"),
                    contact.getInt("age"), contact.getBoolean("registered"),
                    contact.getString("affiliatelink"), contact.getString("avatar"));


            return new ChatEntry(messageId, sender, text, conversationId, time, presentUrl, attachmentId, points);
    }
}
