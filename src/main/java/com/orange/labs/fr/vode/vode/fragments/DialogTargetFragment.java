/*
 * Lets the user pick where the host activity's current article plays: TV, CleTV, mobile or the
 * video sheet. onCreateView shows only the rows the article and the arguments allow, and
 * pre-selects the first visible one. The OK click then dispatches on the stored choice: open the
 * video sheet, use the SVODLBPLAY commercialization path, or use a purchased ticket. When no
 * ticket is cached, tickets are fetched asynchronously and onGetTickets completes the same
 * dispatch. A CleTV transfer without a cast connection registers mCastConsumer and opens the cast
 * menu; the cast starts from onApplicationConnected.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.fragments.AbstractDialogFragment;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for choosing where the current article is played (TV, CleTV, mobile or video sheet)
 */
public class DialogTargetFragment extends BaseDialogFragment implements
        PurchaseManager.GetTicketsTaskListener {

    private static final String TAG = DialogTargetFragment.class.getSimpleName();

    private View mSeparator;
    private View mSeparator2;
    private View mSeparatorCleTV;
    private RelativeLayout mTargetTVitem;
    private RelativeLayout mTargetCleTVitem;
    private RelativeLayout mTargetMOBILEitem;
    private RelativeLayout mTargetVIDEOSEETitem;
    private TextView mLocalMessage;

    /**
     * Set in onAttach; the transfer methods and the cast callbacks call back into it.
     */
    private MainActivity mListeningActivity;
    private static final String EXTRA_REG_KO = "registrationKo";
    private static final String EXTRA_FROM_VID = "fromVideo";
    private RadioButton mRadioTV;
    private RadioButton mRadioMOBILE;
    private RadioButton mRadioVIDEOSHEET;
    private RadioButton mRadioCleTV;

    /**
     * Filled in onCreateView; onClick unchecks every radio here except the clicked one, which
     * keeps a single target checked.
     */
    private List<RadioButton> mRadioList;

    private Article mArticle;

    public static int CHOICE_MOBILE=0;
    public static int CHOICE_TV=1;
    public static int CHOICE_CLETV=3;
    public static int CHOICE_VIDEOSHEET=2;
    /**
     * Holds one of the CHOICE_* values. It defaults to TV, and onCreateView moves it when earlier
     * rows are hidden. For example, an article with only CleTV flags leaves the TV row gone, so
     * this becomes CHOICE_CLETV.
     */
    private int mchoice = CHOICE_TV;
    private boolean mFromVideo=false;
    /**
     * Read from the arguments only when an article exists; when true, it blocks the mobile target
     * on OK.
     */
    private boolean regKo=false;

    /**
     * Registered only when a CleTV transfer must connect first. Every terminal callback, device
     * unselection included, removes it, so a later connection does not cast again.
     */
    private VideoCastConsumer mCastConsumer = new VideoCastConsumerImpl() {

        // Only logs and stays registered, so the cast waits for onApplicationConnected rather than
        // firing on device connection alone.
        @Override
        public void onConnected() {

            Log.d();


        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d();
            VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            Log.d();
            VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        }

        @Override
        public void onApplicationConnected(WebAppSession webAppSession, WebAppSession.WebAppStatus status) {
            // Removed before casting, so a later application connection does not cast the same
            // article again.
            Log.d();
            VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);

            // Casts the dialog's mArticle, not the ticket's article that transfertOnCleTV checked.
            if (mListeningActivity != null && mArticle != null) {
                mListeningActivity.castVOD(mArticle);
            }
        }

        @Override
        public void onConnectionFailed(ServiceCommandError result) {
            Log.d();
            VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        }

        @Override
        public void onDeviceUnselected(ConnectableDevice device) {
            Log.d();
            VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        }

        // Only logs and keeps the registration; visibility changes are not terminal.
        @Override
        public void onUiVisibilityChanged(boolean visible) {
            Log.d();
        }
    };

    /**
     * Packs the registration-failure flag and the video-tab origin flag into the arguments read
     * back in onCreateView.
     */
    public static DialogFragment newInstance(boolean registrationKO, boolean isFromVideoTab)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_REG_KO,registrationKO);
        bundle.putBoolean(EXTRA_FROM_VID,isFromVideoTab);
        DialogTargetFragment fragment = new DialogTargetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity.
        mListeningActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates into the base class's mNavContent and attaches it there, which is why the
        // method returns mView rather than v.
        View v = inflater.inflate(R.layout.dialog_fragment_target_device,
                mNavContent, true);

        mSeparator = v.findViewById(R.id.target_separator);
        mSeparator2 = v.findViewById(R.id.target_separator2);
        mSeparatorCleTV = v.findViewById(R.id.target_separator_cletv);
        mTargetTVitem = (RelativeLayout) v.findViewById(R.id.target_tv_item);
        mTargetCleTVitem = (RelativeLayout) v.findViewById(R.id.target_cletv_item);
        mTargetMOBILEitem = (RelativeLayout) v.findViewById(R.id.target_mobile_item);
        mTargetVIDEOSEETitem = (RelativeLayout) v.findViewById(R.id.target_videosheet_item);

        mRadioTV = (RadioButton) v.findViewById(R.id.radio_button_TV);
        mRadioTV.setOnClickListener(this);
        mRadioCleTV = (RadioButton) v.findViewById(R.id.radio_button_cletv);
        mRadioCleTV.setOnClickListener(this);
        mRadioMOBILE = (RadioButton) v.findViewById(R.id.radio_button_mobile);
        mRadioMOBILE.setOnClickListener(this);
        mRadioVIDEOSHEET = (RadioButton) v.findViewById(R.id.radio_button_videosheet);
        mRadioVIDEOSHEET.setOnClickListener(this);
        mRadioList = new ArrayList<RadioButton>();
        mRadioList.add(mRadioTV);
        mRadioList.add(mRadioCleTV);
        mRadioList.add(mRadioMOBILE);
        mRadioList.add(mRadioVIDEOSHEET);

        // Row clicks call performClick on their radio, so this fragment's onClick runs the same
        // choice logic as a direct radio tap.
        mTargetTVitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioTV.performClick();
            }
        });
        mTargetCleTVitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioCleTV.performClick();
            }
        });
        mTargetMOBILEitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioMOBILE.performClick();
            }
        });
        mTargetVIDEOSEETitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioVIDEOSHEET.performClick();
            }
        });
        mLocalMessage = (TextView)v.findViewById(R.id.local_message);

        Bundle args = getArguments();
        // The article is read once, when the view is created. If it is null, no row is configured
        // and nbItem stays 0, so OK then does nothing.
        mArticle = ((MainActivity) getActivity()).getCurrentArticle();
        if(mArticle != null) {
            regKo = args.getBoolean(EXTRA_REG_KO);

            // The TV row appears when either TV flag is set, and it is checked first because the
            // default choice is TV.
            if(!mArticle.isTvHD() && !mArticle.isTvSD())
            {
                mTargetTVitem.setVisibility(View.GONE);
            }else
            {
                mTargetTVitem.setVisibility(View.VISIBLE);
                mRadioTV.setChecked(true);
                nbItem++;
            }

            if(!mArticle.isCleTVHD() && !mArticle.isCleTVSD())
            {
                mTargetCleTVitem.setVisibility(View.GONE);
            }else
            {
                mTargetCleTVitem.setVisibility(View.VISIBLE);
                // CleTV is pre-selected only when the TV row is absent (nbItem still 0).
                mRadioCleTV.setChecked(nbItem == 0);
                if (nbItem == 0) {
                    mchoice = CHOICE_CLETV;
                }
                nbItem++;
            }


            // With TV and CleTV both visible, nbItem is 2 and the separator between them shows.
            if(nbItem==2)
                mSeparator.setVisibility(View.VISIBLE);
            else
                mSeparator.setVisibility(View.GONE);

            //Gestion de mobile
            mTargetMOBILEitem.setVisibility(View.GONE);

            // Evaluated before the video sheet row is counted, so only the TV and CleTV rows have
            // added to nbItem here.
            if(nbItem==3)
                mSeparatorCleTV.setVisibility(View.VISIBLE);
            else
                mSeparatorCleTV.setVisibility(View.GONE);


            mFromVideo = args.getBoolean(EXTRA_FROM_VID);
            // The video sheet row appears only when opened from the video tab and no fragment
            // tagged with VideoSheetFragment's simple name is present.
            if(mFromVideo && getActivity().getSupportFragmentManager().findFragmentByTag(VideoSheetFragment.class.getSimpleName()) == null)
            {
                mSeparator2.setVisibility(View.VISIBLE);
                mTargetVIDEOSEETitem.setVisibility(View.VISIBLE);
                // It becomes the selection only if no TV or CleTV row was shown before it.
                if(nbItem == 0) {
                    mRadioVIDEOSHEET.setChecked(true);
                    mchoice = CHOICE_VIDEOSHEET;
                }
                nbItem++;
            }
            else {
                mSeparator2.setVisibility(View.GONE);
                mTargetVIDEOSEETitem.setVisibility(View.GONE);
            }
        }
        setData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Counts the visible target rows; on OK, zero makes the click do nothing beyond super.onClick.
     */
    int nbItem = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mOkButton.getId()) {

            if(nbItem != 0) {
                if(mchoice == CHOICE_VIDEOSHEET)
                    ((MainActivity)getActivity()).showVideo(mArticle.getExtId(),mArticle.getCatalogId());
                else
                {
                    // Checked before the catalog split, so a mobile choice with the registration
                    // flag set only shows the warning, dismisses and returns.
                    if (mchoice == CHOICE_MOBILE && regKo) {
                        //Traçage multi
                        Log.i("TRACACHAT","TRACACHAT - regKO");
                        mListeningActivity.popupMessage(getResources().getString(R.string.warning),Html.fromHtml(getResources().getString(R.string.PFS_MAX_TERMINAL_REMOVALS_EXCEEDED)).toString(),null);
                        dismiss();
                        return;
                    }

                    // SVODLBPLAY articles skip ticket lookup. Mobile launches directly; any other
                    // choice transfers with a PASS commercialization id.
                    if(mArticle.getCatalogId().equalsIgnoreCase("SVODLBPLAY"))
                    {
                        if(mchoice == CHOICE_MOBILE)
                            mListeningActivity.launchSVideo(mArticle);
                        else
                        {
                            String commId;
                            // The SD or HD id follows PlayManager's current quality: SD_LEVEL
                            // picks the SD id, any other value picks HD.
                            if(PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.SD_LEVEL)
                                commId = mArticle.getCommercializationIdSD("PASS");
                            else
                                commId = mArticle.getCommercializationIdHD("PASS");

                            mListeningActivity.onGetTransferTV(null,commId);
                        }
                    }
                    else {

                        // If no purchased ticket is cached, tickets are fetched and the method
                        // returns before super.onClick. onGetTickets then performs the transfer
                        // and dismisses.
                        final Ticket t = PurchaseManager.getInstance().getPurchasedTicketForArticle(mArticle);
                        if (t == null) {
                            final PurchaseManager.GetTicketsTask<Void> getTickets = PurchaseManager.getInstance().new GetTicketsTask<Void>(
                                    getActivity(), this);
                            getTickets.execute();
                            return;
                        }
                        if (mchoice == CHOICE_TV) {
                            transfertOnTV(t);
                        }else if (mchoice == CHOICE_CLETV) {
                            transfertOnCleTV(t);
                        }else if (mchoice == CHOICE_MOBILE)
                        {

                            mListeningActivity.launchTVideo(t);
                        }
                    }
                }

            }
        }else if(id != mCancelButton.getId()){

            // Any click other than OK or Cancel counts as a radio selection; an id matching none
            // of the first three radios falls to the video sheet choice.
            if(v.getId() == mRadioTV.getId())
            {
                mchoice = CHOICE_TV;
            }else if (v.getId() == mRadioCleTV.getId())
            {
                mchoice = CHOICE_CLETV;
            }else if (v.getId() == mRadioMOBILE.getId())
            {
                mchoice = CHOICE_MOBILE;
            }else//videosheet
            {
                mchoice = CHOICE_VIDEOSHEET;
            }
            // Unchecks every other radio in the list, so only the clicked target stays checked.
            for (RadioButton b : mRadioList) {
                if(b.getId() != v.getId())
                    b.setChecked(false);
            }
        }
        // Reached for OK, Cancel and radio clicks, except the early returns for the registration
        // warning and the ticket fetch.
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView activity:" + getActivity() + " view:" + getView());
        // Hides the soft keyboard only while both the activity and the view still exist; either
        // can be null during teardown.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onGetTickets(List<Ticket> tickets) {
        // Ignores the returned list and queries PurchaseManager again. If there is still no
        // ticket, nothing runs and the dialog stays open. There is no video sheet branch because
        // OK handles that choice before any fetch.
        final Ticket t = PurchaseManager.getInstance().getPurchasedTicketForArticle(mArticle);
        if(null != t) {
            if (mchoice == CHOICE_TV) {
                transfertOnTV(t);
                dismiss();
            }else if (mchoice == CHOICE_CLETV) {
                transfertOnCleTV(t);
                dismiss();
            }else if (mchoice == CHOICE_MOBILE)
            {

                mListeningActivity.launchTVideo(t);
                dismiss();
            }

        }
    }

    /**
     * Needs a ticket with an article and an attached activity, then checks login, discovered
     * devices and CleTV availability in that order, showing a message dialog at the first check
     * that fails.
     */
    private void transfertOnCleTV(Ticket ticket) {
        if (ticket != null) {
            Article article = ticket.getArticle();
            if (article != null && mListeningActivity != null) {
                if (RightAccessManager.getInstance().isLogged()) {
                    // At least one device must be known to DiscoveryManager, or the no-device
                    // message is shown.
                    if (DiscoveryManager.getInstance().getAllDevices().size() > 0) {
                        boolean isDispoCleTv = false;
                        //CHeck si la VOD est sur CleTV
                        if (article.isCleTVHD() || article.isCleTVSD()) {
                            isDispoCleTv = true;
                        }
                        if (isDispoCleTv) {
                            // When already connected, the cast starts now. Otherwise the consumer
                            // is registered and the cast menu's action view is clicked so the user
                            // can pick a device; onApplicationConnected then casts.
                            if (VideoCastManager.getInstance().isConnected()) {
                                mListeningActivity.castVOD(ticket.getArticle());
                            } else {
                                VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
                                mListeningActivity.getCastMenuItem().getActionView().performClick();


                            }
                        } else {
                            // The article is not on CleTV, so the user is offered a transfer using
                            // the ticket's play id; Cancel does nothing.
                            DialogMessageFragment frag = new DialogMessageFragment();
                            frag.setTitle(getString(R.string.rentontv_title_popup_orangeinfo));
                            frag.setDescription(getString(R.string.no_available_on_cletv));
                            frag.setOkButton(getString(R.string.voir_sur_décodeur), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {
                                    mListeningActivity.onGetTransferTV(null, ticket.getPlayId());
                                }
                            });
                            frag.setCancelButton(getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {
                                }
                            });
                            frag.show(getFragmentManager(), "dialog");
                        }
                    } else {
                        // No device was discovered; this dialog only has an acknowledge button.
                        DialogMessageFragment frag = new DialogMessageFragment();
                        frag.setTitle(getString(R.string.rentontv_title_popup_orangeinfo));
                        frag.setDescription(getString(R.string.no_cletv_available));
                        frag.setCancelButton(getString(R.string.ok), null);
                        frag.show(getFragmentManager(), "dialog");
                    }
                } else {
                    // Shown when RightAccessManager reports no logged-in user.
                    DialogMessageFragment frag = new DialogMessageFragment();
                    frag.setTitle(getString(R.string.rentontv_title_popup_orangeinfo));
                    frag.setDescription(getString(R.string.error_bad_network));
                    frag.setCancelButton(getString(R.string.ok), null);
                    frag.show(getFragmentManager(), "dialog");
                }
            }
        }
    }

    /**
     * With a ticket, its article and an attached activity, a logged-in user gets a transfer with
     * the ticket's play id; otherwise the error_bad_network message is shown.
     */
    public void transfertOnTV(Ticket ticket)
    {
        if(ticket != null) {
            Article article = ticket.getArticle();
            if(article != null && mListeningActivity != null) {
                if(RightAccessManager.getInstance().isLogged()) {
                    mListeningActivity.onGetTransferTV(null,ticket.getPlayId());
                }else {

                    DialogMessageFragment frag = new DialogMessageFragment();
                    frag.setTitle(getString(R.string.rentontv_title_popup_orangeinfo));
                    frag.setDescription(getString(R.string.error_bad_network));
                    frag.setCancelButton(getString(R.string.ok), null);
                    frag.show(getFragmentManager(), "dialog");
                }
            }
        }
    }
}
