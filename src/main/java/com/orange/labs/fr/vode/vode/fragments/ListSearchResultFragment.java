/*
 * Shows search results split into three categories, the 24, SVOD and EST article lists. Each
 * category is a horizontal mosaic row under a clickable title that shows the category's total.
 * Lists come in through newInstance, are bound to adapters once the activity exists, and are
 * redrawn by updateList. Clicking a title hides the rows and expands that category: a full
 * ListView on phones, or the grid with a detail title on tablets. detailForCategoryShown records
 * which category is open, so onResume can reopen it and resetSearch can return to the rows.
 * Clicking any item opens a video or a season in MainActivity and collapses the search.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.HorzListView;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.GridVideoMozaicAdapter;
import com.orange.labs.fr.vode.vode.adapter.ListVideoAdapter;
import com.orange.labs.fr.vode.vode.data.Article;

import java.util.List;

public class ListSearchResultFragment extends VodeFullFragment
											implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = ListSearchResultFragment.class.getSimpleName();
	private List<Article>       mArticles24;
	private List<Article>       mArticlesSVOD;
	private List<Article>       mArticlesEST;

	private String                          mWord;
	private HorzListView                    mozaicVideoHorzView24;
	private HorzListView                    mozaicVideoHorzViewEST;
	private HorzListView                    mozaicVideoHorzViewSVOD;
	private ListView videoListView; // phone only

	private GridView videoGridView; // tablet only

	private RelativeLayout noResultLayout;
	/**
	 * Each category has one mosaic adapter, created in onActivityCreated. On tablets the expanded
	 * grid borrows the chosen category's adapter and fills it with the full list.
	 */
	private AbstractBaseAdapter<Article> mMediaObjectAdapter24;
	private AbstractBaseAdapter<Article> mMediaObjectAdapterSVOD;
	private AbstractBaseAdapter<Article> mMediaObjectAdapterEST;
	/**
	 * Feeds the phone ListView with a whole category. It is only created when videos_listview
	 * exists in the inflated layout.
	 */
	private AbstractBaseAdapter<Article> mListVideoAdapter;

	CheckableRelativeLayout catalog24Title;
	TextView catalog24TitleMore;
	TextView catalog24TitleName;
	CheckableRelativeLayout catalogSVODTitle;
	TextView catalogSVODTitleMore;
	TextView catalogSVODTitleName;
	CheckableRelativeLayout catalogESTTitle;
	TextView catalogESTTitleMore;
	TextView catalogESTTitleName;
	TextView                                detailTitle;
	private boolean mDetailSelected = false;
	private static final int DETAIL_NOT_SHOWN = -1;
	private static final int DETAIL_FOR_24 = 1;
	private static final int DETAIL_FOR_SVOD = 2;
	private static final int DETAIL_FOR_EST = 3;
	/**
	 * Records which category is expanded, using one of the DETAIL_FOR_ values. DETAIL_NOT_SHOWN
	 * means the three rows are showing.
	 */
	int detailForCategoryShown = DETAIL_NOT_SHOWN;


	/**
	 * The argument order puts EST before SVOD, the same as updateList. Any list may be null or
	 * empty; updateList treats that as a category with no results.
	 */
	public static ListSearchResultFragment newInstance(List<Article> list24, List<Article> listEST, List<Article> listSVOD, String word )
	{
		ListSearchResultFragment frag = new ListSearchResultFragment();
		frag.mArticles24 = list24;
		frag.mArticlesSVOD = listSVOD;
		frag.mArticlesEST = listEST;
		frag.mWord = word;

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment hands the view back itself and the container
		// attaches it.
		View view =  inflater.inflate(R.layout.fragment_list_videos_search, container, false);

		mozaicVideoHorzView24 = (HorzListView) view.findViewById(R.id.mozaic_film_gridview_24);
		mozaicVideoHorzViewSVOD = (HorzListView) view.findViewById(R.id.mozaic_film_gridview_svod);
		mozaicVideoHorzViewEST = (HorzListView) view.findViewById(R.id.mozaic_film_gridview_est);

		mozaicVideoHorzView24.setPerformScrollOnTap(false);
		mozaicVideoHorzViewSVOD.setPerformScrollOnTap(false);
		mozaicVideoHorzViewEST.setPerformScrollOnTap(false);
		videoListView =  (ListView) view.findViewById(R.id.videos_listview);
		videoGridView =  (GridView) view.findViewById(R.id.videos_gridview);
		noResultLayout =  (RelativeLayout) view.findViewById(R.id.videos_noresult);


		catalog24Title = (CheckableRelativeLayout) view.findViewById(R.id.category_line24);
		catalog24Title.setOnClickListener(this);

		catalogSVODTitle = (CheckableRelativeLayout) view.findViewById(R.id.category_lineSVOD);
		catalogSVODTitle.setOnClickListener(this);

		catalogESTTitle = (CheckableRelativeLayout) view.findViewById(R.id.category_lineEST);
		catalogESTTitle.setOnClickListener(this);

		// Every title row includes the same layout, so the name and "more" labels share ids across
		// rows. They must be found inside each row, not from the root view.
		catalog24TitleName = (TextView) catalog24Title.findViewById(R.id.button_section_home);
		catalogSVODTitleName = (TextView) catalogSVODTitle.findViewById(R.id.button_section_home);
		catalogESTTitleName = (TextView) catalogESTTitle.findViewById(R.id.button_section_home);

		catalog24TitleMore = (TextView) catalog24Title.findViewById(R.id.button_section_more);
		catalogSVODTitleMore = (TextView) catalogSVODTitle.findViewById(R.id.button_section_more);
		catalogESTTitleMore = (TextView) catalogESTTitle.findViewById(R.id.button_section_more);

		detailTitle = (TextView) view.findViewById(R.id.detail_title);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// Adapters are built here rather than in onCreateView because they need the activity. Each
		// null check covers a layout that lacks that view.
		if(mozaicVideoHorzView24!=null) {
			mMediaObjectAdapter24 = new GridVideoMozaicAdapter(getActivity());
			mozaicVideoHorzView24.setAdapter(mMediaObjectAdapter24);
			mozaicVideoHorzView24.setOnItemClickListener(this);
		}
		if(mozaicVideoHorzViewSVOD!=null) {
			mMediaObjectAdapterSVOD = new GridVideoMozaicAdapter(getActivity());
			mozaicVideoHorzViewSVOD.setAdapter(mMediaObjectAdapterSVOD);
			mozaicVideoHorzViewSVOD.setOnItemClickListener(this);
		}
		if(mozaicVideoHorzViewEST!=null) {
			mMediaObjectAdapterEST = new GridVideoMozaicAdapter(getActivity());
			mozaicVideoHorzViewEST.setAdapter(mMediaObjectAdapterEST);
			mozaicVideoHorzViewEST.setOnItemClickListener(this);
		}
		// Both expanded views start hidden. The list gets its adapter now; the grid gets one only
		// when a category is opened on a tablet.
		if(videoListView!=null) {
			videoListView.setOnItemClickListener(this);
			videoListView.setVisibility(View.GONE);
			mListVideoAdapter = new ListVideoAdapter(getActivity());
			videoListView.setAdapter(mListVideoAdapter);
		}
		if (videoGridView != null) {
			videoGridView.setOnItemClickListener(this);
			videoGridView.setVisibility(View.GONE);
		}

		// Draws the lists passed to newInstance, now that the adapters exist.
		updateList(mArticles24, mArticlesEST, mArticlesSVOD, mWord);
	}


	/**
	 * Stores the three lists and always redraws the row view, which also closes any expanded list
	 * or grid. The word argument is not read here.
	 */
	public void updateList(List<Article> list24, List<Article> listEST, List<Article> listSVOD, String word)
	{
		if (getResources()!= null) {
			// always go back to the top-level lists
			if ( detailTitle != null )
				detailTitle.setVisibility(View.GONE);

			mArticles24 = list24;
			mArticlesSVOD = listSVOD;
			mArticlesEST = listEST;
			// Rows are shown when SVOD or EST has items, or when all three adapters exist and the
			// 24 list has items. Otherwise the no-result layout is shown instead.
			if (  ( ( mMediaObjectAdapter24  != null )
				 && ( mMediaObjectAdapterSVOD  != null )
				 && ( mMediaObjectAdapterEST  != null )
				 && (mArticles24 != null && mArticles24.size() !=0 ) )
				|| (mArticlesSVOD != null && mArticlesSVOD.size() !=0 )
				|| (mArticlesEST != null &&  mArticlesEST.size() !=0 )
					)
			{
				// Hides any expanded list or grid so that only the category rows remain.
				noResultLayout.setVisibility(View.GONE);
				if(videoListView!=null)
					videoListView.setVisibility(View.GONE);
				if (videoGridView != null)
					videoGridView.setVisibility(View.GONE);

				if ( ( mArticles24 != null ) && ( mArticles24.size() != 0 ) ) {
					if ( mozaicVideoHorzView24 != null )
						mozaicVideoHorzView24.setVisibility(View.VISIBLE);
					if ( catalog24Title != null )
						catalog24Title.setVisibility(View.VISIBLE);
					// A row shows at most mozaic_grid_colums items. With 10 articles and a value
					// of 4, subList(0, 4) gives four thumbnails, the title ends in "(10)" and the
					// more label is visible. With 3 articles, all three show and the more label
					// turns INVISIBLE, which keeps its space.
					mMediaObjectAdapter24.setData(mArticles24.subList(0, Math.min(mArticles24.size(), getResources().getInteger(R.integer.mozaic_grid_colums))));
					catalog24TitleName.setText(getResources().getString(R.string.cat_vod) + " (" + mArticles24.size() + ")");
					if ( mArticles24.size() <= getResources().getInteger(R.integer.mozaic_grid_colums)) {
						catalog24TitleMore.setVisibility(View.INVISIBLE);
					} else {
						catalog24TitleMore.setVisibility(View.VISIBLE);
					}
				}
				else {
					// A null or empty category loses both its row and its title.
					if ( mozaicVideoHorzView24 != null )
						mozaicVideoHorzView24.setVisibility(View.GONE);
					if ( catalog24Title != null )
						catalog24Title.setVisibility(View.GONE);
				}
				if ( ( mArticlesSVOD != null ) && ( mArticlesSVOD.size() != 0 ) ) {
					if ( mozaicVideoHorzViewSVOD != null )
						mozaicVideoHorzViewSVOD.setVisibility(View.VISIBLE);
					if ( catalogSVODTitle != null )
						catalogSVODTitle.setVisibility(View.VISIBLE);

					mMediaObjectAdapterSVOD.setData(mArticlesSVOD.subList(0, Math.min(mArticlesSVOD.size(), getResources().getInteger(R.integer.mozaic_grid_colums))));
					catalogSVODTitleName.setText(getResources().getString(R.string.cat_lbplay) + " (" + mArticlesSVOD.size() + ")");
					if ( mArticlesSVOD.size() <= getResources().getInteger(R.integer.mozaic_grid_colums)) {
						catalogSVODTitleMore.setVisibility(View.INVISIBLE);
					} else {
						catalogSVODTitleMore.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( mozaicVideoHorzViewSVOD != null )
						mozaicVideoHorzViewSVOD.setVisibility(View.GONE);
					if ( catalogSVODTitle != null )
						catalogSVODTitle.setVisibility(View.GONE);
				}
				if ( ( mArticlesEST != null ) && ( mArticlesEST.size() != 0 ) ) {
					if ( mozaicVideoHorzViewEST != null )
						mozaicVideoHorzViewEST.setVisibility(View.VISIBLE);
					if ( catalogESTTitle != null )
						catalogESTTitle.setVisibility(View.VISIBLE);

					mMediaObjectAdapterEST.setData(mArticlesEST.subList(0, Math.min(mArticlesEST.size(), getResources().getInteger(R.integer.mozaic_grid_colums))));
					catalogESTTitleName.setText(getResources().getString(R.string.cat_est) + " (" + mArticlesEST.size() + ")");
					if ( mArticlesEST.size() <= getResources().getInteger(R.integer.mozaic_grid_colums)) {
						catalogESTTitleMore.setVisibility(View.INVISIBLE);
					} else {
						catalogESTTitleMore.setVisibility(View.VISIBLE);
					}
				}
				else {
					if ( mozaicVideoHorzViewEST != null )
						mozaicVideoHorzViewEST.setVisibility(View.GONE);
					if ( catalogESTTitle != null )
						catalogESTTitle.setVisibility(View.GONE);
				}

			}
			else {

				// No results: every row, title and expanded view is hidden before the no-result
				// layout appears.
				if ( mozaicVideoHorzView24 != null )
					mozaicVideoHorzView24.setVisibility(View.GONE);
				if ( catalog24Title != null )
					catalog24Title.setVisibility(View.GONE);
				if ( mozaicVideoHorzViewSVOD != null )
					mozaicVideoHorzViewSVOD.setVisibility(View.GONE);
				if ( catalogSVODTitle != null )
					catalogSVODTitle.setVisibility(View.GONE);
				if ( mozaicVideoHorzViewEST != null )
					mozaicVideoHorzViewEST.setVisibility(View.GONE);
				if ( catalogESTTitle != null )
					catalogESTTitle.setVisibility(View.GONE);
				if(videoListView!=null)
					videoListView.setVisibility(View.GONE);
				if (videoGridView != null)
					videoGridView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Handles clicks from all five views. The clicked view's own adapter supplies the article, so
	 * it works for a row, the phone list or the tablet grid. Type "VIDEO" opens a video and any
	 * other non-null type opens a season. The search collapses even when the article or its type
	 * is null.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int thumbPosition, long id) {
		Article article = ((AbstractBaseAdapter<Article>)adapter.getAdapter()).getItemAtPosition(thumbPosition);
		if ( article != null && article.getArticleType() != null )
			if ( article.getArticleType().compareTo("VIDEO") == 0 )
				((MainActivity) getActivity()).showVideo(article);
			else
				((MainActivity) getActivity()).showSeason(article);
		((MainActivity) getActivity()).collapseSearch();
	}

	/**
	 * Matches the clicked view's id against the three title rows, and records the category only
	 * after its view is built. Clicks on any other view do nothing.
	 */
	@Override
	public void onClick(View v ) {
		// show the full list of the clicked category
		if ( v.getId() == catalog24Title.getId() ) {
		 	show24Category();
			detailForCategoryShown = DETAIL_FOR_24;
		}
		else {
			if ( v.getId() == catalogSVODTitle.getId() ) {
				showSVODCategory();
				detailForCategoryShown = DETAIL_FOR_SVOD;
			}
			else {
				if ( v.getId() == catalogESTTitle.getId() ) {
					showESTCategory();
					detailForCategoryShown = DETAIL_FOR_EST;
				}
			}
		}
	}

	/**
	 * Hides every row and the other two titles. The row adapter now holds the whole SVOD list, and
	 * updateList trims it back when the rows return.
	 */
	private void showSVODCategory() {
		catalog24Title.setVisibility(View.GONE);
		catalogESTTitle.setVisibility(View.GONE);
		mozaicVideoHorzViewEST.setVisibility(View.GONE);
		mozaicVideoHorzView24.setVisibility(View.GONE);
		mozaicVideoHorzViewSVOD.setVisibility(View.GONE);


		mMediaObjectAdapterSVOD.setData(mArticlesSVOD);
		// On phones the category's own title is hidden too and the ListView shows the full list.
		// On tablets the title row stays visible and the grid takes over the row adapter.
		if (!(VODE.isTablet(getActivity()))) {
			catalogSVODTitle.setVisibility(View.GONE);

			if(videoListView!=null) {
				videoListView.setVisibility(View.VISIBLE);
				mListVideoAdapter.setData(mArticlesSVOD);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			// The text is copied from the row name, so the detail title carries the count too, for
			// example "(10)".
			detailTitle.setText(catalogSVODTitleName.getText());
			videoGridView.setVisibility(View.VISIBLE);
			mMediaObjectAdapterSVOD.setData(mArticlesSVOD);
			videoGridView.setAdapter(mMediaObjectAdapterSVOD);
		}
	}

	/**
	 * Does the same as showSVODCategory for the EST list: it hides the rows and other titles, then
	 * opens the phone list or the tablet grid.
	 */
	private void showESTCategory() {
		catalog24Title.setVisibility(View.GONE);
		catalogSVODTitle.setVisibility(View.GONE);
		mozaicVideoHorzViewEST.setVisibility(View.GONE);
		mozaicVideoHorzView24.setVisibility(View.GONE);
		mozaicVideoHorzViewSVOD.setVisibility(View.GONE);


		mMediaObjectAdapterEST.setData(mArticlesEST);
		if (!(VODE.isTablet(getActivity()))) {
			catalogESTTitle.setVisibility(View.GONE);

			if(videoListView!=null) {
				videoListView.setVisibility(View.VISIBLE);
				mListVideoAdapter.setData(mArticlesEST);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			detailTitle.setText(catalogESTTitleName.getText());
			videoGridView.setVisibility(View.VISIBLE);
			mMediaObjectAdapterEST.setData(mArticlesEST);
			videoGridView.setAdapter(mMediaObjectAdapterEST);
		}
	}

	/**
	 * Does the same for the 24 list. Here the row adapter is refilled with the full list only on
	 * tablets, where the grid reuses it.
	 */
	private void show24Category() {
		catalogSVODTitle.setVisibility(View.GONE);
		catalogESTTitle.setVisibility(View.GONE);
		mozaicVideoHorzViewEST.setVisibility(View.GONE);
		mozaicVideoHorzView24.setVisibility(View.GONE);
		mozaicVideoHorzViewSVOD.setVisibility(View.GONE);

		if (!(VODE.isTablet(getActivity()))) {
			catalog24Title.setVisibility(View.GONE);
			if(videoListView!=null) {
				videoListView.setVisibility(View.VISIBLE);
				mListVideoAdapter.setData(mArticles24);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			detailTitle.setText(catalog24TitleName.getText());
			videoGridView.setVisibility(View.VISIBLE);
			mMediaObjectAdapter24.setData(mArticles24);
			videoGridView.setAdapter(mMediaObjectAdapter24);
		}
	}

	public boolean isDetailForCategoryShown() {
		return (detailForCategoryShown != DETAIL_NOT_SHOWN);
	}

	/**
	 * Acts only while a category is expanded. It redraws the rows from the stored lists and clears
	 * the state, so a second call does nothing.
	 */
	public void resetSearch () {
		if (detailForCategoryShown != DETAIL_NOT_SHOWN) {
			updateList(mArticles24, mArticlesEST, mArticlesSVOD, mWord);
			detailForCategoryShown = DETAIL_NOT_SHOWN;
		}
	}

	/**
	 * The state field outlives the views. After onActivityCreated redraws the rows, this call
	 * reopens the remembered category.
	 */
	public void onResume() {
		super.onResume();
		if (isDetailForCategoryShown()) {
			 if ( detailForCategoryShown == DETAIL_FOR_24 ) {
				show24Category();
			}
			else {
				if ( detailForCategoryShown == DETAIL_FOR_SVOD ) {
					showSVODCategory();
				}
				else {
					if ( detailForCategoryShown == DETAIL_FOR_EST ) {
						showESTCategory();
					}
				}
			}
		}
	}

}
