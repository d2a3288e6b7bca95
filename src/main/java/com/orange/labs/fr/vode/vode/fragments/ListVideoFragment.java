/*
 * Shows one video category, either as a list of its subcategories or as a grid of its articles
 * with a highlight banner and a sort control above it. Each resume calls showCategory, which asks
 * DataManager for the category's details. onGetCategoryComplete then either fills the subcategory
 * list, or requests highlights and articles. Those two replies can come in either order, and both
 * call retrieveHighlightsFromArticleGrid to drop already highlighted articles from the grid. The
 * fields filter and useCache carry the chosen sort order into each article request. The category
 * named "tout le cinéma" works as a genre picker instead: its spinner lists subcategories and
 * opens the one picked rather than sorting.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.toolbox.Log;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.HighlightAdapter;
import com.orange.labs.fr.vode.vode.adapter.HomeAdapter;
import com.orange.labs.fr.vode.vode.adapter.ListAsGridAdapter;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.Highlightable;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.listeners.GridItemClickListener;
import com.orange.labs.fr.vode.vode.listeners.OnMediaClickedListener;
import com.orange.labs.fr.vode.vode.utils.NothingSelectedSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passes itself as the listener to its adapters, spinners, the action bar and
 * DataManager, so most methods below are callbacks rather than direct calls.
 */
