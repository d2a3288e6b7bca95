/*
 * Displays a universe's categories in a ListView, optionally topped by a cycling hero zone of
 * articles, and routes every click to the hosting MainActivity. newInstance packs the universe id
 * and hero flag into the arguments, and onCreate reads them back. onCreateView inflates the list
 * and, when the hero is wanted, a separate layout holding the cycle zone and a loading indicator.
 * onActivityCreated attaches that layout as a list header, creates the adapters once and requests
 * hero articles. onResume asks DataManager for the categories on each resume, and the DataManager
 * callbacks feed results into the adapters.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.CycleViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.CycleZoneView;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.HeroZonePagerAdapter;
import com.orange.labs.fr.vode.vode.adapter.HomeAdapter;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.listeners.OnMediaClickedListener;

import java.util.List;

/**
 * Fragment show a list of categories (A la une or preview)
 * - lister les categories d'un universe
 */
public class ALaUneFragment extends AbstractFragment implements
        OnCustomClickListenerInterface,
        OnMediaClickedListener,
        DataManager.UpdateArticlesForHerozoneDataInterface,
        DataManager.UpdateCategoryDataInterface {

    private static final String TAG = ALaUneFragment.class.getSimpleName();
    /**
     * Argument keys read back in onCreate; EXTRA_WITH_HERO decides whether the hero zone header is
     * built at all.
     */
    public static final String EXTRA_UNIVERSE = "extra_universeId";
    public static final String EXTRA_WITH_HERO = "extra_hero";
    /**
     * Passed to every showCategory and showHighlight call and to the category request in onResume;
     * stays null when no arguments were set.
     */
    private String mUniverseId;
    private boolean mWithHero;

    private ListView mListView = null;
    /**
     * Created once in onActivityCreated and kept across view re-creation; it also serves as the
     * list's scroll listener.
     */
    private AbstractBaseAdapter<Category> mAdapterHome = null;
    private HeroZonePagerAdapter mAdapterSuggestion;

    //dynamic list header
    private CycleZoneView<Article> mSuggestionZone = null;
    /**
     * Added to the list as a header, not a footer; holds both mSuggestionZone and mWaiting.
     */
    private View mPhoneFooterView = null;

    /**
     * Loading indicator shown while hero articles are requested and hidden by
     * onGetArticlesForHerozone.
     */
    private LinearLayout mWaiting = null;
    /**
     * Cleared once a non-cache response brings no articles, so onActivityCreated stops adding the
     * header back after that.
     */
    private boolean firstHerozoneResume = true;

    /**
     * Arguments are set in a Bundle so the framework can restore them when it re-creates the
     * fragment.
     */
    public static ALaUneFragment newInstance(String universeId, boolean withHero) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_UNIVERSE, universeId);
        args.putBoolean(EXTRA_WITH_HERO, withHero);
        final ALaUneFragment frag = new ALaUneFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mUniverseId = args.getString(EXTRA_UNIVERSE);
            // getBoolean defaults to false, so a missing flag means no hero zone.
            mWithHero = args.getBoolean(EXTRA_WITH_HERO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a_la_une, container, false);
        mListView = (ListView) view.findViewById(R.id.list_home);

        // The header and its zone are inflated only once per fragment instance and reused on later
        // view re-creation; the null parent suits a view that is added to the list as a header.
        if (mSuggestionZone == null && mWithHero) {
            mPhoneFooterView = inflater.inflate(R.layout.footer_list_cycle_zone, null);
            mSuggestionZone = (CycleZoneView<Article>) mPhoneFooterView.findViewById(R.id.heroZone);
            mWaiting = (LinearLayout) mPhoneFooterView.findViewById(R.id.loading);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mListView != null) {
            //slideshow => List header
            if (mSuggestionZone != null && mPhoneFooterView != null && firstHerozoneResume) {
                // The header must be added before setAdapter further down, because older ListView
                // versions reject addHeaderView after an adapter is set.
                Log.v(TAG, "add footerView");
                mListView.addHeaderView(mPhoneFooterView);
                mListView.setHeaderDividersEnabled(false);
            }

            if (mSuggestionZone != null) {
                // The adapter is created and the articles are requested only once; later view
                // re-creations reuse the loaded adapter instead of requesting again.
                if (mAdapterSuggestion == null) {
                    mAdapterSuggestion = new HeroZonePagerAdapter(getActivity(), false, this);

                    mWaiting.setVisibility(View.VISIBLE);
                    // The result arrives in onGetArticlesForHerozone; the "vod" hero articles are
                    // requested whatever mUniverseId is.
                    DataManager.getInstance().getArticlesForHeroZone(getActivity().getBaseContext(), "vod", this);
                    Log.v("reloading suggestion");
                }

                Log.v("applying suggestion");
                // Loaded at once, even while still empty, and loaded again when the data arrives.
                mSuggestionZone.loadElements(mAdapterSuggestion);

                if (VODE.isTablet(getActivity())) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    final int screenWidth = displaymetrics.widthPixels;
                    final int marginPixel = getResources().getDimensionPixelSize(R.dimen.lists_margin);
                    // Three images and four margins fill the width; for example, a width of 1280
                    // with a margin of 16 gives (1280 - 64) / 3 = 405, so each image plus margin
                    // is 421 and the page margin becomes -(1280 - 421) = -859.
                    final int imageWidth = (screenWidth - marginPixel * 4) / 3;
                    final int imageAndMarginWidthInPx = imageWidth + marginPixel;

                    // Negative margin so that three pages are visible at once
                    mSuggestionZone.setPageMargin(-(screenWidth - imageAndMarginWidthInPx));
                    Log.v("cycle", "screenWidth : " + screenWidth + " / imageWidthInPx : " + imageAndMarginWidthInPx);

                    // Keeps the neighbouring pages alive, since the negative margin makes them
                    // visible.
                    mSuggestionZone.setOffscreenPageLimit(4);

                    // Ratio 16:9 cycle pager
                    RelativeLayout.LayoutParams suggestionParams = (RelativeLayout.LayoutParams) mSuggestionZone.getLayoutParams();
                    // Height keeps 16:9 for one image plus top and bottom margins: with an image
                    // width of 405, 405 * 9 / 16 = 227 and 227 + 32 = 259.
                    suggestionParams.height = (imageWidth * 9 / 16) + (marginPixel * 2);
                    mSuggestionZone.setLayoutParams(suggestionParams);
                } else {
                    mSuggestionZone.setOffscreenPageLimit(0);
                }
            }

            if (mAdapterHome == null) {
                // Built with the application context; this fragment receives both the custom
                // clicks and the media clicks.
                mAdapterHome = new HomeAdapter(getActivity().getApplicationContext(),this);
                ((HomeAdapter) mAdapterHome).setOnMediaClickedListener(this);
            }

            mListView.setAdapter(mAdapterHome);
            // The cast requires HomeAdapter to implement AbsListView.OnScrollListener, otherwise a
            // ClassCastException is thrown here.
            mListView.setOnScrollListener((AbsListView.OnScrollListener) mAdapterHome);
        }

        ((MainActivity) getActivity()).dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories are requested again on every resume; the answer comes back in
        // onGetCategoryComplete or onError.
        DataManager.getInstance().getPreviewUniverse(mUniverseId, this);
    }

    @Override
    public void OnCustomClick(View aView, int position) {
        Log.d("aView:" + aView.getId() + " parent: " + aView.getParent().getClass().getSimpleName() + " position:" + position);
        // Category rows are tested first; the hero branch below accepts any view whose parent is a
        // RelativeLayout, so the order of these tests decides which branch a click takes.
        if (aView instanceof CheckableRelativeLayout || (aView instanceof TextView && aView.getParent() instanceof CheckableRelativeLayout)) {
            // Got a click on the cateogry header or default list item
            Category cat = mAdapterHome.getItemAtPosition(position);
            if (cat != null) {
                ((MainActivity) getActivity()).showCategory(cat, mUniverseId);
            }
        } else if (aView.getParent() instanceof CycleViewPager || aView.getParent() instanceof RelativeLayout) {
            // Here position indexes the hero zone's items, not the list rows.
            Article article = mSuggestionZone.getItem(position);

            // The type is compared case-insensitively: CATEGORY is stored as a category before
            // navigating, LINK opens the browser, and any other type is treated as a playable
            // article.
            if (article.getArticleType().equalsIgnoreCase("CATEGORY")) {
                Category cat = DataManager.getInstance().storeArticleAsCategory(article, mUniverseId);
                ((MainActivity) getActivity()).showCategory(cat, mUniverseId);
            }else if (article.getArticleType().equalsIgnoreCase("LINK")) {
                Log.v("Goto article weblink " + article.getWeblink());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getWeblink()));
                startActivity(browserIntent);
            }else {
                // Article
                ((MainActivity) getActivity()).setCurrentArticle(article);

                // cycle zone play button clicked -> show trailer of current item
                if (aView instanceof ImageView && article.getTrailer(getActivity()) != null) {
                    ((MainActivity) getActivity()).showTrailer(article,false);
                } else {
                    ((MainActivity) getActivity()).showHighlight(article,mUniverseId);
                }
            }
        }
    }

    @Override
    public void onMediaClicked(String id, String catalogId) {
        // Nothing happens when no article matches both the external id and the catalog id.
        Article article = DataManager.getInstance().getArticleByExtIdAndCatalogId(id, catalogId);

        if(article!=null) {

            // Unlike OnCustomClick, VIDEO is matched case-sensitively with compareTo, and any type
            // other than CATEGORY, LINK or VIDEO opens seasons.
            if (article.getArticleType().equalsIgnoreCase("CATEGORY")) {

                Category cat =DataManager.getInstance().storeArticleAsCategory(article, mUniverseId);

                ((MainActivity) getActivity()).showCategory(cat, mUniverseId);
            }else if (article.getArticleType().equalsIgnoreCase("LINK")) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getWeblink()));
                startActivity(browserIntent);
            }else if (article.getArticleType().compareTo("VIDEO")==0) {
                //article is a film
                ((MainActivity) getActivity()).showVideo(article.getExtId(), article.getCatalogId());
            } else {
                //article is a Series
                ((MainActivity) getActivity()).showSeason(article.getExtId(), article.getCatalogId());
            }
        }
    }

    @Override
    public void onGetCategoryComplete(List<Category> categories, String universe) {

        // The callback can arrive after the fragment is detached, when getActivity would be null.
        if (!isAdded()) {
            // Fragment no longer attached
            return;
        }
        Log.d("universe:" + universe + " with " + categories.size() + " categories");
        ((MainActivity) getActivity()).dismissProgressDialog();

        // Categories are applied only for these three universe ids; for any other id only the
        // progress dialog is dismissed.
        if (universe.equals("vod") || universe.equals("achat") || universe.equals("lbplay")) {
            // The adapter is still null if this callback arrives before onActivityCreated.
            if (mAdapterHome != null) {
                mAdapterHome.setData(categories);
                mAdapterHome.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetArticlesForHerozone(List<Article> articles, boolean bycache) {
        Log.d("herozone for articles:" + articles + " // byCache : " + bycache);
        // An empty list from cache keeps the indicator visible; for example (0, true) keeps
        // waiting and loads the empty list, (0, false) hides it and removes the header, and (3,
        // true) hides it and loads the articles.
        if (articles.size() > 0 || !bycache)
            mWaiting.setVisibility(View.GONE);

        //Remove paging if we do not have articles to show
        if (articles.size() == 0 && !bycache) {
            // Removing the header and clearing the flag keeps onActivityCreated from adding the
            // empty zone back.
            mListView.removeHeaderView(mPhoneFooterView);
            firstHerozoneResume = false;
        } else {
            mAdapterSuggestion.setData(articles);
            mSuggestionZone.loadElements(mAdapterSuggestion);
        }
    }

    @Override
    public void onError(String message) {
        // Acts only while attached; a null or empty message is not logged.
        if (isAdded()) {
            ((MainActivity) getActivity()).dismissProgressDialog();
            if (message != null && message.length() > 0) {
                Log.e(TAG, message);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // mListeningActivity is set in AbstractFragment.onAttach.
        if (mListeningActivity != null) {
            mListeningActivity.toggleMenuItems(true);
        }
    }
}
