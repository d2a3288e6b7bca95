/*
 * Shows one row per category, each with a title, an item count and a horizontal strip of up to 12
 * highlights fed by a nested GridVideoMozaicAdapterALaUne. If a category already holds highlights,
 * getView fills the row at once through updateHighlights; otherwise it asks DataManager for them
 * and fills the row from the callback. Taps on articles in a strip reach the
 * OnMediaClickedListener, long presses show a toast, and taps on the category line go to the click
 * callback. As a scroll listener it also posts one data refresh through its handler when a touch
 * scroll or fling ends.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.toolbox.Log;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListener;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.HorzListView;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.Highlightable;
import com.orange.labs.fr.vode.vode.listeners.OnMediaClickedListener;

import java.util.List;

public class HomeAdapter extends AbstractBaseAdapter<Category> implements AbsListView.OnScrollListener 
{
	private static final String TAG = HomeAdapter.class.getSimpleName();
	
	/**
	 * Upper bound on the items handed to a row's strip; shorter lists are shown whole.
	 */
	private static final int MAX_ARTICLES_NUMBER = 12;
	
	private static final int MSG_UNBLOCK_REFRESH = 0;
	private static final boolean HOME_OPTIMIZE_FLING = true; // optimize fling by delaying list refreshes
	
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private OnMediaClickedListener mListener = null;
	private OnCustomClickListenerInterface mCallBack = null;
	
	/**
	 * Built without a Looper, so it handles messages on the thread that created the adapter.
	 * MSG_UNBLOCK_REFRESH simply runs notifyDataSetChanged again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UNBLOCK_REFRESH:
				notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Raised while the user drags or flings and lowered when the scroll stops, which is when the
	 * refresh message is sent.
	 */
	private boolean blockRefresh = false;
	
	private Typeface regularFace, lightFace;
	/**
	 * Passed to each newly created strip adapter; updateHighlights then overrides it for each
	 * category.
	 */
	private boolean banner_format;

	public HomeAdapter(Context context) 
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		initTypeFace();
	}
	
	public HomeAdapter(Context context, OnCustomClickListenerInterface callBack) 
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mCallBack = callBack;
		initTypeFace();
	}

	private void initTypeFace() {
		regularFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
		lightFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
	}

	public void setOnMediaClickedListener(OnMediaClickedListener listener) 
	{
		mListener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_home_section, parent, false);

			holder.categoryLine = (CheckableRelativeLayout) convertView.findViewById(R.id.category_line);

			/*
			 * TITLE
			 */
			holder.title = (TextView) convertView.findViewById(R.id.button_section_home);
			holder.title.setTypeface(lightFace);

			float scale = mContext.getResources().getDisplayMetrics().density;
			int width = mContext.getResources().getDisplayMetrics().widthPixels;

			// Leaves 130 dp of the screen width for the rest of the header. For example, 1080 px
			// at density 3 gives 1080 - 390 = 690 px.
			holder.title.setMaxWidth((int)(width - 130 * scale));
			
			/*
			 * TITLE NUMBER
			 */
			holder.titleNumber = (TextView) convertView.findViewById(R.id.button_section_home_number);
			holder.titleNumber.setTypeface(lightFace);

			/*
			 * MORE BUTTON
			 */
			holder.more = (TextView) convertView.findViewById(R.id.button_section_more);
			holder.more.setTypeface(regularFace);
			holder.more.setText(mContext.getResources().getString(R.string.display_all));
			
			/*
			 * WAITING VIEW
			 */
			holder.waiting = (LinearLayout) convertView.findViewById(R.id.loading);

			/*
			 * LIST
			 */
			holder.movieList = (HorzListView) convertView.findViewById(R.id.gallery_section_home);
			holder.movieList.setPerformScrollOnTap(false);
			holder.movieList.setOnItemClickListener(mSectionMediaItemClickListener);
			// Starting adapter for the strip. It is replaced below whenever the row is bound to a
			// different category.
			holder.movieList.setAdapter(new GridVideoMozaicAdapterALaUne(mContext, isBanner_format()));
			holder.movieList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					// The pressed child's screen position places a toast 50 px above it. The press
					// is consumed only when a child exists at that index; otherwise false lets the
					// event go on.
					int[] myXY = new int[2];
					boolean result = false;


					if(arg0.getChildAt(pos) != null){
						arg0.getChildAt(pos).getLocationOnScreen(myXY);

						Log.d("long click at : " + myXY[0] + " " + myXY[1]);
						Article article = (Article)arg0.getItemAtPosition(pos);

						Toast t = Toast.makeText(mContext, VODE.getToastArticleDesc(article), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.TOP | Gravity.LEFT, myXY[0], myXY[1]-50);
						t.show();
						result = true;
					}
					return result;
				}

			});

			/* 
			 * LISTENER FOR CATEGORY LINE
			 */
			if (mCallBack != null) {
				holder.categoryLine.setOnClickListener(new OnCustomClickListener(mCallBack, position));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/*
		 * DATA
		 */
		final Category cat = getItemAtPosition(position);
		// Categories are compared by reference. A recycled row that now shows another category
		// gets a fresh strip adapter, so the previous category's items are not reused.
		if (holder.cat == null || holder.cat != cat){
			holder.movieList.setAdapter(new GridVideoMozaicAdapterALaUne(mContext, isBanner_format()));
		}
		holder.cat = cat;
		if (cat.getHighlights() != null && cat.getHighlights().size() != 0) {
			updateHighlights(cat.getHighlights(), holder,cat);
		} else{
			// The holder is captured because the callback runs later, and it fills whatever row
			// that holder backs at that time. onError does nothing, which leaves the row as it is.
			final ViewHolder capturedHolder = holder;
			DataManager.getInstance().getHighlightForCategory(mContext, cat.getExtId(), new DataManager.UpdateHighlightDataInterface() {

				@Override
				public void onGetHighlight(List<Highlightable> highlights) {
					updateHighlights(highlights, capturedHolder,cat);
				}


				@Override
				public void onError(String message) {
				}
			});
		}
		// Set again on every bind, so a recycled row's click carries this row's position and not
		// the one it was inflated for.
		if (mCallBack != null) {
			holder.categoryLine.setOnClickListener(new OnCustomClickListener(mCallBack, position));
		}
		return convertView;
	}
	private void updateHighlights(List<Highlightable> highlights, ViewHolder holder, Category cat){
		if(cat.getName().equalsIgnoreCase("sélections")){
			Log.v("TRACKCAT", "TRACKCAT - banner ? " + cat.getFavoriteCoverFormatAsString());
		}
		// The strip gets a subList view of at most 12 items: 20 highlights give subList(0, 12),
		// and 5 give subList(0, 5).
		int maxArticleIndex = MAX_ARTICLES_NUMBER;
		if (highlights.size() < MAX_ARTICLES_NUMBER) {
			maxArticleIndex = highlights.size();
		}
		GridVideoMozaicAdapterALaUne newsAdapter = ((GridVideoMozaicAdapterALaUne) holder.movieList.getAdapter());
		// Banner formatting is used only when the category's favorite cover format string is
		// exactly BANNER_1. A null string means the default format.
		newsAdapter.setmBanner_format(cat!=null && cat.getFavoriteCoverFormatAsString() != null && 
				(cat.getFavoriteCoverFormatAsString().compareTo("BANNER_1")==0) );

		holder.movieList.setVisibility(View.VISIBLE);
		holder.waiting.setVisibility(View.GONE);
		newsAdapter.setData(highlights.subList(0, maxArticleIndex));
		holder.cat = cat;

		/*
		 * TITLE AND ITEM COUNT
		 */
		String category_name = cat.getName();
		holder.title.setText(category_name);

		// A size of 34 shows " (34)" after the name. Zero clears the text, so a recycled row does
		// not keep an old count.
		if (cat.getSize() != 0) {
			holder.titleNumber.setText(" ("+cat.getSize()+")");
		}
		else{
			holder.titleNumber.setText("");
		}
	}



	/******************************************************************************************
	 * check out lists items click (single click)
	 *****************************************************************************************/
	private final android.widget.AdapterView.OnItemClickListener mSectionMediaItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{	
			// Only Article items reach the listener, with their external and catalog ids. Other
			// highlight types, and any tap while no listener is set, are ignored.
			if (mListener != null) {
				Log.d(TAG, "[onItemClick] " + parent.getAdapter().getItemViewType(position));
				if (parent.getItemAtPosition(position) instanceof Article) {
					Article article = (Article) parent.getItemAtPosition(position);
					mListener.onMediaClicked(article.getExtId(), article.getCatalogId());
				}
			}
		}
	};

	/*
	 * HOLDER
	 */
	private class ViewHolder {
		public Category cat;
		public TextView more;
		public TextView title;
		public TextView titleNumber;
		public LinearLayout waiting;
		public HorzListView movieList;
		public CheckableRelativeLayout categoryLine;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// nothing
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// This runs only while the adapter is registered as the list's scroll listener. Touch
		// scrolls and flings just raise the flag. Any other state sends one refresh message if the
		// flag was raised, then lowers it.
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
		case SCROLL_STATE_FLING:
			// With the optimisation off, scrolling leaves the flag untouched, so no refresh is
			// sent later.
			if (!HOME_OPTIMIZE_FLING) {
				return;
			}
			blockRefresh = true;
			break;
		default:
			if (blockRefresh) {
				mHandler.sendEmptyMessage(MSG_UNBLOCK_REFRESH);
				blockRefresh = false;
			}
			break;
		}
	}

	public boolean isBanner_format() {
		return banner_format;
	}

	public void setBanner_format(boolean banner_format) {
		this.banner_format = banner_format;
	}
}
