/*
 * Shows one season of a series as a sheet. It reads a media-object id and a catalog id from its
 * arguments, looks up the Article through DataManager, and fills the cover, csa level, summary,
 * titles and info lines. The episodes are then listed through ListEpisodeAdapter. The info and
 * description panels are moved into the episode list as header views so they scroll with it, which
 * is why onItemClick subtracts the header count. The action bar title is saved when the activity
 * is created and restored in onDetach. A size listener on the first title hides the second title
 * once the first one wraps.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.ToolBox;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.android.toolbox.views.SizeListenedTextView;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.ListEpisodeAdapter;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.utils.StringUtils;

public class SeasonSheetFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnCustomClickListenerInterface, SizeListenedTextView.OnSizeChangedListener {

    /**
     * Log tag, plus the two argument keys that newInstance writes and onActivityCreated reads
     * back.
     */
    private static final String TAG = SeasonSheetFragment.class.getSimpleName();
    private static final String EXTRA_MO_ID = "mediaObjectId";
    private static final String EXTRA_CAT_ID = "catalogId";

    /**
     * Set in onCreateView; onActivityCreated then adds headers to it and attaches the episode
     * adapter.
     */
    private ListView mEpisodeListView;
    private AbstractBaseAdapter<Article> mArticleAdapter;
    private TextView mRent;
    private SizeListenedTextView title1;
    private TextView title2;
    /**
     * Action bar title as it was before this sheet replaced it; onDetach puts it back.
     */
    private String mCurrentTitle;
    private View mainView;

    /**
     * Builds the fragment with both ids in its arguments. onActivityCreated reads getArguments()
     * without a null check, so the fragment must be created here or given the same arguments some
     * other way.
     */
    public static DialogFragment newInstance(String moId, String catalogId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MO_ID, moId);
        bundle.putString(EXTRA_CAT_ID, catalogId);

        DialogFragment seasonSheetFragment = new SeasonSheetFragment();
        seasonSheetFragment.setArguments(bundle);
        return seasonSheetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_season_sheet,
                container, false);

        mEpisodeListView = (ListView)mainView.findViewById(R.id.episodes_listview);

        ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();

        ((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get view
        View view = getView();

        // Saved before the title is replaced on the next line, so onDetach can restore it.
        mCurrentTitle = (String)((MainActivity)getActivity()).getSupportActionBar().getTitle();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.fiche_info_serie);

        /**
         * Move the info views into the episode list as headers so they scroll with it
         */
        if (mEpisodeListView != null) {
            // A view can have only one parent, so the panel is removed from its layout parent
            // before it becomes a list header. Its params are replaced with
            // AbsListView.LayoutParams because the list expects that type for its children.
            ViewGroup articleInfos = (ViewGroup)mainView.findViewById(R.id.layout_article_infos);
            if (articleInfos != null) {
                ViewGroup grandpaViewGroup = (ViewGroup) articleInfos.getParent();
                grandpaViewGroup.removeView(articleInfos);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                articleInfos.setLayoutParams(layoutParams);
                // Headers are added here, before setAdapter further down, which older platform
                // versions require. The info panel goes first, so it sits above the description
                // header.
                mEpisodeListView.addHeaderView(articleInfos);
            }

            ViewGroup videoDesc = (ViewGroup) mainView.findViewById(R.id.layout_video_description);
            if (videoDesc != null) {
                ViewGroup grandpaViewGroup = (ViewGroup) videoDesc.getParent();
                grandpaViewGroup.removeView(videoDesc);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                videoDesc.setLayoutParams(layoutParams);
                mEpisodeListView.addHeaderView(videoDesc);
            }
        }

        ImageView videoQuality    = (ImageView) view.findViewById(R.id.video_quality);
        // The quality badge is always hidden on a season sheet.
        videoQuality.setVisibility(View.GONE);
        ImageView cover       = (ImageView) view.findViewById(R.id.video_cover);
        ImageView csa         = (ImageView) view.findViewById(R.id.video_csa);
        ImageView collapse    = (ImageView) view.findViewById(R.id.video_collapse_btn);
        TextView summaryText = (TextView) view.findViewById(R.id.video_summary_txt);
        title1                = (SizeListenedTextView) view.findViewById(R.id.video_title1);
        title1.addOnSizeChangedListener(this);
        title2                = (TextView) view.findViewById(R.id.video_title2);
        // On tablets the default second-title view is hidden and title2 is pointed at the
        // season-specific view. From here on, including in onTextViewSizeChanged, title2 means
        // that view.
        if (VODE.isTablet(getActivity())) {
            title2.setVisibility(View.GONE);
            title2                = (TextView) view.findViewById(R.id.video_title2_season);
        }
        mRent = (TextView) view.findViewById(R.id.video_rent);
        // The rent control is always hidden here.
        mRent.setVisibility(View.GONE);

        TextView titleExtra1  = (TextView) view.findViewById(R.id.video_title_extra1);
        TextView titleExtra2 = (TextView) view.findViewById(R.id.video_title_extra2);



        if (collapse != null) {
            collapse.setOnClickListener(this);
        }

        Bundle args = getArguments();
        String moId = args.getString(EXTRA_MO_ID);
        String catalogId = args.getString(EXTRA_CAT_ID);

        // When no article matches the two ids, the rest of this method fills nothing, and the
        // views keep their layout defaults.
        Article article = DataManager.getInstance().getArticleByExtIdAndCatalogId(moId, catalogId);

        if (article != null) {
            ToolBox.downloadImage(article.getCover(), cover);

            if (csa != null) {
                // The article's csa value is used as the drawable level, so the csa drawable picks
                // its image by that number.
                csa.getDrawable().setLevel(article.getCsa());
            }

            if (summaryText != null) {
                summaryText.setText(article.getLongSummary());
                // An empty or missing summary hides the text only on tablets; on other devices it
                // stays visible with no text.
                if (article.getLongSummary() == null || article.getLongSummary().isEmpty()) {
                    if (VODE.isTablet(getActivity())) {
                        summaryText.setVisibility(View.GONE);
                    }
                }
            }

            if (title1 != null) {
                title1.setText(article.getTitle());
            }

            if (titleExtra1 != null) {

                // Only the first production country is used: "A,B" gives "A". A string with no
                // comma is used whole.
                String infoDatePays = StringUtils.addInfoStr(article.getProductionDate(), article.getProductionCountries().split(",")[0], -1, getActivity());
                // Each addInfoStr call joins one more item onto the text built so far. Tablets
                // also add the duration, with R.string.minutes passed for it.
                String infoDatePaysType = StringUtils.addInfoStr(infoDatePays, article.getKind(), -1, getActivity());
                if (VODE.isTablet(getActivity())) {
                    String infoDatePaysTypeDurée = StringUtils.addInfoStr(infoDatePaysType, article.getDuration(), R.string.minutes, getActivity());
                    titleExtra1.setText(infoDatePaysTypeDurée);
                } else {
                    titleExtra1.setText(infoDatePaysType);
                }
            }

            // The language and HD info comes from the first episode the article holds now, before
            // the episode list is replaced further down.
            if (article.getEpisodes().size() > 0) {
                if (titleExtra2 != null) {
                    // With no language selection the whole second info line is hidden, even on
                    // tablets where it could have shown HD.
                    if (article.getEpisodes().get(0).getAnyLanguageSelection() == null) {
                        titleExtra2.setVisibility(View.GONE);
                    } else if (VODE.isTablet(getActivity())) {
                        if (article.getEpisodes().get(0).isTvHD()) {
                            // On tablets an HD first episode adds "HD" after its language text.
                            String infoLangueDuree = StringUtils.addInfoStr(article.getEpisodes().get(0).getAnyLanguageSelection(), "HD", -1, getActivity());
                            titleExtra2.setText(infoLangueDuree);
                        } else {
                            titleExtra2.setText(article.getEpisodes().get(0).getAnyLanguageSelection());
                        }
                    } else {
                        titleExtra2.setText(article.getEpisodes().get(0).getAnyLanguageSelection());
                    }
                }



                if (mEpisodeListView != null) {
                    mEpisodeListView.setOnItemClickListener(this);
                    mArticleAdapter = new ListEpisodeAdapter(getActivity(), this);
                    mEpisodeListView.setAdapter(mArticleAdapter);
                    // The article's episodes are replaced by the season's episodes from
                    // DataManager before the adapter gets them. So the list can differ from the
                    // episodes used above for the info line.
                    article.setEpisodes(DataManager.getInstance().getEpisodesFromSeason(article));
                    mArticleAdapter.setData(article.getEpisodes());

                    boolean seasonIsSmart = false;
                    boolean seasonIsTab = false;
                    boolean seasonIsTV = false;
                    // A device icon stays visible if at least one episode offers that device in HD
                    // or SD. For example, one tablet-only episode among phone ones keeps both the
                    // phone and tablet icons, and the TV icon goes invisible unless some episode
                    // is TV HD or SD.
                    for (Article a : article.getEpisodes()) {
                        if (a.isSmartHD() || a.isSmartSD()) seasonIsSmart = true;
                        if (a.isTabHD() || a.isTabSD()) seasonIsTab = true;
                        if (a.isTvHD() || a.isTvSD()) seasonIsTV = true;
                    }

                    // INVISIBLE rather than GONE keeps each icon's space, so the other icons do
                    // not shift.
                    if (!seasonIsSmart) view.findViewById(R.id.mobile_icon).setVisibility(View.INVISIBLE);
                    if (!seasonIsTab) view.findViewById(R.id.tab_icon).setVisibility(View.INVISIBLE);
                    if (!seasonIsTV) view.findViewById(R.id.tv_icon).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Only logs; it is what the collapse button's click leads to through onClick.
     */
    public void collapse(View view) {
        Log.i(TAG, "collapse");
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "click");
        collapse(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts header views, so they are subtracted to get the adapter index.
        // With both headers added, the first episode is at position 2 and index 0.
        Article article = mArticleAdapter.getItemAtPosition(position - mEpisodeListView.getHeaderViewsCount());

        // Nothing happens when the adapter returns no article for the index.
        if (article != null) {
            ((MainActivity)getActivity()).showVideo(article.getExtId(), article.getCatalogId());
        }
    }

    @Override
    public void OnCustomClick(View aView, int position) {
        Log.d("position:" + position);
        aView.getId();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The isAdded check keeps getActivity from being used after the fragment has left its
        // activity.
        if (isAdded()) {
            ((MainActivity)getActivity()).toggleMenuItems(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up/home button acts as back.
                getActivity().onBackPressed();
                result = true;

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while getActivity still returns the activity. The app's
        // action bar name is used when no title was saved.
        if (!TextUtils.isEmpty(mCurrentTitle)) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(mCurrentTitle);
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
        }
        super.onDetach();
    }

    @Override
    public void onTextViewSizeChanged(int id){
        // Reacts only to the first title. Once it takes more than one line, the second title is
        // hidden, and it is not shown again here.
        if (id == title1.getId()) {

            Log.v("title 1 : " + title1.getLineCount());
            if (title1.getLineCount() > 1 && title2.getVisibility() != View.GONE) {
                title2.setVisibility(View.GONE);
            }
        }
    }
}
