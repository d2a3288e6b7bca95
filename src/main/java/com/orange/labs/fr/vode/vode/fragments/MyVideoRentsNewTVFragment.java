/*
 * Lists the current user's rented tickets, in a grid on tablets and a list otherwise, both fed by
 * one StreamsListAdapter. onCreate builds the adapter, and onCreateView hooks it to whichever view
 * is chosen and picks the empty-state text. onActivityCreated starts an asynchronous ticket fetch
 * through PurchaseManager only when the user is logged in and no bad-connection message is shown;
 * otherwise it shows the no-result panel at once. onGetTickets fills the adapter or shows that
 * panel. A tap sets the current article, picks HD or SD quality and hands it to
 * RightAccessManager.accessContent.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.StreamsListAdapter;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;

import java.util.List;

public class MyVideoRentsNewTVFragment extends Fragment implements AdapterView.OnItemClickListener , PurchaseManager.GetTicketsTaskListener {

	public static final String TAG = "MyVideoRentsNewTVFragment";
	
	public static final int MENU_SEE_DETAILS						=0;
	public static final int MENU_FORCE_START						=1;
	public static final int MENU_TOGGLE_PAUSE						=2;
	public static final int MENU_DELETE								=3;

	private ListView mListView = null;
	private GridView mGridView = null;
	private StreamsListAdapter mAdapter = null;
	private RelativeLayout mNoresult = null;
	/**
	 * True until the first onResume runs, which clears it; no other shown code changes it.
	 */
	private boolean firstStart = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Built in onCreate rather than in onCreateView, so one adapter instance lasts for the
		// fragment's whole life even if its view is rebuilt.
		mAdapter = new  StreamsListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.my_videos_rents_newtv_fragment, container, false);
		mNoresult = (RelativeLayout) view.findViewById(R.id.novideos);
		mListView = (ListView) view.findViewById(R.id.list_my_rents);
		mGridView = (GridView) view.findViewById(R.id.list_my_rents_newtv);


		TextView nomovie_txt = (TextView)view.findViewById(R.id.txt_offline);

		User user = RightAccessManager.getInstance().getCurrentUser();
		// A missing user gets the same message as a new-TV user; only a known user that is not
		// new-TV gets the other text.
		if(user == null || user.isNewTV()){
			nomovie_txt.setText(Html.fromHtml(getResources().getString(R.string.page_no_rented_video)));
		}else{
			nomovie_txt.setText(Html.fromHtml(getResources().getString(R.string.page_no_rented_video_nonnewtv)));
		}
		
		// The grid needs both a tablet and a grid view in the inflated layout. Otherwise the list
		// branch runs, and it uses mListView without a check, so that layout must contain
		// list_my_rents.
		if(isGridDisplay() && mGridView !=  null)
		{
			// Only the grid is made visible here; the list keeps whatever visibility the layout
			// gives it.
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
		}
		else
		{
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
	
			// Row children do not take focus, so clicks go to the rows and reach onItemClick; no
			// choice state is kept.
			mListView.setItemsCanFocus(false);
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity)getActivity()).setCurrentTabIndexToVideos();
		
		//lancer la r√©cuperation des tickets
		if(!RightAccessManager.getInstance().showBadConnexionStatusMessage() && RightAccessManager.getInstance().isLogged()) {
			// The fragment is passed as the listener, so the finished task reports back through
			// onGetTickets.
			PurchaseManager.GetTicketsTask<Void> getTickets = PurchaseManager.getInstance().new GetTicketsTask<Void>(getActivity(), this);
			getTickets.execute();
		} else {
			((MainActivity)getActivity()).dismissProgressDialog();
			// No fetch is started on this path, so the no-result panel is shown at once.
			mNoresult.setVisibility(View.VISIBLE);
		}

	}
	
	private boolean isGridDisplay()
	{
		return VODE.isTablet(getActivity());
	}
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Skips clicks that arrive after the fragment has left its activity, when getActivity
			// could be null.
			if(isAdded())
			{
				Ticket t = (Ticket)mAdapter.getItem(position);
				if(t!=null)
				{
					((MainActivity)getActivity()).setCurrentArticle(t.getArticle());		
					// Picks HD when the article has an HD commercialization id for "TVOD". If that
					// lookup returns null, SD is used.
					PlayManager.getInstance().setCurrentQuality(t.getArticle().getCommercializationIdHD("TVOD")!=null ? VideoSheetFragment.HD_LEVEL : VideoSheetFragment.SD_LEVEL );
					RightAccessManager.getInstance().accessContent(2, null, (MainActivity)getActivity());
				}
			}
	}

	@Override
	public void onGetTickets(List<Ticket> tickets) {
		// A null list and an empty list are handled the same way: both show the no-result panel
		// and leave the adapter unchanged.
		if(tickets!=null && tickets.size()>0)
		{
			mAdapter.setTickets(tickets);
			mAdapter.notifyDataSetChanged();
			// Guards against a callback that arrives when mNoresult has not been set because the
			// view was never built.
			if(mNoresult != null)
			{
				mNoresult.setVisibility(View.GONE);
			}
		}
		else
		{
			if(mNoresult != null)
			{
				mNoresult.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!firstStart)
		{
		}
		else
		{
		    firstStart = false;		
		}
	};

}
