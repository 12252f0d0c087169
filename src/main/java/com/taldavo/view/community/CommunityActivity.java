/*
 * Shows a three-column grid of community posts loaded page by page through RequestManager, with a
 * search panel for name, gender, age range, country and zip code filters. Filter widgets only
 * update fields. search sends them for page 1, while the endless scroll listener calls loadMore
 * for later pages with the same filters plus the cursor of the last received page. Every request
 * reports back to updateDataSet or failed, which hide the progress views. onCreate must bind views
 * and build the grid before the first load.
 */
package com.taldavo.view.community;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavo.AppCompatProgressActivity;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.CommunityGridAdapter;
import com.taldavo.api.RequestManager;
import com.taldavo.data.DataCallback;
import com.taldavo.data.feed.Post;
import com.taldavo.data.feed.PostPage;
import com.taldavo.state.SessionState;
import com.taldavo.util.AppUtils;
import com.taldavo.view.profile.activity.UserProfileActivity;

import java.util.ArrayList;

import me.bendik.simplerangeview.SimpleRangeView;

public class CommunityActivity extends AppCompatProgressActivity implements CommunityGridAdapter.CommunityItemClickListener, DataCallback<PostPage> {

    /**
     * Class.toString prefixes the name with "class ", so log lines carry that word before the
     * fully qualified class name.
     */
    private static final String TAG = CommunityActivity.class.toString();

    private SwipeRefreshLayout swipeRefresh;
    private View searchContainer;
    private View okSearchButton;
    private EditText nameSearch;
    private Switch femaleSwitch;
    private Switch maleSwitch;
    private EditText countryField;
    private EditText zipCodeField;
    private TextView ageFilterDisplay;
    private SimpleRangeView ageRangeView;
    private View notAcceptedText;
    private RecyclerView communityGrid;

    /**
     * minAge and maxAge start at the ends of the age slider and change only through its listener
     * or resetFilters.
     */
    private int minAge = 18;
    private int maxAge = 99;
    /**
     * countryIndex and zipCodeIndex are positions in the choice dialogs, where 0 is the no-filter
     * entry; they preselect that item when a dialog reopens.
     */
    private int countryIndex = 0;
    private int zipCodeIndex = 0;
    private TextView zipCodeTitle;
    /**
     * -1 means no country filter; otherwise it holds the dialog position of the chosen country,
     * which is its place in the session country list plus one.
     */
    private int countryId = -1;

    private EndlessRecyclerViewScrollListener scrollListener;
    private CommunityGridAdapter adapter;

