/*
 * Sets up process-wide services when the app starts and then serves as the ChatListener handed to
 * the socket. onCreate loads the duration strings and initializes the push library with an opened
 * handler and an empty received handler. It then starts the socket with the URL from BuildConfig.
 * The listener methods play the notification sound, post a notification for a chat message, sign
 * in again, mark the account confirmed and restore deleted conversations.
 */
package com.taldavo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.onesignal.OneSignal;
import com.taldavo.account.AccountStore;
import com.taldavo.account.UserProfile;
import com.taldavo.api.ApiClient;
import com.taldavo.api.EmptyNotificationHandler;
import com.taldavo.api.NotificationHandler;
import com.taldavo.api.SocketClient;
import com.taldavo.data.ChatListener;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.util.AppUtils;
import com.taldavo.view.account.LoginActivity;

/**
 * The application: starts the socket, registers the push handlers and answers the socket's
 * account and chat events.
 */
public class TaldavoApp extends Application implements ChatListener {

    /**
     * The same id creates the channel and builds the notification; on Android 8 and later the two
     * must match.
     */
    private static final String CHANNEL_ID = "messages";

    /**
     * Shortcut to AppUtils.isNetworkAvailable, used by the offline guards in ApiClient.
     */
    public static boolean isConnectionAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.loadDurationStrings(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationHandler(this))
                .setNotificationReceivedHandler(new EmptyNotificationHandler())
                .init();
        SocketClient.getInstance().initSocket(this, BuildConfig.socketUrl());
    }

    @Override
    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when no ringtone is available for the URI, and then nothing
        // plays.
        if (ringtone != null)
            ringtone.play();
    }

    /** Shows a message that arrived while no screen listens; a tap opens the app. */
    @Override
    public void notify(ChatEntry chatEntry) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this on every message is harmless: a channel that already exists with this
            // id is kept as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 0 and the same intent give every notification the same PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(chatEntry.getSender().getNickname())
                .setContentText(chatEntry.getText())
                .setContentIntent(pending)
                .setAutoCancel(true);
        // The chat id is the notification id, so a newer message of the same chat replaces the
        // older notification instead of adding a second one.
        manager.notify(chatEntry.getChatId(), builder.build());
    }

    /** Signs in again with the stored account, so the session reflects a changed account state. */
    @Override
    public void authorize() {
        AccountStore account = AccountStore.loadAccount(this);
        // storedLogin true lets ApiClient fall back to the stored uid when no mail is stored. A
        // profile with pass set carries a refusal message and is not applied to the session.
        ApiClient.getInstance(this).authorize(this, true, account.getMail(), account.getPass(), false, new DataCallback<UserProfile>() {
            @Override
            public void updateDataSet(UserProfile profile) {
                if (profile.pass == null)
                    UserSession.getInstance().applyProfile(profile);
            }

            @Override
            public void failed(String errorMessage) {
            }
        });
    }

    @Override
    public void userConfirmed() {
        AccountStore.markConfirmed(this);
    }

    @Override
    public void restoreConversation(int chatId) {
        DeletedChats.getInstance(this).removeDeleted(this, chatId);
    }
}
