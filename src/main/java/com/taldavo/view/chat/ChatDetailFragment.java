/*
 * Shows one chat thread and lets the user send text, photos, points and presents, all paid from a
 * points balance held here. On each resume refreshPoints fetches the balance, and its callback
 * fetches the first message page into updateDataSet. Scrolling toward older messages fetches later
 * pages with the last page's cursor. Socket events registered between onResume and onPause add
 * live messages and acceptances. The local points and giftablePoints fields gate the photo, points
 * and present actions and are lowered after each successful spend until the next refresh, while a
 * side drawer lists present categories and a grid of presents loaded through PresentsCallback.
 */
package com.taldavo.view.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.ChatThreadAdapter;
import com.taldavo.adapter.PresentAdapter;
import com.taldavo.api.ConversationApi;
import com.taldavo.api.PresentClient;
import com.taldavo.api.SocketClient;
import com.taldavo.data.ChatEventListener;
import com.taldavo.data.DataCallback;
import com.taldavo.data.ErrorDataCallback;
import com.taldavo.data.FileData;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.ContactItem;
import com.taldavo.data.chat.ContactList;
import com.taldavo.data.chat.ContactRequest;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.data.chat.MessageItem;
import com.taldavo.data.chat.MessagePage;
import com.taldavo.data.chat.Metrics;
import com.taldavo.model.profile.Bounds;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.state.SessionState;
import com.taldavo.ui.profile.ProfileViewModel;
import com.taldavo.util.AppUtils;
import com.taldavo.util.ImagePicker;
import com.taldavo.util.UploadController;
import com.taldavo.view.packages.PaymentMethodActivity;
import com.taldavo.view.profile.fragment.PickPhotoDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatDetailFragment extends ChatDetailFragmentBase implements
    NavigationView.OnNavigationItemSelectedListener,
    ChatThreadAdapter.ChatThreadClickListener, DataCallback<ContactList>,
    ChatEventListener, PresentAdapter.PresentBuyListener,
    PickPhotoDialogFragment.PhotoPickListener, UploadController.OnFinishedListener {
    /**
     * Codes 1, 2 and 13 are handled in onActivityResult; REQUEST_PICK_PHOTO and
     * REQUEST_PURCHASE_POINTS only tag the photo-choice dialog and the image viewer as target
     * requests.
     */
    private static final int REQUEST_PHOTO_SELECT = 2;
    private static final int REQUEST_PHOTO_CAPTURE = 1;
    private static final int REQUEST_PURCHASE_POINTS = 12;
    private static final int REQUEST_PICK_PHOTO = 11;
    private static final int REQUEST_SEND_POINTS = 13;
    /**
     * One callback shared by every present query; it is created in setupPresentsDrawer before the
     * first loadPresents call needs it.
     */
    private PresentsCallback presentsLoader;

    /**
     * Fills the presents grid on success and hides the presents spinner on every outcome, so a
     * failed query does not leave it spinning.
     */
    private class PresentsCallback implements ErrorDataCallback<List<Metrics>> {
        @Override
        public void updateDataSet(List<Metrics> data) {
            setPresentsLoading(false);
            presentsAdapter.setPresents(data);
        }

        @Override
        public void error(String errorMessage) {
            setPresentsLoading(false);
        }

        @Override
        public void failed(String errorMessage) {
            setPresentsLoading(false);
        }
    }

    /**
     * Supplies the membership conversion offered in onCreateView when a current session exists.
     */
    private ProfileViewModel viewModel;

    TextView chatMessageView;
    /**
     * Last page delivered to updateDataSet; its cursor is passed on when the next older page is
     * loaded, so a page must have arrived before the first scroll-triggered load.
     */
    private ContactList chatData;
    protected ProgressBar progressBar;
    protected View mainContainer;
    private ChatThreadAdapter messageAdapter;
    private RecyclerView threadList;
    private TextView emptyMessageView;
    private DrawerLayout presentsLayout;
    private PresentAdapter presentsAdapter;
    private ProgressBar presentsProgressBar;
    /**
     * Total balance and its purchased part, both set from the balance response in refreshPoints
     * and lowered locally after sends; they stay null until that first response arrives, so the
     * spending actions depend on it having come.
     */
    private Double points;
    private Double giftablePoints;

    private ImageView photoButton;
    private ImageView giftButton;
    private ImageView pointsButton;
    private TextView pointsTextView;
    private UploadController attachmentUploader;
    /**
     * Recipient of presents, read from the host activity's intent in onCreate.
     */
    private String userId;
    private View textNotAccepted;
    //points to be sent
    private int pointsToSend = SessionState.getInstance().getMessagePoints();
    /**
     * Kept as a field because the instance that starts a camera capture is the one that later
     * loads the captured image.
     */
    private ImagePicker photoPicker;

    @Override
    public String getName() {
        return ChatDetailFragment.class.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled pickers and dialogs do nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SEND_POINTS:
                // The points dialog returns the chosen amount under result_points; -1 is the
                // default when the extra is missing.
                int points = data.getIntExtra("result_points", -1);
                sendPoints(points);
                break;
            case REQUEST_PHOTO_SELECT:
                try {
                    // A gallery pick arrives as a content URI that is read into memory and
                    // uploaded; a read error shows a snackbar instead.
                    FileData photo = ImagePicker.readImage(requireContext(), data.getData());
                    sendAttachment(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(mainContainer, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PHOTO_CAPTURE:
                try {
                    FileData photo = photoPicker.loadCapturedImage(requireContext());
                    sendAttachment(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(mainContainer, "Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Three outcomes: with no balance or a request above the total, the purchase dialog opens;
     * with a request within the purchased part, the server is asked to send it; otherwise the
     * request fits the total but not the purchased part, and a toast refuses. Example with 50
     * total and 20 purchased: 10 is sent and leaves 40 and 10, 30 shows the toast, 60 opens the
     * dialog.
     */
    private void sendPoints(int points) {
        if (this.points <= 0 || points > this.points) {
            showPurchaseDialog(true, null);
            return;
        } else if (points <= giftablePoints) {
            int p = points;

            ConversationApi.getInstance(requireContext()).sendPoints(requireContext(), threadId, points, new DataCallback<Boolean>() {
                @Override
                public void updateDataSet(Boolean sent) {
                    // On success both counters drop locally by the sent amount; the server balance
                    // is read again only on the next refreshPoints.
                    ChatDetailFragment.this.points -= p;
                    giftablePoints -= p;
                }

                @Override
                public void failed(String errorMessage) {
                    Snackbar.make(mainContainer, requireContext().getString(R.string.send_points_failed_message_format) + errorMessage, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Schenken kann man nur die gekauften Punkte", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getActivity().getIntent().getStringExtra("user_id");
        // The upload controller reports back to this fragment through the OnFinishedListener
        // methods at the end of the class.
        attachmentUploader = new UploadController(requireContext(), getParentFragmentManager(), this);
        photoPicker = new ImagePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_detail, container, false);
        mainContainer = rootView.findViewById(R.id.main_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
        threadList = (RecyclerView) mainContainer.findViewById(R.id.chat_thread_list);

        // Listener to hide Keyboard on empty region outside the edit text
        threadList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // delivers clicks after the keyboard is hidden.
                return false;
            }
        });

        textNotAccepted = mainContainer.findViewById(R.id.text_not_accepted);

        // Reverse layout with stack-from-end puts adapter position 0 at the bottom, so position 0
        // is the newest message and older pages extend upward.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        threadList.setLayoutManager(linearLayoutManager);

        // Attachment download URL for this thread, built from the API base URL and the format
        // resource filled with threadId; the adapter uses it for images.
        String serviceUrl = ConversationApi.getInstance(requireContext()).getBaseUrl() + String.format(getString(R.string.api_url_attachment_get_format), String.valueOf(threadId));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // IDs of attachments already viewed, read as a string set from default preferences and
        // handed to the adapter; an empty set is used when none is stored.
        Set<String> viewedPhotos = sharedPreferences.getStringSet("viewed_attachments", new HashSet<>());
        messageAdapter = new ChatThreadAdapter(userName, AccountStore.getStoredUserName(requireContext()), new ArrayList<>(), this, serviceUrl, viewedPhotos,
            getString(R.string.get_points_format), getString(R.string.send_points_format)
        );

        threadList.setAdapter(messageAdapter);
        // Reaching the end of the loaded messages triggers loadMoreMessages with the listener's
        // page counter.
        threadList.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreMessages(page, totalItemsCount);
            }
        });

        threadList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    // Scroll back to the newest message once the list got shorter
                    threadList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToTop();
                        }
                    }, 100);
                }
            }
        });

        emptyMessageView = (TextView) rootView.findViewById(R.id.empty_message);
        emptyMessageView.setText(String.format(getString(R.string.empty_message_format), userName));

        initViewModel();
        // With a current session stored, the user is first asked whether to convert the
        // membership; a successful result reloads the balance and clears the stored session, any
        // other result shows a toast.
        if(AccountStore.hasCurrentSession()) {

            showConfirmDialog(getResources().getString(R.string.use_pints_message), new ConfirmListener() {
                @Override
                public void OK() {
                    viewModel.convertMembership();
                    viewModel.getMembershipData().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ResultResponse>() {
                        @Override
                        public void onChanged(ResultResponse resultResponse) {
                            if(resultResponse.isSucceeded()) {
                                refreshPoints();                                AccountStore.setCurrentSession(null);
                                Toast.makeText(requireContext(), "Mitgliedschaft erfolgreich umgewandelt", Toast.LENGTH_SHORT).show();
                            }else
                                Toast.makeText(requireContext(), "Abgebrochen", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void Cancel() {

                }
            });
        }

        // The send button gets its own listener object, which holds the in-flight flag that blocks
        // repeated sends.
        rootView.findViewById(R.id.sendMessageMembershipBtn).setOnClickListener(new SendMessageListener(this));

        giftButton = (ImageView) mainContainer.findViewById(R.id.gift_button);
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the presents panel; its contents were loaded in
                // setupPresentsDrawer.
                presentsLayout.setVisibility(View.VISIBLE);
            }
        });

        photoButton = (ImageView) mainContainer.findViewById(R.id.photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPhotoClick();
            }
        });

        pointsButton = (ImageView) mainContainer.findViewById(R.id.points_button);
        pointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPointsButtonClick();
            }
        });

        pointsTextView = (TextView) mainContainer.findViewById(R.id.pointsTextView);

        chatMessageView = (TextView) rootView.findViewById(R.id.chatMessageView);
        chatMessageView.addTextChangedListener(new TextWatcher(){
                public void afterTextChanged(Editable s){}
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}
                public void onTextChanged(CharSequence s, int start, int before, int count){
                    int letters = chatMessageView.getText().toString().length();
                    int page = SessionState.getInstance().getMessageLetters();
                    int cnt = SessionState.getInstance().getMessagePoints();
                    // Any typed text hides the gift, photo and points buttons, and an empty input
                    // shows them again.
                    if(letters > 0) {
                        // The length, but at least one block, is rounded up to whole blocks of
                        // getMessageLetters letters, each costing getMessagePoints. Example with
                        // 100 letters and 5 points per block: 30 letters count as 100, one block,
                        // 5 points; 250 letters give 2 full blocks plus a remainder, so 3 blocks
                        // and 15 points.
                        int effectiveLetters = Math.max(letters, page);
                        int numTimes = effectiveLetters / page + (effectiveLetters % page > 0 ? 1 : 0);
                        pointsToSend = numTimes * cnt;
                        //disable gift buttons
                        setGiftButtonsVisible(false);
                    }
                    else
                        //enable gift buttons
                        setGiftButtonsVisible(true);
                    pointsTextView.setText(String.valueOf(pointsToSend));
                }
        });

        // Opening the thread takes it off the deleted list if it is on it.
        restoreDeleted(threadId);
        setupPresentsDrawer(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the socket; onResume registers again, so socket events reach this
        // fragment between onResume and onPause.
        SocketClient.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the balance and reloads the first message page on every resume, the first
        // included: the balance request then fetches message page 1, and the spinner stays up
        // until the messages arrive.
        refreshPoints();
        SocketClient.getInstance().registerListener(this);
    }

    /**
     * Hides or shows the gift, photo and points buttons together; GONE frees their space for the
     * input.
     */
    private void setGiftButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        giftButton.setVisibility(visibility);
        photoButton.setVisibility(visibility);
        pointsButton.setVisibility(visibility);
    }

    /**
     * Shows the full-screen spinner, then asks for the balance with the stored account's mail hash
     * and password. On success both balance fields are set before message page 1 is fetched, so
     * they are ready when updateDataSet runs; on failure the spinner is dropped and no messages
     * are requested.
     */
    private void refreshPoints() {
        setLoading(true);
        final Context context = getContext();
        AccountStore account = AccountStore.loadAccount(context);
        ConversationApi.getInstance(context).getPointsBalance(context, account.getMailHash(), account.getPass(), new DataCallback<Bounds>() {
            @Override
            public void updateDataSet(Bounds value) {
                points = value.sum();
                giftablePoints = value.getPurchased();
                ConversationApi.getInstance(context).fetchMessages(context, userName, threadId, ChatDetailFragment.this, 1, null);
            }

            @Override
            public void failed(String errorMessage) {
                setLoading(false);
                Snackbar.make(mainContainer, "Failed to get total points.", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void initViewModel() {
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

    }

    private void restoreDeleted(int threadId) {
        Context context = getContext();
        if (DeletedChats.getInstance(context).isDeleted(context, threadId)) {
            DeletedChats.getInstance(context).removeDeleted(context, threadId);
        }
    }

    private void onPhotoClick() {
        // The photo action needs a balance of at least 10; with less, the purchase dialog opens
        // instead of the photo-choice dialog.
        if (points >= 10) {
            PickPhotoDialogFragment frag = PickPhotoDialogFragment.newInstance();
            frag.setTargetFragment(this, REQUEST_PICK_PHOTO);
            frag.show(getParentFragmentManager(), frag.getTag());
        } else {
            showPurchaseDialog(true, null);
        }
    }

    private void onPointsButtonClick() {
        // The dialog returns the chosen amount to onActivityResult under REQUEST_SEND_POINTS,
        // which hands it to sendPoints.
        SendPointsDialogFragment frag = SendPointsDialogFragment.newInstance(userName);
        frag.setTargetFragment(this, REQUEST_SEND_POINTS);
        frag.show(getParentFragmentManager(), SendPointsDialogFragment.CLASS_NAME);
    }

    private void scrollToTop() {
        // Position 0 is the newest message in the reversed layout, so this brings the latest entry
        // into view at the bottom.
        threadList.scrollToPosition(0);
    }

    @Override
    public void onCamera() {
        // The capture starts only when a picker exists; onCreate sets it.
        if (photoPicker != null) {
            photoPicker.dispatchCapture(this);
        }
    }

    @Override
    public void onGallery() {
        ImagePicker.startPicker(this);
    }

    /**
     * Category -1, used by the All menu item, loads every present; any other id loads that
     * category. Both report to presentsLoader.
     */
    private void loadPresents(int categoryId) {
        setPresentsLoading(true);
        if (categoryId == -1) {
            PresentClient.getInstance(getActivity()).getAllPresents(getActivity(), presentsLoader);
        } else {
            PresentClient.getInstance(getActivity()).getPresentsOfCategory(getActivity(), presentsLoader, categoryId);
        }
    }

    /**
     * Returns true when the back press was used here: an open category drawer closes first, then a
     * shown presents panel is hidden; false leaves the press to the caller.
     */
    boolean handleBackPress() {
        if (presentsLayout.isDrawerOpen(GravityCompat.START)) {
            presentsLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (presentsLayout.getVisibility() != View.GONE) {
            presentsLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }


    private void showComposer() {
        // Clearing isMyRequest also sends later updateDataSet calls down the regular branch
        // instead of showing the not-accepted notice again.
        isMyRequest = false;
        textNotAccepted.setVisibility(View.GONE);
        chatMessageView.setHint(R.string.chat_send_hint);
    }

    @Override
    public void Accepted(final ContactRequest contactRequest) {
        // Posted to the UI thread because it touches views; acceptances for other threads are
        // ignored.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactRequest.getChatId() == threadId) {
                    showComposer();
                }
            }
        });
    }

    @Override
    public void unreadConversations(int count) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void setLoading(boolean loading) {
        // Full toggle: while loading, the whole content is hidden behind the spinner.
        setContentVisibility(loading, true);
    }

    /**
     * Routes the positive and negative buttons to the listener's OK and Cancel before closing the
     * dialog.
     */
    private void showConfirmDialog(final String message, final ConfirmListener listener) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(requireContext());
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
            listener.OK();
            dialog.dismiss();
            dialog.cancel();
        });
        confirmDialog.setNegativeButton(R.string.dialog_negative, (dialog, which) ->
        {
            listener.Cancel();
            dialog.dismiss();
            dialog.cancel();
        });

        confirmDialog.create().show();
    }

    /**
     * noPoints picks the no-points or no-membership texts and is passed, inverted, to
     * PaymentMethodActivity, which gets true for the membership case; a listener, when given,
     * hears every tap.
     */
    void showPurchaseDialog(final boolean noPoints, final ConfirmListener listener) {
        final int messageRes = noPoints ? R.string.no_points_dialog_text : R.string.no_membership_dialog_text;
        final int additionalRes = noPoints ? R.string.no_points_dialog_positive : R.string.no_membership_dialog_positive;

        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(requireContext());

        confirmDialog.setMessage(messageRes);
        confirmDialog.setNegativeButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
            // Each button keeps its own last-click time: the listener runs on every tap, but the
            // dismiss or payment launch is skipped when the previous accepted tap was under 1000
            // ms ago. Example: taps at 0 and 400 ms launch the payment screen once.
            private long lastClick;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.Cancel();
                }
                if (SystemClock.elapsedRealtime() - lastClick < 1000) return;
                lastClick = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        });

        confirmDialog.setPositiveButton(getString(additionalRes), new DialogInterface.OnClickListener() {
            private long lastClick;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.OK();
                }
                if (SystemClock.elapsedRealtime() - lastClick < 1000) return;
                lastClick = SystemClock.elapsedRealtime();

                Intent intent = PaymentMethodActivity.createIntent(getContext(), !noPoints);
                startActivity(intent);
            }
        });

        confirmDialog.create().show();
    }

    private void setupPresentsDrawer(View rootView) {
        // The same layout serves as the overlay panel, shown by the gift button and hidden by the
        // close button or back, and as the drawer holding the category list.
        presentsLayout = (DrawerLayout) rootView.findViewById(R.id.presents_layout);
        Toolbar toolbar = (Toolbar) presentsLayout.findViewById(R.id.presents_toolbar);
        // Outline clipping exists from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            presentsLayout.setClipToOutline(true);
        }

        toolbar.findViewById(R.id.closeDrawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentsLayout.closeDrawers();
                presentsLayout.setVisibility(View.GONE);
            }
        });
        // A transparent scrim keeps the presents grid from being darkened while the category
        // drawer is open.
        presentsLayout.setScrimColor(0x0);

        final NavigationView navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
        // The toggle puts the drawer icon in the panel's toolbar and opens the category list;
        // syncState matches the icon to the drawer's current state.
        final androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
            getActivity(),
            presentsLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        );

        presentsLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        RecyclerView presentsGrid = (RecyclerView) presentsLayout.findViewById(R.id.presentsGrid);
        // Presents are shown three per row.
        presentsGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        presentsAdapter = new PresentAdapter(this, new ArrayList<Metrics>());
        presentsGrid.setAdapter(presentsAdapter);

        presentsProgressBar = (ProgressBar) presentsLayout.findViewById(R.id.progress_bar_presents);

        // Must exist before loadPresentCategories, whose success path ends in loadPresents using
        // this callback.
        presentsLoader = new PresentsCallback();

        loadPresentCategories(navigationView);
    }

    private void loadPresentCategories(final NavigationView navigationView) {
        setPresentsLoading(true);
        PresentClient.getInstance(getActivity()).getPresentCategories(
            getActivity(),
            new DataCallback<MessagePage>() {
                @Override
                public void updateDataSet(MessagePage categories) {
                    setPresentsLoading(false);
                    populatePresentMenu(navigationView, categories);
                }

                @Override
                public void failed(String message) {
                    setPresentsLoading(false);
                }
            },
            null
        );
    }

    /**
     * Adds an All item with id -1 and order 1, then one item per category with its server id and
     * orders 2, 3 and so on, titled with its count; a category named Roses with count 4 reads
     * Roses (4). All starts checked and its presents load at once.
     */
    private void populatePresentMenu(NavigationView navigationView, MessagePage categories) {
        Menu navigationMenu = navigationView.getMenu();

        MenuItem allItem = navigationMenu.add(Menu.NONE, -1, 1, getString(R.string.presents_category_all));
        allItem.setCheckable(true);
        allItem.setChecked(true);
        int order = 1;
        for (MessageItem category : categories.items) {
            int id = category.id;
            order = order + 1;
            String title = String.format("%1$s (%2$s)", category.name, String.valueOf(category.count));
            navigationMenu.add(Menu.NONE, id, order, title).setCheckable(true);
        }

        navigationView.setCheckedItem(-1);
        loadPresents(-1);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item id is a category id, or -1 for All, so it goes straight to loadPresents.
        int id = item.getItemId();
        presentsLayout.closeDrawer(GravityCompat.START);
        loadPresents(id);
        return true;
    }

    @Override
    public void onBuyClicked(Metrics item) {
        // The price is checked against the local balance first. A present within it is sent to
        // userId, and on success the price is subtracted and the panel closed; a server reply of
        // Not enough Points also opens the purchase dialog, and every failure shows a snackbar.
        final double price = item.getPrice();
        if (price <= points) {
            setPresentsLoading(true);
            ConversationApi.getInstance(requireContext()).sendPresent(requireContext(), userId, item.getId(), new DataCallback<Boolean>() {
                @Override
                public void updateDataSet(Boolean isSuccess) {
                    setPresentsLoading(false);
                    if (isSuccess) {
                        points -= price;
                        presentsLayout.closeDrawer(GravityCompat.START);
                        presentsLayout.setVisibility(View.GONE);
                    } else {
                        Snackbar.make(mainContainer, "Failed to send message", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failed(String errorMessage) {
                    setPresentsLoading(false);
                    if (errorMessage != null && errorMessage.equalsIgnoreCase("Not enough Points")) {
                        showPurchaseDialog(true, null);
                    }

                    Snackbar.make(mainContainer, "Failed to send message", Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            showPurchaseDialog(true, null);
        }
    }

    /**
     * Button callbacks for showConfirmDialog and showPurchaseDialog.
     */
    public interface ConfirmListener {
        void OK();
        void Cancel();
    }

    private void loadMoreMessages(final int pageToLoad, int totalItems) {
        // Shows the spinner without hiding the list and asks for the page after the listener's
        // count, continuing from the cursor of the last delivered page.
        setContentVisibility(true, false);

        Context context = getContext();
        ConversationApi.getInstance(context).fetchMessages(context, userName, threadId, this, pageToLoad + 1, chatData.cursor);
    }

    @Override
    public void updateDataSet(ContactList contactEntries) {
        setLoading(false);

        chatData = contactEntries;
        if (isMyRequest) {
            chatMessageView.setHint(R.string.chat_send_hint_request);
            textNotAccepted.setVisibility(View.VISIBLE);
        } else {
            if (chatData.items.size() == 0) {
                emptyMessageView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
            }

            showComposer();
        }

        // An older page that comes while the user reads is added below, and the list stays where
        // it is; one that comes while the first page is still hidden joins its jump to the newest.
        if (chatData.page != 1 && threadList.getVisibility() == View.VISIBLE) {
            messageAdapter.onMessagesUpdate(chatData);
            return;
        }
        // Keep the list hidden while it scrolls to the newest message
        threadList.setVisibility(View.INVISIBLE);
        messageAdapter.onMessagesUpdate(chatData);
        threadList.smoothScrollToPosition(0);
        // The 500 ms delay gives the smooth scroll to the newest message time to run while the
        // list is hidden.
        threadList.postDelayed(new Runnable() {
            @Override
            public void run() {
                threadList.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void failed(String errorMessage) {
        // A null message hides the spinner without a snackbar.
        if (errorMessage != null) {
            Snackbar.make(mainContainer, "Failed to get chat list.", Snackbar.LENGTH_SHORT).show();
        }

        setLoading(false);
    }

    @Override
    public void request(ContactRequest contactRequest) {
    }

    protected void setContentVisibility(boolean loading, boolean toggleFull) {
        // The local value is the container's visibility, not the spinner's. When loading ends, the
        // container is shown in every case; while loading, it is hidden only when toggleFull is
        // set, and loadMoreMessages passes false so the list stays on screen under the spinner.
        int progressBarVisibility = loading ? View.GONE : View.VISIBLE;
        if ((progressBarVisibility == View.VISIBLE) || toggleFull) {
            mainContainer.setVisibility(progressBarVisibility);
        }

        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    protected void setPresentsLoading(boolean loading) {
        presentsProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    @Override
    public void MessageReceived(final ChatEntry message) {
        // Posted to the UI thread because it changes views; messages for other threads and IDs the
        // adapter already holds are dropped, so a repeated message ID is not added twice.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // add received messages to the chat window
                if (message.getChatId() == threadId) {
                    if (!messageAdapter.containsMessageId(message.getMessageId())) {
                        emptyMessageView.setVisibility(View.GONE);
                        ContactItem contactItem = new ContactItem(
                            message.getMessageId(),
                            message.getText(),
                            message.getTime(),
                            false,
                            !message.getSender().getUid().equals(UserSession.getInstance().getUid()), // outgoing messages have sender id equal to the current uid

                            message.getPresentUrl(),
                            message.getAttachmentId(),
                            message.getPoints());

                        messageAdapter.prependMessage(contactItem);
                        // The list then scrolls to position 0, the newest message.
                        scrollToTop();

                    }
                }
            }
        });
    }

    private void sendAttachment(final FileData file) {

        // Upload URL built like the download URL in onCreateView but from the send format; the
        // controller runs the upload and reports to this fragment as its OnFinishedListener.
        String serviceUrl = ConversationApi.getInstance(requireContext()).getBaseUrl() + String.format(getString(R.string.api_url_attachment_send_format), String.valueOf(threadId));

        attachmentUploader.startUpload(file, serviceUrl);
    }

    @Override
    public void onMessageClick(ContactItem item) {
        // Opens the image viewer for the tapped message's attachment in this thread.
        ShowImageFragment frag = ShowImageFragment.newInstance(threadId, item.attachmentId);
        frag.setTargetFragment(this, REQUEST_PURCHASE_POINTS);
        frag.show(getParentFragmentManager(), ShowImageFragment.CLASS_NAME);
    }

    /**
     * These listener callbacks need no action in this fragment.
     */
    @Override
    public void userConfirmed() {
    }

    @Override
    public void finished() {
    }

    @Override
    public void onCancel() {
    }
}
