/*
 * Shows the player options dialog, where the viewer picks the audio track and turns
 * hearing-impaired subtitles and audio description on or off, with each pick held in one of three
 * fields that the public getters return. newInstance seeds the fields, and onCreateView inflates
 * the layout into the base dialog's content area and wires the controls. onActivityCreated then
 * hides the sections that have no tracks and checks the widgets to match the fields, while onClick
 * and onCheckedChanged rewrite the fields as the user taps. The OK button passes this fragment to
 * the listener supplied by the base class.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;

import java.util.ArrayList;
import java.util.List;

public class DialogPlayerOptionsFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {
    private final static String TAG = DialogPlayerOptionsFragment.class.getSimpleName();

    /**
     * Subtitle choice, one of the CHOICE_SST_ codes; it starts with subtitles off and is rewritten
     * whenever an audio button or the hearing-impaired box is tapped.
     */
    private int mchoiceSST =  CHOICE_SST_DESACTIVATE;
    private int mchoiceAudio =  CHOICE_AUDIO_VF;
    private boolean mchoiceADActive = false;
    /**
     * Audio codes: 0 for the VF track and 1 for the VO track; onClick and onActivityCreated
     * compare mchoiceAudio against these.
     */
    public static int CHOICE_AUDIO_VF = 0;
    public static int CHOICE_AUDIO_VO = 1;

    /**
     * Subtitle codes: 0 for off, 1 for VF subtitles and 2 for hearing-impaired subtitles.
     */
    public static int CHOICE_SST_DESACTIVATE = 0;
    public static int CHOICE_SST_VF = 1;
    public static int CHOICE_SST_HEARING_IMPAIRED = 2;

    private  RadioGroup mAudioGroup;
    /**
     * Holds both audio radio buttons so that onClick can uncheck every button other than the one
     * tapped.
     */
    private List<RadioButton> mRadioListAudio;
    private TextView mAudioSectionTitle;
    private TextView mSSTSectionTitle;
    private TextView mADSectionTitle;
    private TextView mLabelVO;

    private RadioButton mRadioButtonAudioVF;
    private RadioButton mRadioButtonAudioVO;

    private CheckBox mCheckBoxSSTHearingImpairedActivate;
    private RelativeLayout mSSTHearingImpairedItem;
    private CheckBox mCheckBoxADActivate;
    private RelativeLayout mAdItem;

    /**
     * @param choiceSST choix de la piste sous titres.
     * @return DialogPlayerOptionsFragment
     */
    public static DialogPlayerOptionsFragment newInstance(int choiceSST, int choiceAudio, boolean adActivated) {
        // The three choices go straight into the instance fields through the setters, and the
        // arguments bundle stays empty.
        Bundle args = new Bundle();


        DialogPlayerOptionsFragment fragment = new DialogPlayerOptionsFragment();
        fragment.setArguments(args);
        fragment.setMchoiceSST(choiceSST);
        fragment.setMchoiceAudio(choiceAudio);
        fragment.setMchoiceADActive(adActivated);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated into mNavContent from the base class, and the method returns the
        // base class's mView rather than v.
        View v = inflater.inflate(R.layout.dialog_fragment_player_options, mNavContent, true);

        // Audio tracks

        mAudioGroup = (RadioGroup)v.findViewById(R.id.audio_choice);
        mRadioButtonAudioVF = (RadioButton)v.findViewById(R.id.radio_button_audio_VF);
        // Both audio buttons report to onClick, which keeps them mutually exclusive and updates
        // both the audio and the subtitle choice.
        mRadioButtonAudioVF.setOnClickListener(this);

        mRadioButtonAudioVO = (RadioButton)v.findViewById(R.id.radio_button_audio_VO);
        mRadioButtonAudioVO.setOnClickListener(this);

        mRadioListAudio = new ArrayList<>();
        mRadioListAudio.add(mRadioButtonAudioVF);
        mRadioListAudio.add(mRadioButtonAudioVO);

        mAudioSectionTitle = (TextView) v.findViewById(R.id.audio_section_title);

        // SST
        mSSTSectionTitle = (TextView) v.findViewById(R.id.sst_section_title);
        // AD
        mADSectionTitle = (TextView) v.findViewById(R.id.ad_section_title);

        mLabelVO = (TextView) v.findViewById(R.id.languageVO);
        mCheckBoxSSTHearingImpairedActivate = (CheckBox) v.findViewById(R.id.check_box_sst_hearing_impaired_activate);
        mCheckBoxSSTHearingImpairedActivate.setOnClickListener(this);

        mSSTHearingImpairedItem = (RelativeLayout) v.findViewById(R.id.itemSSTHearingImpaired);


        mCheckBoxADActivate = (CheckBox) v.findViewById(R.id.check_box_ad_activate);
        // The AD box uses the checked-change listener instead, so mchoiceADActive follows the box
        // through onCheckedChanged.
        mCheckBoxADActivate.setOnCheckedChangeListener(this);

        mAdItem = (RelativeLayout) v.findViewById(R.id.itemAD);

        setData();

        return mView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK is forwarded only while the fragment is attached, passing this fragment and the OK
        // button id to the listener from getOKClickListener.
        if (id == mOkButton.getId()) {
            if ( isAdded() ) {
                getOKClickListener().onClick(this, mOkButton.getId());
            }
        }
        else if (id == mCancelButton.getId()){
            dismiss();
        }
        else if (v.getId() == R.id.radio_button_audio_VF || v.getId() == R.id.radio_button_audio_VO) {
            // Each button has its own click listener rather than relying on the group, so the
            // other audio button is unchecked here by hand.
            for (RadioButton rb : mRadioListAudio) {
                if (rb.getId() != v.getId()) {
                    rb.setChecked(false);
                }
            }
            // FIXME Change id choice SST hereafter
            if (v.getId() == R.id.radio_button_audio_VF){
                // Picking VF turns subtitles off, and picking VO switches to VF subtitles. For
                // example, tapping VO gives mchoiceAudio 1 and mchoiceSST 1, replacing an earlier
                // hearing-impaired choice of 2.
                mchoiceAudio = CHOICE_AUDIO_VF;
                mchoiceSST = CHOICE_SST_DESACTIVATE;
            }
            else {
                mchoiceAudio = CHOICE_AUDIO_VO;
                mchoiceSST = CHOICE_SST_VF;
            }
        }
        else if (v.getId() == R.id.check_box_sst_hearing_impaired_activate) {
            // A checked box sets hearing impaired; an unchecked one falls back to the audio's default.
            if (mCheckBoxSSTHearingImpairedActivate.isChecked()) {
                mchoiceSST = CHOICE_SST_HEARING_IMPAIRED;
            } else {
                mchoiceSST = (mchoiceAudio == CHOICE_AUDIO_VO) ? CHOICE_SST_VF : CHOICE_SST_DESACTIVATE;
            }
        }
        else if (v.getId() == R.id.check_box_ad_activate){
            // Flips the stored value rather than reading the box.
            mchoiceADActive = !mchoiceADActive;
        }

        else {
            // Any other view is left to the base class's click handling.
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the activity and the view at error level to trace the teardown.
        Log.e(TAG, "onDestroyView activity:" + getActivity() + " view:" + getView());
        // The keyboard is hidden only when both the activity and the view are present, since the
        // window token comes from the view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Together, HIDE_IMPLICIT_ONLY and HIDE_NOT_ALWAYS limit hiding to a keyboard that was
            // not shown explicitly or forced.
            imm.hideSoftInputFromWindow(getView().getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These counts and the hearing-impaired flag drive every visibility branch below.
        int nbreAudioTracks = 0;
        int nbreADTracks = 0;
        int nbreSSTTracks = 0;
        boolean hassSSTHI = false;

        if (nbreSSTTracks == 0){
            mLabelVO.setText(R.string.audio_vo); // displays Audio Version originale and not Audio VO
        }

        // Displays Audio part

        if (nbreAudioTracks <= 1) {
            // There is only one audio track. Hide this part
            mAudioSectionTitle.setVisibility(View.GONE);
            mAudioGroup.setVisibility(View.GONE);
            // With the audio part hidden, the dialog is titled after the subtitle section, though
            // the subtitle branch below may set the title again.
            setTitle(getResources().getString(R.string.sst_section_title));
        }
        else {
            // The radio buttons mirror mchoiceAudio, so a value other than 0 or 1 leaves both
            // unchecked.
            mRadioButtonAudioVF.setChecked(mchoiceAudio == CHOICE_AUDIO_VF);
            mRadioButtonAudioVO.setChecked((mchoiceAudio == CHOICE_AUDIO_VO));
        }

        // Displays SST section
        if (!hassSSTHI){
            mSSTSectionTitle.setVisibility(View.GONE);
            mSSTHearingImpairedItem.setVisibility(View.GONE);
            // This title overrides any title set in the audio branch above, so the last branch
            // that runs decides the title.
            setTitle(getResources().getString(R.string.audio_section_title));
        }
        else {
            // The box is checked only for choice 2, hearing-impaired subtitles.
            mCheckBoxSSTHearingImpairedActivate.setChecked(mchoiceSST == CHOICE_SST_HEARING_IMPAIRED);
        }

        // Displays AD section
        if( nbreADTracks == 0 ) {
            mADSectionTitle.setVisibility(View.GONE);
            mAdItem.setVisibility(View.GONE);
        }
        else {
            // The box starts from the value given to newInstance or to setMchoiceADActive.
            mCheckBoxADActivate.setChecked(mchoiceADActive);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the box itself rather than isChecked; both give the new state.
        mchoiceADActive = mCheckBoxADActivate.isChecked();
    }

    /**
     * The getters return the picks as they stand at that moment, since taps update the fields
     * immediately and not only on OK.
     */
    public int getMchoiceAudio() {
        return mchoiceAudio;
    }

    public int getMchoiceSST() {
        return mchoiceSST;
    }

    public boolean isMchoiceADActive() {
        return mchoiceADActive;
    }

    public void setMchoiceADActive(boolean mchoiceADActive) {
        this.mchoiceADActive = mchoiceADActive;
    }

    public void setMchoiceAudio(int mchoiceAudio) {
        this.mchoiceAudio = mchoiceAudio;
    }

    public void setMchoiceSST(int mchoiceSST) {
        this.mchoiceSST = mchoiceSST;
    }



}