public class ListVideoFragment extends AbstractFragment implements
        GridItemClickListener, View.OnClickListener,
        OnCustomClickListenerInterface, AdapterView.OnItemSelectedListener,
        DataManager.UpdateHighlightDataInterface,
        OnMediaClickedListener,
        DataManager.UpdateCategoryDataInterface,
        ActionBar.OnNavigationListener {
    private static final String TAG = ListVideoFragment.class.getSimpleName();

    private ListView mListView = null;

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    public static String EXTRA_UNIVERSE = "extra_universe";
    public static String EXTRA_CATEGORY = "extra_category";
    private AbstractBaseAdapter<Category> mAdapterHome = null;
    private String mCurrentUniverseId;
    /**
     * Passed to DataManager with each article request. updateStates clears it so the next fetch
     * after a sort change skips the cache, and onGetArticles sets it back afterwards.
     */
    private boolean useCache = true;
    private String mCurrentTitle;
    /**
     * Cleared by the first showCategory call, which onResume makes before it tests the flag again
     * further down.
     */
    private boolean isFirstResume = true;
    private Category mCurrentCategory;


    /**
     * Sort order sent with each article request, held as a VODEWDataSource filter constant and
     * matched against those constants in updateStates.
     */
    private int filter = VODEWDataSource.FILTER_PERTINENCE;
    // highlights objects

    private GridView HighlightList = null;
    private HighlightAdapter HighlightAdapter;
    private View HighlightView;

    //variables for mozaic display
    private ImageView mozaicButton;
    private ImageView listButton;
    private ListView mozaicVideoListView;
    private ListAsGridAdapter mMediaObjectAdapter;

    private Spinner mSortCustomSpinner;
    private ArrayAdapter<CharSequence> sortAdapter;
    private LinearLayout sortBar = null;

    /**
     * Keeps the highlight/article de-duplication from running more than once per article list.
     * onGetArticles resets it when a fresh list arrives.
     */
    private boolean highlightsRetrievedFromList = false;

    //no video text to display if there is no video
    private TextView noVideoText;

    // loading popup
    private ViewGroup mLoadingLayout;

    //number of articles in a given category
    private int numberOfArticle = -1;


    /**
     * Needs a non-null category: onCreateView and later methods call getName() on it without a
     * null check.
     */
    public static ListVideoFragment newInstance(final Category lCategory, final String lUniverseId) {
        final Bundle bundle = new Bundle();

        bundle.putString(EXTRA_UNIVERSE, lUniverseId);
        // The category is stored as a Serializable, so onCreate gets its own deserialized copy
        // back through the arguments.
        bundle.putSerializable(EXTRA_CATEGORY, lCategory);

        final ListVideoFragment frag = new ListVideoFragment();
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mCurrentUniverseId = args.getString(EXTRA_UNIVERSE);
            mCurrentCategory = (Category) args.getSerializable(EXTRA_CATEGORY);
        }
        Log.d("mCurrentCategory:"+mCurrentCategory);
        // Lets onPrepareOptionsMenu run so the fragment can switch off the activity's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header_list_videos, container, false);

        mListView = (ListView) view.findViewById(R.id.list_home);
        noVideoText = (TextView) view.findViewById(R.id.novideo_text);
        mLoadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);

        Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // mozaic mode objects
        mozaicButton = (ImageView) view.findViewById(R.id.mozaic_button);
        listButton = (ImageView) view.findViewById(R.id.list_button);
        mozaicVideoListView = (ListView) view.findViewById(R.id.mozaic_film_gridview);

        // highlights setup
        HighlightView = inflater.inflate(R.layout.highlights_categories, mozaicVideoListView, false);
        HighlightList = (GridView) HighlightView.findViewById(R.id.gallery_highlight);

        // button setup
        sortBar = (LinearLayout) inflater.inflate(R.layout.sort_bar, null);

        // Genre mode puts the sort bar, which then holds the genre spinner, on top of the
        // subcategory list. The other modes stack the highlight banner and then the sort bar above
        // the article grid.
        if (mCurrentCategory.getName().equalsIgnoreCase( "tout le cinéma")) {

            // Headers are added here, before onActivityCreated sets the adapters, because ListView
            // before API 19 rejects addHeaderView once an adapter is set.
            mListView.addHeaderView(sortBar);

    	} else {
        // header setup
            	if (HighlightView != null) {
                	mozaicVideoListView.addHeaderView(HighlightView);
            	}
            	mozaicVideoListView.addHeaderView(sortBar);
    	}

            // The spinner sits inside sortBar, so it ends up in whichever list got the sort bar as
            // a header.
            mSortCustomSpinner = (Spinner) sortBar.findViewById(R.id.sort_spinner);


        // The subcategory list starts out visible. onGetCategoryComplete swaps the two lists once
        // it knows whether the category holds subcategories or articles.
        mozaicVideoListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);

        // Reports a "nav_video_category" screen view to the Engagement agent each time the view is
        // built.
        EngagementAgent.getInstance(getContext()).startActivity(getActivity(), "nav_video_category", null);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int positionInStack = mListeningActivity.getCustomFragmentManager().getFragmentPositionInStack(this, true);
        Log.d(TAG, "position in stack:" + positionInStack);

        // Genre mode leaves the spinner without an adapter here. onGetCategoryComplete fills it
        // with subcategory names once they are known.
        if (mSortCustomSpinner!= null && !mCurrentCategory.getName().equalsIgnoreCase( "tout le cinéma")) {

        	sortAdapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.sort_array, R.layout.spinners_dropdown);
            // The wrapper puts a label entry at position 0, so onItemSelected subtracts one to get
            // the filter index.
            mSortCustomSpinner.setAdapter(new NothingSelectedSpinnerAdapter(sortAdapter, R.layout.spinner_filter, getActivity(), NothingSelectedSpinnerAdapter.TYPE_FILTER));
            mSortCustomSpinner.setOnItemSelectedListener(this);

        }

        if (mozaicVideoListView != null) {
			Log.d("[alloc] new ListAsGridAdapter");
            mMediaObjectAdapter = new ListAsGridAdapter(getActivity());
            mMediaObjectAdapter.setOnGridClickListener(this);
        }


        // The null checks keep the existing adapters, and the data they hold, when the view is
        // rebuilt after a back navigation.
        if (mAdapterHome == null) {
            mAdapterHome = new HomeAdapter(getActivity().getApplicationContext(), this);
            ((HomeAdapter)mAdapterHome).setOnMediaClickedListener(this);
        }

        mListView.setAdapter(mAdapterHome);
        // The cast requires the HomeAdapter to also be a scroll listener, otherwise it throws
        // ClassCastException.
        mListView.setOnScrollListener((AbsListView.OnScrollListener)mAdapterHome);

        if (HighlightAdapter == null) {
			Log.d("[alloc] new HighlightAdapter");
            HighlightAdapter = new HighlightAdapter(getActivity().getApplicationContext(), mCurrentCategory, this);
        }

        mozaicVideoListView.setAdapter(mMediaObjectAdapter);

        HighlightList.setAdapter(HighlightAdapter);
    }

    /**
     * Only the grid menu item has an effect here: it shows the article grid and leaves the
     * subcategory list as it is.
     */
    public void onDisplayModeChanged (MenuItem view) {
        if (view.getItemId() == R.id.menu_grid) {
            mozaicVideoListView.setVisibility(View.VISIBLE);
        }

        Log.d("visibility mozaicVideoListView:" + mozaicVideoListView.getVisibility()+"("+mozaicVideoListView.getAdapter().getCount()+")");
    }

    @Override
    public void onClick(final View v) {
        String spinnerTitle;

        // The dialog title says "genre" or "filter" depending on the spinner's role in this
        // category.
        if (mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma")) {
            spinnerTitle = getResources().getString(R.string.spinner_genre_title);
        } else {
            spinnerTitle = getResources().getString(R.string.spinner_filter_title);
        }

        // Filter clicked
        if (v.getId() == R.id.sort_spinner) {
            new AlertDialog.Builder(getActivity()).setTitle(spinnerTitle).setAdapter(sortAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Log.i(TAG, "onclick spinner : " + which);
                    // The first value is the label of the button
                    if (which != 0) {
                        // The dialog index is stored as it is, whereas onItemSelected subtracts
                        // one for the label entry.
                        filter = which;
                    }
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

        Log.d("onItemSelected: " + position);

        // In genre mode a selection opens a subcategory. In the other modes it changes the sort
        // order and reloads the articles.
        if (mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma")) {

            if (position != 0) {
                Log.d("show category");

                // the first spinner entry is the label, so categories are offset by one
                Category cat = mAdapterHome.getItemAtPosition(position-1);
                if (cat != null)
                    ((MainActivity)getActivity()).showCategory(cat, mCurrentUniverseId);
            }
        } else {
            try {
                Log.i(TAG, "onclick actionbar spinner : " + (position - 1));                // The first value is the label of the button
                if (position != 0) {
                    // The label entry is skipped. For example, position 3 gives filter 2, and
                    // onResume maps it back with filter + 1. Position 0 keeps the old filter but
                    // still triggers a reload.
                    filter = position - 1;
                }
                // Clears useCache before the request is built, so the reload asks the service for
                // the new order.
                updateStates();
                updateArticleListDisplay();
            } catch (ClassCastException excp) {
                // ignored
            }
        }

	}

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * The switch only logs the chosen order. Its one lasting effect is the cache bypass for the
     * next request.
     */
    private void updateStates() {
        switch (filter) {
            case VODEWDataSource.FILTER_RECENT:
                Log.i(TAG, "plus récents");
                break;
            case VODEWDataSource.FILTER_PRICE:
                Log.i(TAG, "par prix");
                break;
            case VODEWDataSource.FILTER_AZ:
                Log.i(TAG, "A-Z");
                break;
            case VODEWDataSource.FILTER_ZA:
                Log.i(TAG, "Z-A");
                break;
            default:
                Log.i(TAG, "PERTINENCE");
                break;
        }
        useCache = false;
    }

    /*
     * Local API
     */

    public void showCategory() {
        if (mCurrentCategory == null)
            Log.d("selectedCategory is null");
        else {
            if(isFirstResume){
                isFirstResume = false;
            }


            // A progress dialog is shown only when the category has not yet been updated from the
            // network. When content is also inaccessible, an error popup is shown instead. In both
            // cases the details request below is still sent.
            final boolean isCategoryNetworkUpdated = DataManager.getInstance().isCategoryNetworkUpdated(mCurrentCategory.getExtId());
            if (!RightAccessManager.getInstance().isContentAccessible() && !isCategoryNetworkUpdated) {
                ((MainActivity) getActivity()).popupMessage(getString(R.string.error_no_network));
            } else if (!isCategoryNetworkUpdated) {
                ((MainActivity) getActivity()).popupProgressDialogNotCancellable();
            }

            // The reply comes back through onGetCategoryComplete, or through onError if the
            // request fails.
            DataManager.getInstance().getCategoryDetails(mCurrentUniverseId, mCurrentCategory.getExtId(), this);
        }
    }

    /*
     * UpdateCategoryDataInterface implementation
     */

    @Override
    public void onGetCategoryComplete(final List<Category> categories, final String universe) {
        // The reply can arrive after the fragment has been detached, and getActivity() would then
        // return null.
        if (!this.isAdded()) // fatal error to call getActivity if field has been not added
            return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        // this category contains more categories
        if ((categories != null) && (categories.size() != 0)) {

            mozaicVideoListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            if (mAdapterHome != null) {

                // Replaces the adapter's content with the new subcategories, then redraws the
                // list.
                mAdapterHome.setData(null);
                mAdapterHome.getData().addAll(categories);

                mAdapterHome.notifyDataSetChanged();
            }
            if (mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma")) {
                // Subcategory names become the genre spinner entries, in the same order as
                // mAdapterHome, which is what lets onItemSelected use position - 1 as an index
                // into mAdapterHome.
                List<CharSequence> objects = new ArrayList<>();

                for ( Category c : categories) {
                    objects.add(c.getName());
                }

                sortAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinners_dropdown, objects);


                // On tablets the same genre entries also drive the action-bar list navigation,
                // which comes back through onNavigationItemSelected.
                if (VODE.isTablet(getActivity())) {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(new NothingSelectedSpinnerAdapter(sortAdapter, R.layout.spinner_genres, getActivity(), NothingSelectedSpinnerAdapter.TYPE_GENRE ), this);
                }

                mSortCustomSpinner.setAdapter(new NothingSelectedSpinnerAdapter(sortAdapter, R.layout.spinner_genres, getActivity(), NothingSelectedSpinnerAdapter.TYPE_GENRE));
                mSortCustomSpinner.setOnItemSelectedListener(this);
            }
        }

        // this category contains only articles
        else {
            mozaicVideoListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            // Get highlights for category
            DataManager.getInstance().getHighlightForCategory(this.getActivity().getBaseContext(), mCurrentCategory.getExtId(), this);
            updateArticleListDisplay();
        }
    }

    public void updateArticleListDisplay() {

        Log.d("Current category: " + mCurrentCategory);

        // filter and useCache are read at call time, so a later change to them affects only the
        // next request.
        DataManager.getInstance().getArticlesFromCategory(getActivity().getBaseContext(), mCurrentCategory.getExtId(), new DataManager.UpdateArticlesDataInterface() {

            @Override
            public void onGetArticles(final List<Article> articles, Category category) {
                if (ListVideoFragment.this.isAdded()) { // fatal error to call getActivity if field has been not added
                    // A new article list may still contain highlighted articles, so the
                    // de-duplication has to be able to run again for it.
                    highlightsRetrievedFromList = false;

                    Log.d("category:"+category + " filter:" + filter);
                    updateListDisplay(articles, false);
                    // Turns the cache back on once the uncached request has been answered.
                    if (!useCache)
                        useCache = true;
                }
            }

            @Override
            public void onError(final String message) {
                if (ListVideoFragment.this.isAdded()) { // fatal error to call getActivity if field has been not added
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                    // Clears the grid so stale articles from an earlier category or sort order are
                    // not left on screen.
                    if (mMediaObjectAdapter != null){
                        mMediaObjectAdapter.setData(null);
                    }

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    // A popup is shown only for a non-empty message. A null or empty message just
                    // closes the progress dialog.
                    if ((message != null) && (message.length() > 0))
                        ((MainActivity) getActivity()).popupMessage(getString(R.string.error_popup_title), message, null);
                }
            }

        }, filter, useCache); // filter corresponds to the ordering caracteristic used by the services
    }

    /**
     * retrievingSeasonsInfo only controls the loading overlay. The caller shown here always passes
     * false, so the overlay is always hidden.
     */
    private void updateListDisplay(final List<Article> articles, boolean retrievingSeasonsInfo) {

        // With an empty first list the count stays 0 and is overwritten by the next list. A first
        // list of 12 articles sets the title to "name (12)", and later lists leave it unchanged.
        if(numberOfArticle<=0) {
            numberOfArticle = articles.size();
            mListeningActivity.getSupportActionBar().setTitle(mCurrentCategory.getName() + " (" + numberOfArticle + ")");
        }

        if (mMediaObjectAdapter != null) {

            // Grid column count depends on the device class: 3 on phones, 7 on phablets and 9 on
            // anything else.
            if (VODE.isPhone(getActivity())) {
                mMediaObjectAdapter.setNumColumns(3);
            } else if (VODE.isPhablet(getActivity())) {
                mMediaObjectAdapter.setNumColumns(7);
            } else {
                mMediaObjectAdapter.setNumColumns(9);
            }
            mMediaObjectAdapter.setData(articles);



            // Highlight don't need to be retrieved from article list if format is top list (top list banner display several highlights in a carousel)
            if( mCurrentCategory.getFavoriteCoverFormat() != 4)
                retrieveHighlightsFromArticleGrid();
        }

        if (mLoadingLayout != null && !retrievingSeasonsInfo) {
            mLoadingLayout.setVisibility(View.GONE);
        }

        if (articles.size() == 0 ) {
            noVideoText.setVisibility(View.VISIBLE);
        } else
            noVideoText.setVisibility(View.GONE);
    }

    /**
     * Called from both onGetArticles (through updateListDisplay) and onGetHighlight, so whichever
     * data arrives second performs the removal.
     */
    private	void retrieveHighlightsFromArticleGrid() {
        // Retrieve highlights objects to set article Grid
        if (!highlightsRetrievedFromList) {
            if (mMediaObjectAdapter != null && HighlightAdapter != null) {
                // remove from the grid the articles already shown as highlights
                List<Article>  newArticleList =  mMediaObjectAdapter.getData();
                List<Highlightable>  newHighlightList =  HighlightAdapter.getData();
                // Each highlight removes at most one article with the same id. For example,
                // highlights {5} and articles {3, 5, 8} leave 3 and 8 in the grid.
                for (Highlightable h:newHighlightList){
                    for (Article a: newArticleList){
                        if(a.getId()==h.getId()){
                            newArticleList.remove(a);
                            // Leaving the inner loop right after remove stops the for-each from
                            // advancing over the list it just changed, which would otherwise throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }

                mMediaObjectAdapter.notifyDataSetChanged();
                // When every article is already a highlight, the sort controls are hidden.
                // INVISIBLE keeps the sort bar's space in the header.
                if(mMediaObjectAdapter.getData().size() == 0){
                    if(sortBar != null){
                        sortBar.setVisibility(View.INVISIBLE);
                    }
                    ((MainActivity) getActivity()).toggleTabletActionBarSpinner(false);
                } else {
                    // Phones sort with the bar in the list header, while tablets use the
                    // action-bar spinner instead.
                    if(!VODE.isTablet(getActivity())) {
                        if(sortBar != null){
                            sortBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((MainActivity) getActivity()).toggleTabletActionBarSpinner(true);
                    }
                }
            }

            // The flag is set even when an adapter is null, so nothing retries until the next
            // article list arrives. It stays unset while no highlights have arrived yet.
            if (HighlightAdapter == null || HighlightAdapter.getData().size() > 0)
                highlightsRetrievedFromList = true;
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        ((MainActivity)getActivity()).toggleMenuItems (false);

    }

	/*
     * Fragment inherited implementation
	 */

    @Override
    public void onResume() {
        super.onResume();


        // Saved so onPause can put back whatever title the action bar had before this fragment.
        mCurrentTitle = (String) ((MainActivity)getActivity()).getSupportActionBar().getTitle();

        if( numberOfArticle==-1 )
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mCurrentCategory.getName());
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mCurrentCategory.getName()+" (" + numberOfArticle + ")");

        if (VODE.isTablet(getActivity())) {

            //hide sortbar at the bottom ny default
            sortBar.setVisibility(View.GONE);

            // Toggle spinner visibility on tablet ActionBar
            if (mMediaObjectAdapter.getData().size() == 0 && !mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma")) {
                ((MainActivity)getActivity()).toggleTabletActionBarSpinner(false);
            } else {
                ((MainActivity)getActivity()).toggleTabletActionBarSpinner(true);
            }

            // On tablets the action bar gets the filter entries built in onActivityCreated, and
            // only before the first showCategory call.
            if (!mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma") && isFirstResume) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(new NothingSelectedSpinnerAdapter(sortAdapter,
                                    R.layout.spinner_filter, getActivity(), NothingSelectedSpinnerAdapter.TYPE_FILTER), this);
            }

        }

        // Every resume refreshes the category details, so returning to this fragment reloads its
        // contents.
        showCategory();

        // showCategory has already cleared isFirstResume by this point, so on phones outside genre
        // mode this runs on every resume. filter + 1 turns the stored filter back into a spinner
        // position that includes the label entry.
        if (!mCurrentCategory.getName().equalsIgnoreCase("tout le cinéma") && !isFirstResume && !VODE.isTablet(getActivity()) ) {
            mSortCustomSpinner.setSelection(filter + 1);


        }

    }



    @Override
    public void onPause() {
        super.onPause();
        // Restores the saved title, or falls back to the app name when none was saved.
        if (!TextUtils.isEmpty(mCurrentTitle)) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(mCurrentTitle);
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
        }

        ((MainActivity) getActivity()).toggleTabletActionBarSpinner(false);

    }

    /**
     * UpdateHighlightDataInterface
     */

    @Override
    public void onError(final String message) {
        // A failed highlight or category request only closes the progress dialog and logs the
        // message. The previous content stays on screen.
        if (this.isAdded()) { // fatal error to call getActivity if field has been not added
            ((MainActivity) getActivity()).dismissProgressDialog();

            Log.e("Error: " + message);
        }
    }

    @Override
    public void onGetHighlight(final List<Highlightable> articles) {
        if (!this.isAdded()) // fatal error to call getActivity if field has been not added
            return;
        Log.d("****** highlight for category: " + articles.size());

        // Formats other than 1 to 4 keep this default of one highlight column.
        int numberHighlight = 1;

        if (articles.size() == 0) {
            HighlightList.setVisibility(View.GONE);
        } else {
            int userFormat = mCurrentCategory.getFavoriteCoverFormat();

            // Banner format sets the column count (phone / other devices): format 1 gives 2 / 5,
            // format 2 gives 1 / 3, format 3 gives 1 / 2, and format 4 gives 1 everywhere with
            // padding and margins removed.
            if(userFormat == 4){
                numberHighlight = 1;
                HighlightView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams paramsForHighlightList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsForHighlightList.setMargins(0, 0, 0, 0);
                HighlightList.setLayoutParams(paramsForHighlightList);

            } else if(userFormat == 3){
                if(VODE.isPhone(getActivity())){
                    numberHighlight = 1;

                } else numberHighlight = 2;
            } else if(userFormat == 2){
                if(VODE.isPhone(getActivity())){
                    numberHighlight = 1;

                } else numberHighlight = 3;
            } else if(userFormat == 1){
                if(VODE.isPhone(getActivity())){
                    numberHighlight = 2;

                } else numberHighlight = 5;
            }

            HighlightList.setNumColumns(numberHighlight);
            HighlightAdapter.setBanner_format(userFormat);
            HighlightAdapter.clear();
            List<Highlightable> articlesToAdd = new ArrayList<Highlightable>();
            // Only the first numberHighlight items are kept. For example, format 2 on a tablet
            // with 5 highlights shows the first 3.
            for (int k = 0; k < numberHighlight && k < articles.size(); k++) {
                Highlightable hl = articles.get(k);
                articlesToAdd.add(hl);
                Log.d("added " + k + " highlight of type " + hl.getHighlight_format());


            }
            HighlightAdapter.setData(articlesToAdd);
            HighlightList.setVisibility(View.VISIBLE);

            // Highlight don't need to be retrieved from article list if format is top list (top list banner display several highlights in a carousel)
            if( userFormat != 4)
                retrieveHighlightsFromArticleGrid();
        }
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        // position indexes the grid adapter's items, whichever way its rows lay them out.
        Log.d("onGridItemClicked clicked: " + mMediaObjectAdapter.getItem(position));

        Article article = (Article)mMediaObjectAdapter.getItem(position);


        if (article != null) {

            // CATEGORY and LINK are matched ignoring case, but VIDEO is matched by exact case. Any
            // other type, including a differently cased "video", opens a season.
            if (article.getArticleType().equalsIgnoreCase("CATEGORY")) {
                String universeId = ((MainActivity)getActivity()).getCurrentUniverse();
                // The article is registered as a category under the activity's current universe
                // before it is opened.
                Category cat = DataManager.getInstance().storeArticleAsCategory(article, universeId);
                ((MainActivity)getActivity()).showCategory(cat, universeId);
            }
            else if (article.getArticleType().equalsIgnoreCase("LINK")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getWeblink()));
                startActivity(browserIntent);
            }
            else if (article.getArticleType().compareTo("VIDEO") == 0)
                ((MainActivity)getActivity()).showVideo(article.getExtId(), article.getCatalogId());
            else
                ((MainActivity)getActivity()).showSeason(article.getExtId(), article.getCatalogId());
        }
    }

    @Override
    public boolean onGridItemLongClicked(View v, int position, long itemId) {
        // Filled with the clicked cell's screen coordinates, so the toast appears at the cell,
        // shifted up by 50 pixels.
        int[] myXY = {0,0};// The 'x' and 'y' position.
        Toast toast;
        Article article = null;
        boolean isSuccess = false;

        if ( v != null ) {
            v.getLocationOnScreen(myXY);

            Log.d("onGridItemClicked long click at : " + myXY[0] + " " + myXY[1] + " pos:" + mMediaObjectAdapter.getItem(position));
            article = (Article)mMediaObjectAdapter.getItem(position);
            toast = Toast.makeText(mListeningActivity, VODE.getToastArticleDesc(article), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, myXY[0], myXY[1]-50);
            toast.show();

            isSuccess = true;
        }

        // Returning true consumes the long press, and that only happens when a view was given.
        return isSuccess;
    }


    // ************************************************
    // OnMediaClickedListener
    // ************************************************

    @Override
    public void onMediaClicked(String id, String catalogId) {

        // The article is looked up again by its ids rather than passed in. If the lookup finds
        // nothing, the click does nothing.
        Article article = DataManager.getInstance().getArticleByExtIdAndCatalogId(id, catalogId);
        if (article != null) {
            Log.v("TRACKCAT", "TRACKCAT - article type : " + article.getArticleType());

            if (article.getArticleType().equalsIgnoreCase("CATEGORY")) {
                // Unlike a grid click, a subcategory opened here uses the article's own parent
                // universe.
                String universeId = article.getUniverseParentId();
                Category cat = DataManager.getInstance().storeArticleAsCategory(article, universeId);
                ((MainActivity) getActivity()).showCategory(cat, universeId);

            } else if (article.getArticleType().equalsIgnoreCase("LINK")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getWeblink()));
                startActivity(browserIntent);
            } else if (article.getArticleType().compareTo("VIDEO") == 0)
                ((MainActivity) getActivity()).showVideo(article.getExtId(), article.getCatalogId());
            else
                ((MainActivity) getActivity()).showSeason(article.getExtId(), article.getCatalogId());
        }
    }

    /*
     * OnCustomClickInterface and UpdateHighlightDataInterface implementation
     */


    @Override
    public void OnCustomClick(View aView, int position) {
        Log.d("aView:" + aView.getId() + " parent: " + aView.getParent().getClass().getSimpleName() + " position:" + position);

        // if click on category image or text (which is a child of the category layout View and has no id)
        if(aView instanceof CheckableRelativeLayout || (aView instanceof TextView && aView.getParent() instanceof CheckableRelativeLayout)) {
            Log.d("show category");

            Category cat = mAdapterHome.getItemAtPosition(position);
            if (cat != null)
                ((MainActivity) getActivity()).showCategory(cat, mCurrentUniverseId);

        }
        else if (aView.getParent() instanceof RelativeLayout && (aView instanceof ImageView)) {
            Log.d("show article");
            // Assumes every highlight item is an Article. Any other Highlightable makes this cast
            // throw.
            Article article = (Article) HighlightAdapter.getItem(position);
            ((MainActivity) getActivity()).showHighlight(article, mCurrentUniverseId);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Tablet action-bar picks are forwarded to the list spinner, so onItemSelected handles
        // both with the same label-offset positions. Picks are ignored until showCategory has
        // cleared isFirstResume.
        if(!isFirstResume){
            mSortCustomSpinner.setSelection(itemPosition);

        }
        // Always reports the navigation event as handled.
        return true;
    }
}
