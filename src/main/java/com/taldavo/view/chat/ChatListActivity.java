/*
 * Shows the user's conversation list with paging, swipe to delete and live updates. Unconfirmed
 * accounts see a registration prompt instead. When the account is confirmed, at start or later
 * through onUserConfirmed, showRegisteredState loads page 1. Fetch results return through this
 * activity's own updateDataSet and failed, which refill the adapter and pass along the locally
 * deleted ids. Detail screens open for result with code 2341, and on return the row is either
 * removed or refetched. Server deletes go through the view model, and a successful result triggers
 * a full reload.
 */
package com.taldavo.view.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatProgressActivity;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.ChatListAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.api.ConversationApi;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.data.chat.ApiResult;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.ContactRequest;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.data.chat.Message;
import com.taldavo.data.chat.MessageList;
import com.taldavo.data.chat.Reply;
import com.taldavo.util.AppUtils;
import com.taldavo.util.SwipeDeleteCallback;
import com.taldavo.view.account.AccountRegisterActivity;
import com.taldavo.view.chat.conversation.ChatListViewModel;

import java.util.ArrayList;

public class ChatListActivity extends AppCompatProgressActivity implements ChatListAdapter.ChatListItemClickListener, DataCallback<MessageList> {

	/**
	 * The latest page result; its cursor is sent when the next page is requested.
	 */
	private MessageList chatThreads;
	private ChatListAdapter adapter;
	private ChatListViewModel viewModel;
	private EndlessRecyclerViewScrollListener scrollListener;
	private View registrationContainer;
	private View mainContainer;
	private RecyclerView chatList;
	private View notAcceptedView;
	/**
	 * Holds the chat id of the last opened chat, not an adapter position; -1 means none has been
	 * opened yet.
	 */
	private int pendingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		initializeProgressViews();

		chatList = mContainerView.findViewById(R.id.chat_list);
		notAcceptedView = mContainerView.findViewById(R.id.text_not_accepted);

		// This must run before showRegisteredState, because loadChats calls
		// scrollListener.resetState().
		setupRecyclerView();

