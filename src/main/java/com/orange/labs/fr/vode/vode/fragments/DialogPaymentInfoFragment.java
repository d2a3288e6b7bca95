/*
 * Shows a purchase confirmation for the host activity's current article. It turns the credit,
 * debt, balance and situation strings stored by newInstance into a payment mode and its wording,
 * shows on which devices the article can play at the current quality, and, once the conditions box
 * is ticked, either registers the terminal, orders the video, or asks for a playback target.
 * onCreateView binds the views, swaps the action bar title on phones and computes
 * mAvailableOnDevice. onActivityCreated then fills in the article details and calls updateContent.
 * goToNext uses mAvailableOnDevice, and onDetach restores the saved title. The host must be a
 * MainActivity, because every lifecycle method casts to it.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.ToolBox;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;
import com.orange.labs.fr.vode.vode.utils.StringUtils;

public class DialogPaymentInfoFragment extends AbstractFragment implements View.OnClickListener{
	/**
	 * Tag used to log this fragment events
	 */
	private static final String TAG = DialogPaymentInfoFragment.class.getSimpleName();
	/** CONSTANT KEY */
	public static final String EXTRA_POSTPAID = "postpaidcharge";
	/**
	 * Argument keys: newInstance stores each string under one of these and updateContent reads it
	 * back.
	 */
	private static final String EXTRA_PREPAID = "prepaidcharge";
	public static final String EXTRA_SOLDE = "solde";
	public static final String EXTRA_SITUATION = "situation";

	// Payment mode
	private static String paymentMode = RequestURLBuilder.PAYMENT_MODE_POST;

	/**
	 * Set in onCreate and fetched again in onPrepareOptionsMenu if still null.
	 */
	private MainActivity mContext;

	/**
	 * True only when the running device type (tablet or phone) has the article's flag for the
	 * current quality; it selects the branch taken in goToNext.
	 */
	private boolean mAvailableOnDevice = false;

	/**
	 * Bound in onCreateView; updateContent and onActivityCreated dereference most of them, so the
	 * layout must contain these ids.
	 */
	private TextView mTextTitle1, mTextPrice, mTextPaymentType, mTextPaymentPrice, mTextCGV,
				mAvailabilityDuration, mNotDispoCleTV, mtitleExtra1, mTextPaymentDispo, mTextPaymentPrepaidUnavailable;

	private ImageView mImageCSA, mImageCover, mTVIcon, mTabIcon, mSmartIcon;

	private Button mOkButton, mCancelButton;

	private CheckBox mCgvBox;

	/**
	 * Read from the host activity in both onCreateView and onActivityCreated; updateContent and
	 * goToNext use it without a null test, so a current article is a precondition for them.
	 */
	private Article mArticle;

	/**
	 * Set by goToNext before any order is made; it is false whenever OrderVideoTask is created
	 * here.
	 */
	private boolean performTargetCheck;

	/**
	 * Action bar title saved in onCreateView on phones so onDetach can put it back.
	 */
	private String mCurrentTitle;

	/**
	 *
	 * @return the dialog info payment current mode
	 */
	public static String getPaymentMode() {
		// Static, so the mode chosen by the latest updateContent of any instance stays readable
		// after the dialog closes; it starts as the postpaid mode.
		return DialogPaymentInfoFragment.paymentMode;
	}

	/**
	 *
	 * @param pprepaid credit
	 * @param pPostpaid debt
	 * @param solde money available by the user
	 * @param situation prepaid situation of the user
	 * @return a new payment info fragment holding these arguments
	 */
	public static DialogFragment newInstance(String pprepaid, String pPostpaid, String solde, String situation) {
		// The values stay strings and are later compared as text, for example against "0.0".
		DialogFragment dialogChoiceFragment = null;
		Bundle args = new Bundle();
		args.putString(EXTRA_PREPAID, pprepaid);
		args.putString(EXTRA_POSTPAID, pPostpaid);
		args.putString(EXTRA_SOLDE, solde);
		args.putString(EXTRA_SITUATION, situation);
		dialogChoiceFragment = new DialogPaymentInfoFragment();
		dialogChoiceFragment.setArguments(args);
		return dialogChoiceFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the hosting activity to be a MainActivity, or the cast throws.
		mContext = (MainActivity) getActivity();
		if(VODE.isTablet(getActivity())) {
			// Only tablets get the custom dialog style; phones keep the default DialogFragment
			// style.
			setStyle(R.style.CustomDialogTheme, R.style.CustomDialogTheme);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_info_paiement, container, false);

		// init view
		mTextTitle1 = (TextView) v.findViewById(R.id.video_title1);
		mTextPrice = (TextView) v.findViewById(R.id.video_price);
		mTextPaymentPrepaidUnavailable = (TextView)v.findViewById(R.id.payment_prepaid_unavailable);
		mTextPaymentDispo = (TextView)v.findViewById(R.id.payment_dispo);
		mTextPaymentType = (TextView)v.findViewById(R.id.payment_type);
		mTextPaymentPrice = (TextView)v.findViewById(R.id.payment_price);
		mAvailabilityDuration = (TextView)v.findViewById(R.id.video_days_to_read);


		mTextCGV = (TextView) v.findViewById(R.id.cgv_txt);
		// The conditions string resource contains markup, which Html.fromHtml renders; a click on
		// this text opens the sales conditions through onClick.
		mTextCGV.setText(Html.fromHtml(getResources().getString(R.string.read_and_accept_sales_conditions)));
		mTextCGV.setOnClickListener(this);

		mCgvBox = (CheckBox) v.findViewById(R.id.cgv_box);

		mImageCSA = (ImageView) v.findViewById(R.id.video_csa);
		mImageCover = (ImageView) v.findViewById(R.id.video_cover);

		mTVIcon = (ImageView) v.findViewById(R.id.tv_icon);
		 mTabIcon = (ImageView) v.findViewById(R.id.tab_icon);
		 mSmartIcon = (ImageView) v.findViewById(R.id.mobile_icon);

		mNotDispoCleTV = (TextView)v.findViewById(R.id.txt_video_unavailable_on_cletv);
		mtitleExtra1 = (TextView)v.findViewById(R.id.video_title_extra1);

		TextView titleView = (TextView)v.findViewById(R.id.txt_title);
		// Not every layout variant has this title view, hence the null test.
		if(titleView != null) {
			titleView.setText(R.string.info_payment_title);
		}

		mOkButton = (Button)v.findViewById(R.id.btn_ok);
		mCancelButton = (Button)v.findViewById(R.id.btn_cancel);
		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		// set the actionbar title, keeping the current one to restore it on detach
		if(!VODE.isTablet(getActivity())){
			((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
			// Saved before the title is replaced, so onDetach can restore it.
			mCurrentTitle = (String) ((MainActivity)getActivity()).getSupportActionBar().getTitle();
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.info_payment_title));
		}

		// Fetched here so mAvailableOnDevice is known before onActivityCreated runs.
		mArticle = ((MainActivity)getActivity()).getCurrentArticle();

		Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / article : " + (mArticle != null ? mArticle.getExtId() : null));

		if(mArticle != null){
			// Example: a phone at HD quality with isSmartHD true gives mAvailableOnDevice true,
			// whatever the tablet flag says.
			if(PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.HD_LEVEL){
				// A tablet takes the tablet flag, a phone the smartphone flag. The SD test below
				// has the same shape.
				if(VODE.isTablet(getActivity()) ? mArticle.isTabHD() : mArticle.isSmartHD()){
					mAvailableOnDevice = true;
				}
			}else {
				if(VODE.isTablet(getActivity()) ? mArticle.isTabSD() : mArticle.isSmartSD()){
					mAvailableOnDevice = true;
				}
			}
		}

		return v;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(mContext == null)
			mContext = (MainActivity) getActivity();
		mContext.toggleMenuItemAccount(false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle arg = getArguments();
		int currentQuality;

		mArticle = ((MainActivity)getActivity()).getCurrentArticle();
		if(mArticle != null) {

			// This text is set on mtitleExtra1 and then replaced by "HD" or "SD" further down, so
			// only the quality label stays visible.
			String titleExtra1Str = StringUtils.addInfoStr(mArticle.getKind(),  mArticle.getDuration(),
					R.string.minutes, getActivity());

			// Delay to buy abo card
			if ("ESTTVQW".equalsIgnoreCase(mArticle.getCatalogId())) {
				// Articles of the "ESTTVQW" catalog show a different delay message; updateContent
				// tests the same catalog id for its price wording.
				mAvailabilityDuration.setText(R.string.DelayBuyArtcle);
			} else {
				mAvailabilityDuration.setText(R.string.DelayToWatch);
			}

			if(mTextPrice != null) {
				// The price comes from VideoSheetFragment.getChosenPrice() and is formatted into
				// the price string resource.
				mTextPrice.setText(getActivity().getString(R.string.price, VideoSheetFragment.getChosenPrice()));
			}

			if(mtitleExtra1 != null) {
				mtitleExtra1.setText(titleExtra1Str);
			}

			ToolBox.downloadImage(mArticle.getCover(), mImageCover);
			// The article's CSA value becomes the drawable's level, so the layout's drawable can
			// pick its image by that level.
			mImageCSA.getDrawable().setLevel(mArticle.getCsa());
			mTextTitle1.setText(mArticle.getTitle());

			currentQuality = PlayManager.getInstance().getCurrentQuality();

			if(currentQuality == VideoSheetFragment.HD_LEVEL) {
				mtitleExtra1.setText("HD");

				// SmartPhone
				mSmartIcon.setVisibility(mArticle.isSmartHD() ? View.VISIBLE : View.GONE);
				// Tablet
				mTabIcon.setVisibility(mArticle.isTabHD() ? View.VISIBLE : View.GONE);
				// TV
				mTVIcon.setVisibility(mArticle.isTvHD() ? View.VISIBLE : View.GONE);
				// The Cle TV notice appears when the article lacks the Cle TV flag for this
				// quality; the device icons each follow their own flag.
				mNotDispoCleTV.setVisibility(!mArticle.isCleTVHD() ? View.VISIBLE : View.GONE);
			}
			else {
				mtitleExtra1.setText("SD");

				// SmartPhone
				mSmartIcon.setVisibility(mArticle.isSmartSD() ? View.VISIBLE : View.GONE);
				// Tablet
				mTabIcon.setVisibility(mArticle.isTabSD() ? View.VISIBLE : View.GONE);
				// TV
				mTVIcon.setVisibility(mArticle.isTvSD() ? View.VISIBLE : View.GONE);
				mNotDispoCleTV.setVisibility(!mArticle.isCleTVSD() ? View.VISIBLE : View.GONE);
			}
		}

		// Runs after the article fields above, because it uses mArticle and the bound views.
		updateContent();
	}

	private void updateContent() {
		Bundle arg = getArguments();
		// Missing keys give null, which the tests below handle: a null situation, or a null
		// prepaid value, falls through to the invoice branch.
		String prepaid = arg.getString(EXTRA_PREPAID);
		String postpaid = arg.getString(EXTRA_POSTPAID);
		String solde = arg.getString(EXTRA_SOLDE);

		String situation = arg.getString(EXTRA_SITUATION);

		float sum = VideoSheetFragment.getChosenPrice();

		// An "unavailable" situation (any letter case) forces invoice payment, whatever the charge
		// values are.
		if(situation != null && situation.equalsIgnoreCase("unavailable")) {
			mTextPaymentPrepaidUnavailable.setVisibility(View.VISIBLE);
			mTextPaymentType.setText(getActivity().getString(R.string.payment_mode_invoice));
			paymentMode = RequestURLBuilder.PAYMENT_MODE_POST;
			mTextPaymentPrice.setText(getActivity().getString(R.string.payment_details_mode_postpaid,sum));
		}
		else if(prepaid != null && !prepaid.equalsIgnoreCase("0.0")){
			// Mixt transaction: credit + debt
			if(postpaid != null && (!postpaid.equalsIgnoreCase("0.0") || solde == null)) {
				mTextPaymentType.setText(getActivity().getString(R.string.payment_mode_mixt, prepaid, postpaid));
				paymentMode = RequestURLBuilder.PAYMENT_MODE_PRE;
				// Same catalog test as in onActivityCreated; those articles get the purchase price
				// wording instead of the mixed one.
				if("ESTTVQW".equalsIgnoreCase(mArticle.getCatalogId())){
					mTextPaymentPrice.setText(getActivity().getString(R.string.buy_mode_price,sum));

				}else{
					mTextPaymentPrice.setText(getActivity().getString(R.string.payment_details_mode_mixt, sum));
				}

			}
			// Prepaid transaction
			else {
				// A null postpaid value also lands here, and the message shows the balance string.
				mTextPaymentType.setText(getActivity().getString(R.string.payment_mode_prepaid, solde));
				paymentMode = RequestURLBuilder.PAYMENT_MODE_PRE;
				mTextPaymentPrice.setText(getActivity().getString(R.string.payment_details_mode_prepaid, sum));
			}
		}
		else{
			// Prepaid null or exactly "0.0": everything goes on the invoice.
			mTextPaymentType.setText(getActivity().getString(R.string.payment_mode_invoice));
			paymentMode = RequestURLBuilder.PAYMENT_MODE_POST;
			mTextPaymentPrice.setText(getActivity().getString(R.string.payment_details_mode_postpaid,sum));
		}

		// Gestion des dispositifs disponibles


		if(PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.HD_LEVEL) {
			// If the article plays on a phone or a tablet, the message depends on the running
			// device. It says unsupported when this device type lacks its flag, and otherwise
			// gives the HD device list.
			if(mArticle.isSmartHD() || mArticle.isTabHD()){
				if(VODE.isTablet(getActivity()) && !mArticle.isTabHD()){
					// Ne pas afficher la liste des dispositifs, car l'article n'est pas dispo pour le terminal courant
					mTextPaymentDispo.setVisibility(View.VISIBLE);
					mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
				}
				else if(VODE.isPhone(getActivity()) && !mArticle.isSmartHD()){
					// Ne pas afficher la liste des dispositifs, car l'article n'est pas dispo pour le terminal courant
					mTextPaymentDispo.setVisibility(View.VISIBLE);
					mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
				}
				else{
					mTextPaymentDispo.setVisibility(View.VISIBLE);
					mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_hdtv));
				}
			}
			else if(mArticle.isCleTVHD() && mArticle.isTvHD()){
				mTextPaymentDispo.setVisibility(View.VISIBLE);
				mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_stb_and_cletv));
			}
			else if(mArticle.isTvHD()){
				mTextPaymentDispo.setVisibility(View.VISIBLE);
				mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_tvonly));
			}
		}
		else if (PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.SD_LEVEL){
			// Unlike the HD branch, this branch sets no message when the running device is
			// supported, so the view keeps its layout visibility and text.
			if(mArticle.isSmartSD() || mArticle.isTabSD()){
				if(VODE.isTablet(getActivity()) && !mArticle.isTabSD()){
					// Ne pas afficher la liste des dispositifs, car l'article n'est pas dispo pour le terminal courant
					mTextPaymentDispo.setVisibility(View.VISIBLE);
					mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
				}
				else if(VODE.isPhone(getActivity()) && !mArticle.isSmartSD()){
					// Ne pas afficher la liste des dispositifs, car l'article n'est pas dispo pour le terminal courant
					mTextPaymentDispo.setVisibility(View.VISIBLE);
					mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_unsupported));
				}
			}
			else if(mArticle.isCleTVSD() && mArticle.isTvSD()){
				mTextPaymentDispo.setVisibility(View.VISIBLE);
				mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_stb_and_cletv));
			}
			else if(mArticle.isTvSD()){
				mTextPaymentDispo.setVisibility(View.VISIBLE);
				mTextPaymentDispo.setText(getActivity().getResources().getString(R.string.payment_mode_dispo_tvonly));
			}


		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so mTextCGV and both buttons must have distinct ids.
		final int id = v.getId();
		// SHOW CGV
		if (id == mTextCGV.getId()) {
			showGeneralConditions();
		}
		// Go Ahead !
		else if (id == mOkButton.getId()) {
			goToNext();
		}
		// Cancel operation
		else if(id == mCancelButton.getId()){
			// Phones close through the activity's back handling, tablets dismiss the dialog.
			if(!VODE.isTablet(getActivity()))
				getActivity().onBackPressed();
			else
				dismiss();
		}
	}


	private void showGeneralConditions(){
		DialogCGVFragment frag = new DialogCGVFragment();
		// The conditions fragment is shown by MainActivity, not by this dialog.
		mContext.showCGVForPayment(frag);
	}

	private void showAcceptConditions(){
		mContext.popupMessage(mContext.getString(R.string.must_accept_conditions_title), mContext.getString(R.string.must_accept_conditions), null);
	}

	private void goToNext() {
		// Nothing is bought until the conditions box is ticked; otherwise only a popup explains
		// why.
		if (!mCgvBox.isChecked()) {
			showAcceptConditions();
		} else {
// SVOD
			if("SVODLBPLAY".equalsIgnoreCase(mArticle.getCatalogId())){
				// SVOD catalog: if the article plays on this device, the terminal is registered;
				// otherwise the STB path is offered.
				if(mAvailableOnDevice){
					// Playable directly on the device
					Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / SVOD available device");
					performTargetCheck = true;
					if(mListeningActivity != null){
						mListeningActivity.popupProgressDialogNotCancellable();
					}

					// The task reports to the activity, so the activity must implement
					// OnRegisterTerminalTaskListener.
					PurchaseManager.RegisterTerminalTask<Void> task = PurchaseManager.getInstance().new RegisterTerminalTask<>(getActivity(), (PurchaseManager.OnRegisterTerminalTaskListener) getActivity());
					task.execute();
				}
				else{
					// Playable on STB
					Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / SVOD NOT available device");
					final String hdId;
					// The PASS commercialization id is taken at HD when present, falling back to
					// SD.
					if(mArticle.getCommercializationIdHD("PASS") != null)
						hdId = mArticle.getCommercializationIdHD("PASS");
					else
						hdId = mArticle.getCommercializationIdSD("PASS");

					// Nomad users get a warning instead of the target choice, both here and in the
					// TVOD ticket branch.
					if(!RightAccessManager.getInstance().getCurrentUser().isNomad())
						((MainActivity)getActivity()).popupTargetChoice(false, false);
					else
						((MainActivity)getActivity()).popupMessage(getResources().getString(R.string.warning), getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL), null);


				}
			}

			else{
// TVOD
				Ticket ticket = PurchaseManager.getInstance().getPurchasedTicketForArticle(mArticle);

				// Not playable on this device
				if(!mAvailableOnDevice){
					// An existing ticket means the article is already bought, so only a target is
					// asked for; without one the video is ordered.
					performTargetCheck = false;
					// Targetable on STB but ticket available (a testvod to start..) -> choice target
					if(ticket != null){
						Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD NOT available device with ticket");
						if(!RightAccessManager.getInstance().getCurrentUser().isNomad())
							((MainActivity)getActivity()).popupTargetChoice(false, false);
						else
							((MainActivity)getActivity()).popupMessage(getResources().getString(R.string.warning), getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL), null);

					}
					else {
						Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD NOT available device withOUT ticket");
						// call commandTVOD
						PurchaseManager.OrderVideoTask<Void> task = PurchaseManager.getInstance().new OrderVideoTask<>(getActivity(), (PurchaseManager.OrderVideoTaskListener) getActivity(), mArticle, null, performTargetCheck);
						task.execute();
					}
				}
				// Targetable on STB or MOBILE -> choice target/no target
				else if(mAvailableOnDevice){
					Log.v("TRACE ACHAT", "TRACACHAT : paymentinfo / TVOD available device");
					performTargetCheck = true;
					// Here both the progress dialog and the registration depend on
					// mListeningActivity, which also receives the result; the SVOD branch starts
					// its task even when it is null.
					if(mListeningActivity != null) {
						mListeningActivity.popupProgressDialogNotCancellable();

						PurchaseManager.RegisterTerminalTask<Void> task = PurchaseManager.getInstance().new RegisterTerminalTask<>(mListeningActivity, mListeningActivity);
						task.execute();
					}
				}
			}

			// Runs on every path once the conditions are accepted, right after the task or popup
			// is started.
			if(VODE.isTablet(getActivity()))
				dismiss();
			else
				((MainActivity)getActivity()).onBackPressed();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView activity:" + getActivity() + " view:" + getView());
		// Both the activity and the view must still exist to get a window token for hiding the
		// keyboard.
		if(getActivity() != null && getView() != null) {
			final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.RESULT_HIDDEN);
		}
	}

	@Override
	public void onDetach() {
		// On tablets no title was saved, so the fallback app title is always set there.
		if(!TextUtils.isEmpty(mCurrentTitle))
			((MainActivity)getActivity()).getSupportActionBar().setTitle(mCurrentTitle);
		else
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean visited;

		// The home button leaves the way the back button does; other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				visited = true;
				break;
			default:
				visited = super.onOptionsItemSelected(item);
		}

		return visited;
	}
}
