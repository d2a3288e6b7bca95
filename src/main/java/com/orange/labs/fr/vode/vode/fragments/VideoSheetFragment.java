/*
 * Builds and drives the detail sheet for one video article: cover, titles, credits, device and
 * accessibility icons, an SD/HD toggle and a rent/buy/watch button. onActivityCreated reads the
 * activity's current article, picks the starting quality in PlayManager, then computes the price,
 * action label and feature icons from it. The quality toggle and the action button both go back
 * through setChosenPrice, setmRent and setSupportedFeatures, so price, label and icons always
 * follow the quality currently stored in PlayManager. Price state and the host activity are
 * static, so they are shared by every instance.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.ToolBox;
import com.android.toolbox.views.SizeListenedTextView;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;
import com.orange.labs.fr.vode.vode.utils.StringUtils;

/**
 * This fragment displays information and actions about an article for a repository of type "VIDEO".
 */
public class VideoSheetFragment extends
        AbstractFragment implements View.OnClickListener, SizeListenedTextView.OnSizeChangedListener {

    private static final String TAG = VideoSheetFragment.class.getSimpleName();

    /**
     * Used both as the level of the quality icon's drawable and as the quality value stored in
     * PlayManager, so a drawable level can be copied straight into PlayManager.
     */
    public static int SD_LEVEL = 1;
    public static int HD_LEVEL = 2;
    /**
     * Set only by newInstance; onPrepareOptionsMenu does nothing while it is null.
     */
    private static MainActivity mContext;

    private ImageView mPlay;
    private ImageView cover;
    private TextView freeOnCover;
    private TextView mRent;
    private ImageView mVideoQuality;
    private TextView titleExtra2;
    private TextView mWarningEstZNE;

    private String mCurrentTitle;
    private View view;
    private SizeListenedTextView title1;
    private TextView title2;


    private Article mArticle;
    /**
     * Static, so the last computed price is shared across instances and read through
     * getChosenPrice. A value of 0 makes refreshActionButton show the watch label instead of a
     * price.
     */
    private static float mChosenPrice = 0.0f;
    /**
     * Non-zero only when a positive promo price was applied, in which case it holds the regular
     * price that setmRent draws struck through.
     */
    private static float mOldPrice = 0.0f;

    private ImageView mDispoTab;
    private ImageView mDispoTv;
    private ImageView mDispoSmart;
    private TextView mNotDispoCleTV;
    private ImageView mAD;
    private ImageView mHearingImpaired;

    // test resume to avoid reset if SD/HD chosen if ever
    private boolean hasAlreadyResumedOnce = false;

    // true when the SD/HD toggle is hidden and the quality is shown as text instead
    private boolean show_picto_SDHD = false;

    /**
     * Resets the shared chosen price so a new sheet never starts with the previous article's
     * price.
     */
    public static DialogFragment newInstance(String moId, MainActivity context) {
        mContext = context;
        mChosenPrice = 0.0f;
        DialogFragment fragment = new VideoSheetFragment();
        return fragment;
    }

    public static float getChosenPrice() {
        return mChosenPrice;
    }

    public static void setChosenPrice(float chosenPrice) {
        VideoSheetFragment.mChosenPrice = chosenPrice;
    }
    /**
     * Sets mChosenPrice and mOldPrice for the given quality. A promo price is used when it is
     * non-null, not the text "null" and parses above 0; the regular price then becomes the old
     * price. Example: promo SD "2.99" and SD price "4.99" give chosen 2.99 and old 4.99. With
     * promo "0", old is 0 and chosen is the parsed SD price, or 0 if that parse throws. A minimal
     * price of "0" then overrides the result to 0 whatever the quality.
     */
    private void setChosenPrice(boolean HD){
        if(!HD) {
            if (mArticle.getPromoPriceSD() != null && mArticle.getPromoPriceSD().compareTo("null") != 0 && (Float.parseFloat(mArticle.getPromoPriceSD()) > 0)) {
                mChosenPrice = Float.parseFloat(mArticle.getPromoPriceSD());
                mOldPrice = Float.parseFloat(mArticle.getPriceSD());

            } else {
                mOldPrice =0f;
                try {
                    mChosenPrice = Float.parseFloat(mArticle.getPriceSD());
                }
                catch (Exception e) {
                    mChosenPrice=0.0f;
                }

            }
        }
        else {
            if (mArticle.getPromoPriceHD() != null && mArticle.getPromoPriceHD().compareTo("null") != 0 && (Float.parseFloat(mArticle.getPromoPriceHD()) > 0)) {
                mChosenPrice = Float.parseFloat(mArticle.getPromoPriceHD());
                mOldPrice = Float.parseFloat(mArticle.getPriceHD());

            } else {
                mOldPrice =0f;
                try {
                    mChosenPrice = Float.parseFloat(mArticle.getPriceHD());
                }
                catch (Exception e){
                    mChosenPrice=0.0f;
                }
            }
        }

        // a zero minimal price forces the chosen price to 0
        float forfait = Float.parseFloat(mArticle.getMinimalPrice());
        if (forfait == 0) {
            mChosenPrice = 0.0f;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views needed by click handling are bound here. The rest are looked up in
        // onActivityCreated, which also fills them from the article.
        view = inflater.inflate(R.layout.fragment_video_sheet, container, false);

        mRent = (TextView) view.findViewById(R.id.video_rent);
        mWarningEstZNE = (TextView) view.findViewById(R.id.video_est_zne_text);

        mPlay = (ImageView) view.findViewById(R.id.video_play);

        mVideoQuality = (ImageView) view.findViewById(R.id.video_quality);
        mVideoQuality.setOnClickListener(this);

        mDispoTab = (ImageView) view.findViewById(R.id.tab_icon);
        mDispoTv = (ImageView) view.findViewById(R.id.tv_icon);
        mDispoSmart = (ImageView) view.findViewById(R.id.mobile_icon);
        mNotDispoCleTV = (TextView) view.findViewById(R.id.txt_video_unavailable_on_cletv);
        mAD = (ImageView) view.findViewById(R.id.video_ad);
        mHearingImpaired = (ImageView) view.findViewById(R.id.video_impaired);

        title1 = (SizeListenedTextView) view.findViewById(R.id.video_title1);
        title1.addOnSizeChangedListener(this);
        title2 = (TextView) view.findViewById(R.id.video_title2);
        mPlay.setOnClickListener(this);
        // Both clickable views share this fragment's onClick, which tells them apart by view id.
        mRent.setOnClickListener(this);

        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();

        // reset to normal navigation
        ((MainActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Reports this screen to the engagement agent under the "nav_video_detail" name.
        EngagementAgent.getInstance(getContext()).startActivity(getActivity(),"nav_video_detail",null);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!isAdded() || mContext == null) {
            return;
        }

        // Because && binds tighter than ||, the favourite item shows when the catalog id contains
        // "2424VIDEO" or "ESTTVQW". With "SVODLBPLAY" it also needs a logged-in user for whom
        // isLBPLAY is true. Otherwise the menu items are toggled off.
        if ((((MainActivity) getActivity()).getCurrentArticle() != null)
                && (((MainActivity) getActivity()).getCurrentArticle().getCatalogId() != null)
                && ((((MainActivity) getActivity()).getCurrentArticle().getCatalogId().contains("2424VIDEO"))
                || ((MainActivity) getActivity()).getCurrentArticle().getCatalogId().contains("ESTTVQW")
                || (((MainActivity) getActivity()).getCurrentArticle().getCatalogId().contains("SVODLBPLAY"))
                && (RightAccessManager.getInstance().getCurrentUser() != null) && (RightAccessManager.getInstance().getCurrentUser().isLBPLAY())
                )
             ) {
            ((MainActivity) getActivity()).showFavoriteMenuItem();
        }

        else {
            ((MainActivity) getActivity()).toggleMenuItems(false);
        }
    }

    /**
     * Fetches fresh details for the current article. On success it only swaps mArticle and
     * rebuilds the menu; the views already shown are not refilled, and errors are ignored.
     */
    public void refresh() {

        // reload article details, then refresh the menu
        DataManager.getInstance().getArticleDetails((MainActivity) getActivity(),
                mArticle.getExtId(), "VIDEO", mArticle.getUniverseParentId(),
                new DataManager.UpdateArticleDetailsDataInterface() {
                    @Override
                    public void onArticleDetailsComplete(Article article) {
                        mArticle = article;
                        // The callback may arrive after the fragment has left its activity, so the
                        // menu is only rebuilt while one is attached.
                        if (getActivity() != null) {
                            ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // keep the current title and display the details title
        mCurrentTitle = (String) (((MainActivity) getActivity()).getSupportActionBar().getTitle());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.fiche_info_title);

        // this action bar has a menu
        setHasOptionsMenu(true);

        cover = (ImageView) view.findViewById(R.id.video_cover);
        freeOnCover = (TextView) view.findViewById(R.id.video_free_cover);
        ImageView csa = (ImageView) view.findViewById(R.id.video_csa);
        ImageView collapse = (ImageView) view.findViewById(R.id.video_collapse_btn);
        TextView summaryText = (TextView) view.findViewById(R.id.video_summary_txt);
        TextView titleExtra1 = (TextView) view.findViewById(R.id.video_title_extra1);
        titleExtra2 = (TextView) view.findViewById(R.id.video_title_extra2);
        TextView directors = (TextView) view.findViewById(R.id.video_directors_txt);
        TextView actors = (TextView) view.findViewById(R.id.video_actors_txt);

        if (collapse != null) {
            collapse.setOnClickListener(this);
        }

        // All of the following display depends on this article; when it is null every view keeps
        // its layout defaults.
        mArticle = ((MainActivity) getActivity()).getCurrentArticle();

        if (mArticle != null) {
            // display cover, csa.
            ToolBox.downloadImage(mArticle.getCover(), cover);
            // The CSA rating is shown by picking the level of the icon's level-list drawable.
            csa.getDrawable().setLevel(mArticle.getCsa());

            // display long summary
            if (mArticle.getLongSummary() != null && summaryText != null) {
                summaryText.setText(Html.fromHtml(mArticle.getLongSummary()));
            }

            // display title part 1
            title1.setText(mArticle.getTitle());

            // display title part 2 if any
            if (mArticle.getTitle2() != null) {
                title2.setText(mArticle.getTitle2());
            } else {
                title2.setVisibility(View.INVISIBLE);
            }
            // display title extra1 (date, country, kind, duration on tablets)
            if (titleExtra1 != null) {
                // Only the first production country is kept: "France,Belgium" becomes "France". On
                // tablets the duration is added here, which is why setSupportedFeatures leaves it
                // out of the tablet language line.
                String infoDatePays = StringUtils.addInfoStr(mArticle.getProductionDate() , (mArticle.getProductionCountries()).split(",")[0] , -1,  getActivity());

                String infoDatePaysType = StringUtils.addInfoStr(infoDatePays , (mArticle.getKind()), -1,  getActivity());
                if (VODE.isTablet(getActivity())) {
                    String infoDatePaysTypeDurée = StringUtils.addInfoStr(infoDatePaysType, mArticle.getDuration(), R.string.minutes, getActivity());
                    titleExtra1.setText(infoDatePaysTypeDurée);
                } else
                    titleExtra1.setText(infoDatePaysType);
            }

            // display directors (if any)
            if ((mArticle).getDirectors() != null && mArticle.getDirectors().length() > 0) {
                directors.setText(getActivity().getString(R.string.directors, mArticle.getDirectors()));
            } else {
                directors.setVisibility(View.GONE);
            }

            // display actors (if any)
            if ((mArticle).getActors() != null && mArticle.getActors().length() > 0) {
                actors.setText(getActivity().getString(R.string.actors, mArticle.getActors()));
            } else {
                actors.setVisibility(View.GONE);
            }

            // When both credit lines are gone the padding frame under the summary is hidden too,
            // so no empty gap is left.
            if (directors.getVisibility() == View.GONE && actors.getVisibility() == View.GONE) {
                ((FrameLayout) view.findViewById(R.id.summary_padding)).setVisibility(View.GONE);
            }

            // HD supported ?
            if (mArticle.isSmartHD() || mArticle.isTabHD() || mArticle.isTvHD()) {

                // Display Smart HD if both sd & hd are supported.
                if (mArticle.isSmartSD() || mArticle.isTabSD() || mArticle.isTvSD()) {
                    mVideoQuality.getDrawable().setLevel(HD_LEVEL);
                    show_picto_SDHD = false;
                } else {
                    mVideoQuality.setVisibility(View.GONE);
                    if (!hasAlreadyResumedOnce) {
                        PlayManager.getInstance().setCurrentQuality(HD_LEVEL);
                        show_picto_SDHD = true;
                    }
                }
                // After the first resume the quality already stored in PlayManager is kept, so the
                // user's SD/HD choice survives the view being rebuilt.
                if (!hasAlreadyResumedOnce) {
                    PlayManager.getInstance().setCurrentQuality(HD_LEVEL);
                }
            }

            // SD supported ?
            if (mArticle.isSmartSD() || mArticle.isTabSD() || mArticle.isTvSD()) {
                User user = RightAccessManager.getInstance().getCurrentUser();
                // By precedence this reads (user present and not HD) or (article has no HD on any
                // device). Either case hides the toggle and fixes the quality to SD.
                if ((user != null) && (!user.isHD()) || (!mArticle.isSmartHD() && !mArticle.isTabHD() && !mArticle.isTvHD())) {
                    // user is SD only, or asset has no HD: hide the SD HD option
                    mVideoQuality.setVisibility(View.GONE);
                    if (!hasAlreadyResumedOnce) {
                        PlayManager.getInstance().setCurrentQuality(SD_LEVEL);
                        show_picto_SDHD = true;
                    }

                } else {
                    // asset is also available in HD for this user: the SD HD button starts on SD
                    mVideoQuality.getDrawable().setLevel(SD_LEVEL);

                }
                if (!hasAlreadyResumedOnce) {
                    PlayManager.getInstance().setCurrentQuality(SD_LEVEL);
                }
            }

            // compute price information
            if (!hasAlreadyResumedOnce) {
                // On first display the price follows the quality chosen above; refreshActionButton
                // below then builds the label from it.
                setChosenPrice(PlayManager.getInstance().getCurrentQuality() == HD_LEVEL);
            } else if (!show_picto_SDHD) {
                // restore the quality icon from the current quality
            if (PlayManager.getInstance().getCurrentQuality() == HD_LEVEL) {
                mVideoQuality.getDrawable().setLevel(HD_LEVEL);
            } else {
                mVideoQuality.getDrawable().setLevel(SD_LEVEL);
            }
            setChosenPrice(PlayManager.getInstance().getCurrentQuality() == HD_LEVEL);
                setmRent();
                setSupportedFeatures();
            }
            refreshActionButton();

            // compute SD-HD / TV-mobile-tab / AD / HA / sub-title icons
            setSupportedFeatures();
        }
    }

    /*
     * Display rent action button depending on
     * - user purchases
     * - article price
     */
    public void refreshActionButton() {
        // A purchased ticket takes priority over any price: the button becomes "watch" and the
        // toggle is hidden.
        Ticket t = PurchaseManager.getInstance().getPurchasedTicketForArticle(mArticle);
        if (t != null && t.getArticle() != null) {
            mRent.setText(Html.fromHtml(getResources().getString(R.string.watch)));
            mVideoQuality.setVisibility(View.GONE);
            show_picto_SDHD = true;
            // if article is purchased, set current quality according to the ticket's article
            Article articleFromTicket = t.getArticle();
            // The quality follows the article held by the ticket, not the one shown: HD on any
            // device means HD_LEVEL, otherwise SD_LEVEL.
            if (articleFromTicket.isSmartHD() || articleFromTicket.isTabHD() || articleFromTicket.isTvHD())
                PlayManager.getInstance().setCurrentQuality(HD_LEVEL);
            else
                PlayManager.getInstance().setCurrentQuality(SD_LEVEL);
        } else {
            // A zero price, including one forced by a zero minimal price in setChosenPrice, shows
            // "watch". The free badge on the cover is shown unless the catalog is exactly
            // "SVODLBPLAY", ignoring case.
            if (mChosenPrice == 0.0F) {
                mRent.setText(Html.fromHtml(getResources().getString(R.string.watch)));
                if (!"SVODLBPLAY".equalsIgnoreCase(mArticle.getCatalogId())) {
                    freeOnCover.setVisibility(View.VISIBLE);
                }
            } else {
                setmRent();
            }
        }
    }


    /**
     * Shows device availability, audio description, hearing impaired and language/duration info
     * for the current quality.
     */
    private void setSupportedFeatures() {
        // Every flag comes from the quality currently in PlayManager, so this must run after that
        // quality changes. The caller must also recompute the price separately.
        if (PlayManager.getInstance().getCurrentQuality() == HD_LEVEL) {
            mDispoSmart.setVisibility((mArticle.isSmartHD() ? View.VISIBLE : View.GONE));
            mDispoTab.setVisibility((mArticle.isTabHD() ? View.VISIBLE : View.GONE));
            mDispoTv.setVisibility((mArticle.isTvHD() ? View.VISIBLE : View.GONE));
            // The "not available" text is the inverse of the CleTV flag: visible when the article
            // lacks that support for this quality.
            mNotDispoCleTV.setVisibility((mArticle.isCleTVHD() ? View.GONE : View.VISIBLE));

            mAD.setVisibility(mArticle.getAudioDescriptionHD() ? View.VISIBLE : View.GONE);

            mHearingImpaired.setVisibility(mArticle.getHearingImpairedHD() ? View.VISIBLE : View.GONE);

            if (titleExtra2 != null) {
                if (mArticle.getLanguageSelectionHD() == null) {
                    titleExtra2.setVisibility(View.GONE);
                } else {
                    if (VODE.isTablet(getActivity())) {
                        String infoLangueDuree ;
                        // When the toggle is hidden, the quality is written as text ("HD") next to
                        // the languages, with a three-space separator on tablets.
                        if ( show_picto_SDHD)
                            infoLangueDuree = StringUtils.addInfoStrWithCustomSeparator(mArticle.getLanguageSelectionHD(), "HD", -1, getActivity(), "   ");
                        else
                            infoLangueDuree = StringUtils.addInfoStrWithCustomSeparator(mArticle.getLanguageSelectionHD(), "", -1, getActivity(), "   ");
                        titleExtra2.setText(infoLangueDuree);
                    } else {
                        String infoLangueDuree ;
                        // On phones the duration is appended here, because titleExtra1 only
                        // carries it on tablets.
                        if ( show_picto_SDHD) {
                            infoLangueDuree = StringUtils.addInfoStr(mArticle.getLanguageSelectionHD(), "HD", -1, getActivity());
                            infoLangueDuree = StringUtils.addInfoStr(infoLangueDuree, mArticle.getDuration(), R.string.minutes, getActivity());

                        }
                        else
                            infoLangueDuree = StringUtils.addInfoStr(mArticle.getLanguageSelectionHD(), mArticle.getDuration(), R.string.minutes, getActivity());
                        titleExtra2.setText(infoLangueDuree);
                    }
                }
            }

        } else {
            mDispoSmart.setVisibility((mArticle.isSmartSD() ? View.VISIBLE : View.GONE));
            mDispoTab.setVisibility((mArticle.isTabSD() ? View.VISIBLE : View.GONE));
            mDispoTv.setVisibility((mArticle.isTvSD() ? View.VISIBLE : View.GONE));
            mNotDispoCleTV.setVisibility((mArticle.isCleTVSD() ? View.GONE : View.VISIBLE));

            mAD.setVisibility(mArticle.getAudioDescriptionSD() ? View.VISIBLE : View.GONE);

            mHearingImpaired.setVisibility(mArticle.getHearingImpairedSD() ? View.VISIBLE : View.GONE);

            if (titleExtra2 != null) {
                if (mArticle.getLanguageSelectionSD() == null) {
                    titleExtra2.setVisibility(View.GONE);
                } else {
                    if (VODE.isTablet(getActivity())) {
                        String infoLangueDuree  ;
                        // Same rules as the HD branch, using the SD language selection and the
                        // "SD" label.
                        if ( show_picto_SDHD)
                                infoLangueDuree = StringUtils.addInfoStrWithCustomSeparator(mArticle.getLanguageSelectionSD(), "SD", -1, getActivity(), "   ");
                        else
                                infoLangueDuree = StringUtils.addInfoStrWithCustomSeparator(mArticle.getLanguageSelectionSD(), "", -1, getActivity(), "   ");
                        titleExtra2.setText(infoLangueDuree);
                    } else {
                        String infoLangueDuree ;
                        if ( show_picto_SDHD) {
                            infoLangueDuree = StringUtils.addInfoStr(mArticle.getLanguageSelectionSD(), "SD", -1, getActivity());
                            infoLangueDuree = StringUtils.addInfoStr(infoLangueDuree, mArticle.getDuration(), R.string.minutes, getActivity());
                        }
                        else
                            infoLangueDuree = StringUtils.addInfoStr(mArticle.getLanguageSelectionSD(), mArticle.getDuration(), R.string.minutes, getActivity());
                        titleExtra2.setText(infoLangueDuree);
                    }
                }
            }
        }
    }

    /**
     * Builds the action label for the current price. Catalog "ESTTVQW" uses buy strings; every
     * other catalog uses rent strings. ZNE users get a warning for ESTTVQW, or a rent-on-TV label
     * elsewhere.
     */
    private void setmRent() {
        User currentUser = RightAccessManager.getInstance().getCurrentUser();

        if ("ESTTVQW".equalsIgnoreCase(mArticle.getCatalogId())) {
            if ((currentUser != null) && (currentUser.isZNE())) {
                mRent.setVisibility(View.INVISIBLE);
                mWarningEstZNE.setVisibility(View.VISIBLE);
            } else if (mOldPrice > 0) {
                String oldprice = getActivity().getString(R.string.oldprice_x, mOldPrice);
                int oldprice_len = oldprice.length();

                String newprice = getActivity().getString(R.string.buy_x, mChosenPrice);
                int newprice_len = newprice.length();

                // The strikethrough covers only the old price that follows the two spaces.
                // Example: a 10-character new price and 8-character old price give 20 characters,
                // and the span runs from 12 to 20.
                String show_price = newprice + "  " + oldprice;
                SpannableString text = new SpannableString(show_price);
                text.setSpan(new StrikethroughSpan(), newprice_len + 2, newprice_len + oldprice_len + 2, 0);

                mRent.setText(text, TextView.BufferType.SPANNABLE);
            } else if (mChosenPrice > 0) {
                mRent.setText(getActivity().getString(R.string.buy_x, mChosenPrice));
            } else {
                mRent.setText(getActivity().getString(R.string.watch));
            }
        } else { // rent

            // ZNE users keep a visible button here, unlike the ESTTVQW branch, which hides it.
            if ((currentUser != null) && (currentUser.isZNE())) {
                mRent.setText(getActivity().getString(R.string.rent_on_tv));
            } else if (mOldPrice > 0) {
                String oldprice = getActivity().getString(R.string.oldprice_x, mOldPrice);
                int oldprice_len = oldprice.length();

                String newprice = getActivity().getString(R.string.rent_x, mChosenPrice);
                int newprice_len = newprice.length();

                // Same strikethrough layout as the buy branch, using the rent string for the new
                // price.
                String show_price = newprice + "  " + oldprice;
                SpannableString text = new SpannableString(show_price);
                text.setSpan(new StrikethroughSpan(), newprice_len + 2, newprice_len + oldprice_len + 2, 0);

                mRent.setText(text, TextView.BufferType.SPANNABLE);
            } else if (mChosenPrice > 0) {
                mRent.setText(getActivity().getString(R.string.rent_x, mChosenPrice));
            } else {
                mRent.setText(getActivity().getString(R.string.watch));
            }
        }
    }

    public void collapse(View view) {
        Log.i(TAG, "collapse");
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "click");
        if (view.getId() == mRent.getId()) {
            // The toggle's drawable level is the user's SD/HD choice only while it is visible.
            // When it is hidden, the quality set during display or from a ticket is kept.
            if ((mVideoQuality.getVisibility() == View.VISIBLE)) {
                // update user's HD/SD choice in play manager
                PlayManager.getInstance().setCurrentQuality(mVideoQuality.getDrawable().getLevel());
            }

            // compute price, then rent or buy asset
            setChosenPrice((PlayManager.getInstance().getCurrentQuality() == HD_LEVEL));

            // Only a 3G connection or a working Wi-Fi status allows access; any other status shows
            // the no-network popup.
            if (RightAccessManager.getInstance().getConnexionStatus() != RightAccessManager.CONNEXION_3G
                    && RightAccessManager.getInstance().getConnexionStatus() != RightAccessManager.CONNEXION_WIFI_OK) {
                    ((MainActivity) getActivity()).popupMessage(getResources().getString(R.string.error_no_network));
            } else {
                // Articles from catalog "SVODLBPLAY" need a user for whom isLBPLAY is true;
                // everyone else gets the subscriber popup instead of access.
                if (mArticle.getCatalogId().equalsIgnoreCase("SVODLBPLAY")) {
                        // check if user is a SVOD subscriber
                         if ((RightAccessManager.getInstance().getCurrentUser() != null) && (RightAccessManager.getInstance().getCurrentUser().isLBPLAY())) {
                                RightAccessManager.getInstance().accessContent(2, null, (MainActivity) getActivity());
                        } else
                            ((MainActivity) getActivity()).popupMustBeSVODSubscriberOnRent();
                } else {
                        // not a SVOD article
                        RightAccessManager.getInstance().accessContent(2, null, (MainActivity) getActivity());
                    }
            }
        } else if (view.getId() == mVideoQuality.getId()) {
            // we update video quality icon
            if (mVideoQuality.getDrawable().getLevel() == HD_LEVEL) {
                mVideoQuality.getDrawable().setLevel(SD_LEVEL);
                PlayManager.getInstance().setCurrentQuality(SD_LEVEL);
            } else {
                mVideoQuality.getDrawable().setLevel(HD_LEVEL);
                PlayManager.getInstance().setCurrentQuality(HD_LEVEL);
            }
            setChosenPrice(PlayManager.getInstance().getCurrentQuality() == HD_LEVEL);
            setmRent();
            // compute SD-HD / TV-mobile-tab / AD / HA / sub-title icons
            setSupportedFeatures();
        } else if (view.getId() == mPlay.getId()) {
            // The trailer opens only when it is non-empty and the network check passes; otherwise
            // the click has no visible effect.
            if ((mArticle.getTrailer(getActivity()) != null) && (mArticle.getTrailer(getActivity()).length() > 0)) {
                if (RightAccessManager.getInstance().getConnexionStatus() != RightAccessManager.CONNEXION_3G
                        && RightAccessManager.getInstance().getConnexionStatus() != RightAccessManager.CONNEXION_WIFI_OK) {
                    ((MainActivity) getActivity()).popupMessage(getResources().getString(R.string.error_no_network));
                } else {
                ((MainActivity) getActivity()).showTrailer(mArticle, true);
            }}
        }
    }

    @Override
    public void onDetach() {
        // Puts back the title saved in onActivityCreated, or the default action bar name when none
        // was saved.
        if (!TextUtils.isEmpty(mCurrentTitle)) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mCurrentTitle);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
        }
        super.onDetach();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Marks that the fragment has been shown at least once, so a later onActivityCreated on
        // this instance keeps the stored quality instead of choosing it again.
        hasAlreadyResumedOnce = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTextViewSizeChanged(int xmlID) {
        // When the first title wraps onto more than one line, the second title is hidden so the
        // two do not crowd the header.
        if (xmlID == title1.getId() && title1.getLineCount() > 1) {
            if (title2.getVisibility() != View.GONE) {
                title2.setVisibility(View.GONE);
            }
        }
    }

}
