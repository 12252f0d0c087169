package com.taldavo;

import android.os.Bundle;

import com.taldavo.api.ConversationApi;
import com.taldavo.api.navigation.PendingTarget;
import com.taldavo.data.DataCallback;
import com.taldavo.data.chat.Message;
import com.taldavo.view.chat.ChatDetailActivity;

/**
 * The dashboard tab, opened after the login.
 */
public class MainActivity extends AppCompatNavProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeProgressViews();
    }

    /** Opens the conversation that an opened push notification asked for, once. */
    @Override
    protected void onResume() {
        super.onResume();
        int conversationId = PendingTarget.getInstance().conversationId;
        PendingTarget.getInstance().conversationId = -1;
        if (conversationId != -1) {
            ConversationApi.getInstance(this).fetchConversation(this, conversationId, new DataCallback<Message>() {
                @Override
                public void updateDataSet(Message chat) {
                    startActivity(ChatDetailActivity.createIntentFromChat(MainActivity.this, chat));
                }

                @Override
                public void failed(String reason) {
                }
            });
        }
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMenuId() {
        return R.id.navigation_dashboard;
    }
}