    private PostPage lastPage;
    /**
     * null means no zip code filter; it is cleared whenever a new country is chosen.
     */
    private String zipCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        // Binding must come first because every later step reads the view fields; setupGrid
        // creates scrollListener and adapter, which search and updateDataSet rely on.
        bindViews();
        updateAgeLabel();
        setupListeners();
        setupAgeRange();
        setupGrid();
        // Runs before loadInitial, whose first step is showProgress(true).
        initializeProgressViews();
        loadInitial();
    }


    @Override
    public int getMenuId() {
        return R.id.navigation_community;
    }

    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh repeats the search with the current filters from page 1
                // rather than reloading the unfiltered first load.
                search();
            }
        });

        okSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });


        // At least one gender switch always stays checked
        femaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchB, boolean isChecked) {
                // Only unchecking is handled: turning female off while male is off turns male back
                // on, which is what lets selectedGender treat male unchecked as female only.
                if (!isChecked) {
                    if (!maleSwitch.isChecked()) {
                        maleSwitch.setChecked(true);
                    }
                }
            }
        });

        // Mirrors the female listener; setting a switch inside the other's callback fires that
        // switch's own listener, which does nothing because the new value is true.
        maleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchB, boolean isChecked) {
                if (!isChecked) {
                    if (!femaleSwitch.isChecked()) {
                        femaleSwitch.setChecked(true);
                    }
                }
            }
        });

        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SessionState.Detail> countries = SessionState.getInstance().getCountries();
                // One extra slot holds the no-filter entry, so dialog position i maps to
                // countries.get(i - 1); an empty country list still yields a one-entry dialog.
                CharSequence[] labels = new CharSequence[countries.size() + 1];
                // First entry means "no filter"
                labels[0] = "Egal";


                for (int i = 1; i < labels.length; i++) {
                    labels[i] = countries.get(i - 1).getName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(CommunityActivity.this);
                builder.setSingleChoiceItems(labels, countryIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String selectedLabel = labels[which].toString();
                        // Position 0 hides the zip code row, since zip codes are offered only for
                        // a chosen country.
                        if (which == 0) {
                            countryId = -1;
                            zipCodeTitle.setVisibility(View.INVISIBLE);
                            zipCodeField.setVisibility(View.INVISIBLE);
                        } else {
                            zipCodeTitle.setVisibility(View.VISIBLE);
                            zipCodeField.setVisibility(View.VISIBLE);
                            // The dialog position is stored as the id: with three countries,
                            // picking the second gives which = 2 and search sends "2".
                            countryId = which;
                        }
                        countryField.setText(selectedLabel);
                        countryIndex = which;
                        // Any zip code chosen for the previous country is dropped, because its
                        // list belonged to that country.
                        zipCodeField.setText("");
                        zipCodeIndex = 0;
                        zipCode = null;
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        zipCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a chosen country there is no zip code list, so the tap does nothing.
                if (countryIndex > 0) {
                    ArrayList<SessionState.Detail> countries = SessionState.getInstance().getCountries();
                    // countryIndex - 1 undoes the no-filter slot, the same offset used when
                    // building the country dialog.
                    ArrayList<String> zipCodes = countries.get(countryIndex - 1).getZipcodes();
                    CharSequence[] labels = new CharSequence[zipCodes.size() + 1];
                    labels[0] = "Egal";
                    for (int i = 1; i < labels.length; i++) {
                        labels[i] = zipCodes.get(i - 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CommunityActivity.this);
                    builder.setSingleChoiceItems(labels, zipCodeIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Position 0 clears the filter; setText(null) then leaves the
                                // field empty.
                                zipCode = null;
                            } else {
                                zipCode = labels[which].toString();
                            }
                            zipCodeField.setText(zipCode);
                            zipCodeIndex = which;
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

    }

    private void updateAgeLabel() {

        // Both bounds go into the format string in min, max order, so the label matches whatever
        // the slider last reported.
        String text = String.format(getString(R.string.ageFilterDisplayFormat), minAge, maxAge);
        ageFilterDisplay.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_community, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            // Opening the search panel resets name, gender and age, but the country and zip code
            // choices stay in effect.
            resetFilters();
            searchContainer.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search() {
        showProgress(true);
        // Called before the page 1 request so the endless-scroll state of the previous results
        // does not carry over.
        scrollListener.resetState();
        String gender = selectedGender();
        // null is passed when no country is chosen; any positive dialog position is sent as its
        // decimal string.
        String countryId = (this.countryId != -1 && this.countryId > 0) ?
                String.valueOf(this.countryId) : null;
        searchContainer.setVisibility(View.GONE);
        AppUtils.hideKeyboard(this);
        // A search always asks for page 1 with no cursor; the page it returns becomes lastPage in
        // updateDataSet.
        RequestManager.getInstance(this).loadCommunity(this, this, 1, gender,
                nameSearch.getText().toString(), minAge,
                maxAge, countryId, zipCode, null);
    }


    private void setupGrid() {
        // Three columns; the scroll listener below receives this same manager.
        GridLayoutManager glm = new GridLayoutManager(this, 3);

        communityGrid.setLayoutManager(glm);

        scrollListener = new EndlessRecyclerViewScrollListener(glm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMore(page, totalItemsCount);
            }
        };
        communityGrid.addOnScrollListener(scrollListener);
        // Starts empty; pages arrive through updateDataSet and adapter.onCommunityUpdate.
        adapter = new CommunityGridAdapter(this, new ArrayList<Post>());
        communityGrid.setAdapter(adapter);

    }

    private void setupAgeRange() {
        // The range covers ages 18 to 99
        ageRangeView.setStartFixed(0);
        // 82 positions, 0 to 81, become ages 18 to 99 once 18 is added.
        ageRangeView.setEndFixed(81);
        ageRangeView.setCount(82);

        ageRangeView.setStart(0);
        ageRangeView.setEnd(81);
        ageRangeView.setOnTrackRangeListener(new SimpleRangeView.OnTrackRangeListener() {
            @Override
            public void onStartRangeChanged(SimpleRangeView rangeView, int value) {
                // Slider position plus 18 gives the age, so position 40 becomes minAge 58.
                minAge = value + 18;
                Log.i(TAG, "onStartRangeChanged: " + minAge);
                updateAgeLabel();
            }

            @Override
            public void onEndRangeChanged(SimpleRangeView rangeView, int value) {
                maxAge = value + 18;
                Log.i(TAG, "onEndRangeChanged: " + maxAge);
                updateAgeLabel();
            }
        });
    }


    private void bindViews() {

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        searchContainer = findViewById(R.id.search_container);
        okSearchButton = findViewById(R.id.okSearch);
        nameSearch = (EditText) findViewById(R.id.nameSearch);
        femaleSwitch = (Switch) findViewById(R.id.femaleSearch);
        maleSwitch = (Switch) findViewById(R.id.maleSearch);
        countryField = (EditText) findViewById(R.id.countryEditText);
        zipCodeField = (EditText) findViewById(R.id.zipCodeEditText);
        zipCodeTitle = (TextView) findViewById(R.id.zipCodeTitleTextView);
        ageFilterDisplay = (TextView) findViewById(R.id.ageFilterDisplay);
        ageRangeView = (SimpleRangeView) findViewById(R.id.ageRangeView);
        notAcceptedText = findViewById(R.id.text_not_accepted);


        communityGrid = (RecyclerView) findViewById(R.id.communityGrid);

    }


    private void loadInitial() {

        showProgress(true);
        // The first load sends no gender, name, country, zip code or cursor, only the ages, which
        // are 18 and 99 at this point.
        RequestManager.getInstance(this).loadCommunity(this, this, 1,
                null, null, minAge, maxAge,
                null, null, null);
    }

    // Empty string means both genders
    private String selectedGender() {
        String gender;
        // The else branch is reached only with male off, which the switch listeners allow only
        // while female is on.
        if (maleSwitch.isChecked() && femaleSwitch.isChecked()) {
            gender = "";
        } else if (maleSwitch.isChecked()) {
            gender = "m";
        } else {
            gender = "w";
        }
        return gender;
    }

    private void resetFilters() {
        nameSearch.setText("");
        // Setting true never triggers the switch listeners' re-check, which acts only on
        // unchecking.
        maleSwitch.setChecked(true);
        femaleSwitch.setChecked(true);
        // Slider ends 0 and 81 match the ages 18 and 99 set on the next lines.
        ageRangeView.setStart(0);
        ageRangeView.setEnd(81);
        minAge = 18;
        maxAge = 99;
        // Dropping the stored page means the next loadMore sends no cursor.
        lastPage = null;
        updateAgeLabel();
    }

    @Override
    protected void initializeProgressViews() {
        mProgressView = (ProgressBar) findViewById(R.id.progressBar);
        // The swipe refresh layout, which holds the grid, serves as the content container for the
        // progress views.
        mContainerView = swipeRefresh;
    }

    private void loadMore(int page, int totalItemsCount) {

        showProgress(true, false);
        String gender = selectedGender();
        String countryId = (this.countryId != -1 && this.countryId > 0) ?
                String.valueOf(this.countryId) : null;
        // Asks for one page past the listener's page value, so listener page 1 requests page 2
        // after the page 1 from search or loadInitial; filters are read from the widgets again,
        // not from the last search.
        RequestManager.getInstance(this).loadCommunity(this, this, page + 1, gender,
                nameSearch.getText().toString(), minAge,
                maxAge, countryId, zipCode, (lastPage == null) ? null : lastPage.cursor);
    }

    @Override
    public void updateDataSet(PostPage response) {
        showProgress(false);
        // The latest page is kept because its cursor is sent with the next loadMore.
        lastPage = response;
        swipeRefresh.setRefreshing(false);
        adapter.onCommunityUpdate(lastPage);
        // The grid and the empty-state text are toggled from the adapter's count after it takes
        // the page, so an empty result shows notAcceptedText instead of the grid.
        if (adapter.getItemCount() > 0) {
            notAcceptedText.setVisibility(View.GONE);
            communityGrid.setVisibility(View.VISIBLE);
        } else {
            notAcceptedText.setVisibility(View.VISIBLE);
            communityGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(Post item) {
        // Opens the profile for the post's uid with request code 0.
        startActivityForResult(UserProfileActivity.createIntent(this, item.uid), 0);
    }

    @Override
    public void failed(String error) {
        // The progress view and the pull-to-refresh spinner are hidden; the grid and stored page
        // stay as they were.
        showProgress(false);
        swipeRefresh.setRefreshing(false);
    }
}
