/*
 * A list item view that shows one rented video's ticket. init inflates the item layout into this
 * view and looks up its children, then setTicket fills them from the ticket's article.
 * setAvailable shows either the last watching date or, within two days of it, a countdown in hours
 * or minutes. requestLayout is overridden to cut layout passes once the view has a size, and
 * setTicket resets that counter for each new ticket.
 */
package com.orange.labs.fr.vode.controllers;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.ToolBox;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.utils.FormatUtils;
import com.orange.labs.fr.vode.vode.utils.StringUtils;

public class StreamView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "StreamView"; 
	
	public interface OnPlayClickListener {
		
		/**
		 * Called when the player requested
		 */
		public void onPlayClick(String giftId);
	}
	
	private Context mContext;

	private ImageView cover,csa,gift;
	private TextView title,title2,extra,category, available,remain_time;
	private LinearLayout availabilityCover;
	
	private Ticket mTicket;
	private OnPlayClickListener mListener;
	
	public StreamView(Context context, OnPlayClickListener listener) {
		super(context);
		mContext = context;
		init(listener);
	}
	
	public StreamView(Context context, AttributeSet attr, OnPlayClickListener listener) {
		super(context, attr);
		mContext = context;
		init(listener);
	}
	
	public StreamView(Context context, AttributeSet attr, int defStyle, OnPlayClickListener listener) {
		super(context, attr, defStyle);
		mContext = context;
		init(listener);
	}
	
	public void init(OnPlayClickListener listener) {
		// Because attachToRoot is true, the layout's views become children of this view and
		// findViewById can find them right after.
		LayoutInflater.from(getContext()).inflate(R.layout.list_my_rents_newtv_item, this, true);
		cover = (ImageView) findViewById(R.id.video_cover);
		csa = (ImageView) findViewById(R.id.video_csa);
		gift = (ImageView) findViewById(R.id.video_gift);
		title = (TextView) findViewById(R.id.video_title1);
		title2 = (TextView) findViewById(R.id.video_title2);
		extra = (TextView) findViewById(R.id.video_extra_txt);
		category = (TextView) findViewById(R.id.video_category_txt);
		available = (TextView) findViewById(R.id.txt_film_available);
		availabilityCover = (LinearLayout) findViewById(R.id.available_cover);
		remain_time = (TextView) findViewById(R.id.txt_film_available_cover);
		
		mListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	// once sized, after a few requests only re-layouts in place instead of requesting a full layout
	private int mCount = 0;
	@Override
	public void requestLayout() {
		// The counter only advances once width and height are nonzero. After sizing, the first
		// three calls (count 0, 1, 2) still request a real layout, and from the fourth on the view
		// just lays itself out again at its current bounds.
		if (getWidth() != 0 && getHeight() != 0 && mCount++ >= 3) {
			layout(getLeft(), getTop(), getRight(), getBottom());
		} else {
			super.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
	}
	 
	/**
	 * @return ImageView displaying the video cover
	 */
	public ImageView getCover() { return cover; }
	
	/**
	 * @return ImageView displaying the gift icon
	 */
	public ImageView getGift() { return gift; }
	
	/**
	 *  @return TextView displaying the film title
	 */
	public TextView getTitle() { return title; }
	
	/**
	 * @return TextView displaying the availability date
	 */
	public TextView getAvailable() { return available; }
	
	/**
	 * Send the {@link Ticket} to the display
	 * @return false if no ticket given
	 */
	public boolean setTicket(Ticket ticket) {
		// Resetting the counter gives the new ticket's content three full layout requests again.
		mCount = 0;
		mTicket = ticket;
		// A null ticket returns early and leaves the previous text and images on screen.
		if (ticket == null){
			return false;
		}
		title.setText(ticket.getArticle().getTitle());
		// A missing or empty second title hides the view but keeps its space (INVISIBLE rather
		// than GONE).
		if (ticket.getArticle().getTitle2() != null && ticket.getArticle().getTitle2().length() > 0 && title2 != null){
			title2.setText(ticket.getArticle().getTitle2());
			title2.setVisibility(View.VISIBLE);
		}else if(title2 != null){
			title2.setVisibility(View.INVISIBLE);
		}
	
		if (category != null && ticket.getArticle().getKind() != null){
			category.setText(ticket.getArticle().getKind());
		}
	
		if(extra != null && category != null){
			// Production date, countries, duration, languages and quality are chained into one
			// string. Only the duration passes a unit resource (minutes), and the others pass -1.
			String catStr = StringUtils.addInfoStr(ticket.getArticle().getProductionDate(), ticket.getArticle().getProductionCountries(), -1, getContext());
			catStr = StringUtils.addInfoStr(catStr, ticket.getArticle().getDuration(), R.string.minutes, getContext());
			catStr = StringUtils.addInfoStr(catStr, ticket.getArticle().getAnyLanguageSelection(), -1, getContext());
			
			//quality
			String qualityStr = "";
			// Any one of the three HD flags is enough to label the title HD.
			if( ticket.getArticle().isTvHD() || ticket.getArticle().isSmartHD() || ticket.getArticle().isTabHD() ){
				qualityStr = "HD";
	    	}else{
	    		qualityStr = "SD";
	    	}
	    	catStr = StringUtils.addInfoStr(catStr, qualityStr, -1, getContext());
	    	
	    	extra.setText(catStr);
		}
	
		if(csa != null){
			// Sets the rating drawable's level to the article's csa value.
			csa.getDrawable().setLevel(ticket.getArticle().getCsa());
		}
		
		if(cover != null){
			ToolBox.pickupDefaultImage(R.drawable.default_cover, cover);
			ToolBox.downloadImage(ticket.getArticle().getCover(), cover);
		} 

		if(gift != null){
			// When the ticket has no gift id, the gift icon is hidden but its space is kept.
			if (mTicket.getGiftId() == null) {
				gift.setVisibility(View.INVISIBLE);
			} else {
				gift.setVisibility(View.VISIBLE);
			}
		}

		setAvailable();
	
		return true;
	}
	
	
	private void setAvailable(){
		String[] datetime = FormatUtils.formatLongToDateTime(mContext, mTicket.getMaxWatchingDate());
		
		
		long diffms = System.currentTimeMillis();
		// 172800000 ms is 48 hours, and at or under that the countdown overlay replaces the date
		// text.
		if(mTicket.getMaxWatchingDate() - diffms <= 172800000){ //2 days
			availabilityCover.setVisibility(View.VISIBLE);
			available.setVisibility(View.GONE);
			// Integer division truncates, e.g. 30.5 hours left gives 30, which the +1 below shows
			// as 31h.
			long diffh = ((mTicket.getMaxWatchingDate() - diffms) / (60*60*1000));
			if( diffh < 1 ){
				// Under one hour, whole minutes are shown, e.g. 45 min 20 s left gives 45mn.
				long diffmn = ((mTicket.getMaxWatchingDate() - diffms) / (60*1000) ) % 60 ;
				remain_time.setText( diffmn + "mn");
			}else{				
				remain_time.setText( ( diffh + 1 ) + "h");
			}
		}else{
			availabilityCover.setVisibility(View.GONE);
			available.setVisibility(View.VISIBLE);
			// The resource string takes the first two entries of datetime as arguments and is
			// parsed as HTML.
			available.setText(Html.fromHtml(getResources().getString(R.string.stream_available, datetime[0], datetime[1])));
		}
	}
}