		registrationContainer = findViewById(R.id.chat_not_reg_container);
		mainContainer = findViewById(R.id.main_container);
		if (!AccountStore.isConfirmed(this)) {
			mainContainer.setVisibility(View.GONE);
			registrationContainer.setVisibility(View.VISIBLE);

			// Tapping the prompt starts registration and finishes this activity.
			registrationContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent registerIntent = new Intent(v.getContext(), AccountRegisterActivity.class);
					startActivityForResult(registerIntent, 0);
					getActivity().finish();
				}
			});
		} else {
			showRegisteredState();
		}
		initViewModel();
		observeViewModel();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "position" extra carries a chat id. With result code 223 that chat is removed.
		// Otherwise, if the last opened chat is still listed, only that conversation is refetched
		// and its row replaced.
		if (requestCode == 2341) {
			//go back from detail
			if (data != null && data.hasExtra("position") && resultCode == 223) {
				int position = data.getIntExtra("position", -1);
				adapter.removeByChatId(position);
			} else if (pendingPosition != -1 && adapter.indexOfChatId(pendingPosition) != -1) {
				ConversationApi.getInstance(ChatListActivity.this).fetchConversation(this, pendingPosition, new DataCallback<Message>() {
					@Override
					public void updateDataSet(Message model) {
						adapter.replaceChat(model);
					}

					@Override
					public void failed(String reason) {
						Snackbar.make(chatList, "Failed to load chat", Snackbar.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void showRegisteredState() {
		// Dropping the listener stops a hidden prompt from still starting registration.
		registrationContainer.setOnClickListener(null);
		registrationContainer.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);
		loadChats();
	}

	private void setupRecyclerView() {
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		chatList.setLayoutManager(layoutManager);

		adapter = new ChatListAdapter(new ArrayList<>(), this);
		chatList.setAdapter(adapter);
		final SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(this) {
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// The adapter position, not the chat id, is passed on; deleteConversation resolves
				// it through the adapter.
				int position = viewHolder.getAdapterPosition();
				deleteConversation(position);
			}
		};
		final ItemTouchHelper deleteChatTouchHelper = new ItemTouchHelper(swipeDeleteCallback);
		deleteChatTouchHelper.attachToRecyclerView(chatList);

		// loadChats fetches page 1 and resets this listener. Each later load asks for page + 1
		// together with the stored cursor.
		scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				loadMoreChats(page);
			}
		};
		chatList.addOnScrollListener(scrollListener);
	}

	private void initViewModel() {
		viewModel = new ViewModelProvider(this).get(ChatListViewModel.class);
	}

	@Override
	protected void onMessageReceived(ChatEntry message) {
		super.onMessageReceived(message);
		// The guard covers messages that arrive while no context is available.
		if (getContext() == null) {
			return;
		}
		//ignore own messages
		if (!message.getSender().getUid().equals(UserSession.getInstance().getUid())) {
			// For a chat already listed, its text is rewritten with buildPointsMessage and only
			// that row is updated. A message for an unknown chat reloads the whole list.
			if (adapter.containsChatId(message.getChatId())) {
				String title = AppUtils.buildPointsMessage(getContext(), message.getText(), message.getSender().getNickname(), message.getSender().getUid(), message.getPoints());
				message.setText(title);
				adapter.onChatUpdated(message);
			} else {
				loadChats();
			}
		}
	}

	@Override
	protected void onUserConfirmed() {
		showRegisteredState();
	}

	@Override
	protected void onAccepted(ContactRequest response) {
		super.onAccepted(response);

		// An accepted request or a new incoming request can add a chat, so the list is reloaded
		// from page 1.
		loadChats();
	}

	@Override
	protected void onRequest(ContactRequest response) {
		loadChats();
	}

	/**
	 * The null cursor together with the reset scroll state restarts paging from the first page.
	 * This activity is passed as the callback.
	 */
	private void loadChats() {
		showProgress(true, false);
		scrollListener.resetState();

		ConversationApi.getInstance(this).fetchConversations(this, this, 1, null);
	}

	private void observeViewModel() {
		viewModel.getDeleteResult().observe(this, new Observer<ApiResult>() {
			@Override
			public void onChanged(ApiResult apiResult) {
				// A failed delete is ignored here; only success reloads the list.
				if (apiResult.isSuccess()) {
					loadChats();
				}
			}
		});
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void loadMoreChats(int page) {
		showProgress(true, false);
		ConversationApi.getInstance(this).fetchConversations(this, this, page + 1, chatThreads.cursor);
	}

	@Override
	public void updateDataSet(MessageList threadList) {
		showProgress(false);
		chatThreads = threadList;

		adapter.onChatsLoaded(threadList, DeletedChats.getInstance(this).getDeletedIds());
		if (adapter.getItemCount() > 0) {
			notAcceptedView.setVisibility(View.GONE);
			chatList.setVisibility(View.VISIBLE);
		} else {
			notAcceptedView.setVisibility(View.VISIBLE);
			chatList.setVisibility(View.GONE);
		}
	}

	@Override
	public void failed(String reason) {
		// A null reason hides the progress without showing a snackbar.
		if (reason != null) {
			Snackbar.make(chatList, "Failed", Snackbar.LENGTH_LONG).show();
		}
		showProgress(false);
	}

	@Override
	public void onChatClick(Message chat, int position) {

		Intent intent;

		intent = ChatDetailActivity.createIntentFromChat(this, chat);
		// The chat id is sent as "position" and stored in pendingPosition; onActivityResult reads
		// both back under request code 2341.
		intent.putExtra("position", chat.id);
		intent.putExtra("chat_request_time", chat.getDetail());
		pendingPosition = chat.id;
		Bundle options = new Bundle();
		options.putInt("chat_thread_id", chat.id);
		startActivityForResult(intent, 2341, options);
	}

	/**
	 * Chats that are not visible, or that come from the other user, are marked seen on the server,
	 * while the view model deletes them at the same time. Its delete result then reloads the list.
	 * All other chats are hidden only on this device and followed by an explanatory dialog.
	 */
	public void deleteConversation(final int position) {
		final Reply chat = adapter.getChat(position);

		if (!chat.isVisible() || chat.isFromOtherUser()) {
			showProgress(true, false);

			ApiClient.getInstance(this).markConversationSeen(this, chat.id, new DataCallback<Boolean>() {
				@Override
				public void updateDataSet(Boolean data) {
					showProgress(false);
				}

				@Override
				public void failed(String reason) {
					showProgress(false);
				}
			});

			viewModel.deleteConversation(chat.id);
		} else {
			// Only the adapter row is removed and its id kept locally; nothing is sent to the
			// server for this branch.
			DeletedChats.getInstance(this).addDeleted(this, chat.id);
			adapter.removeAt(position);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.delete_conversation_not_confirmed_alert);
			dialogBuilder.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			dialogBuilder.create().show();
		}
	}

	@Override
	public String getName() {
		return ChatListActivity.class.getName();
	}

	@Override
	protected void initializeProgressViews() {
		// Gives the base class the views used by showProgress; this runs in onCreate before
		// mContainerView is used.
		mContainerView = findViewById(R.id.main_container);
		mProgressView = findViewById(R.id.progress_bar);
		mProgressView.setIndeterminate(true);
	}

	@Override
	public int getMenuId() {
		return R.id.navigation_chat;
	}
}
