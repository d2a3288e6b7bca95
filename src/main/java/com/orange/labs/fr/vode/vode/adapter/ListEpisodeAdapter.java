/*
 * Builds the list rows for episode articles, showing a title, a synopsis, a csa image and a price
 * label. getView inflates a row only when the list offers no recycled view, and caches its child
 * views in a ViewHolder stored as the row's tag. Each call then rebinds the row to the article at
 * that position. The price label depends both on the article's minimal price and on whether
 * PurchaseManager holds a purchased ticket for that article.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;

public class ListEpisodeAdapter extends AbstractBaseAdapter<Article>{
	private OnCustomClickListenerInterface mCallBack;
	private Context context;
    
	
    public ListEpisodeAdapter(Context context){
        super();        
        this.context = context;
    }
    
    public ListEpisodeAdapter(Context context, OnCustomClickListenerInterface callBack){
        super();
        this.context = context;
        this.mCallBack = callBack;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		// A fresh row is inflated only when there is no recycled view, so findViewById runs once
		// per row view rather than on every bind.
		if(view == null){
		  LayoutInflater li = LayoutInflater.from(this.context);
		  view = li.inflate(R.layout.list_episode_item, null);

	      holder = new ViewHolder(); 
	      
	      holder.title = (TextView)view.findViewById(R.id.episode_title); 
	      holder.price = (TextView)view.findViewById(R.id.episode_price_txt);  
	      holder.summary = (TextView)view.findViewById(R.id.episode_item_summary_txt);  
	      holder.csa = (ImageView)view.findViewById(R.id.video_csa);
	      
	      view.setTag(holder);
	    }
		else{
		  // A recycled view always carries the holder that was stored in its tag when it was first
		  // inflated.
		  holder = (ViewHolder)convertView.getTag();
		}
		
		final Article a = getItemAtPosition(position);
	    if(a != null){	    	
	    	if(a.getTitle() != null)
	    		holder.title.setText(a.getTitle());
	    	// The synopsis is cleared when it is absent, so a recycled row does not keep showing
	    	// the previous article's text.
	    	if(a.getSynopsis() != null && holder.summary != null)
	    		holder.summary.setText(a.getSynopsis());
	    	else if(holder.summary != null)
	    		holder.summary.setText("");
	    }
		
		if(holder.csa != null){
			// The drawable's level is set to the article's csa value, and the image is hidden when
			// that value is 1.
			holder.csa.getDrawable().setLevel(a.getCsa());
			holder.csa.setVisibility(a.getCsa() == 1 ? View.GONE : View.VISIBLE);
		}
		// The minimal price arrives as a string and is parsed here; for example "4.99" becomes
		// 4.99f and is shown as "4.99 €" through the starting_at string.
		float price = Float.parseFloat(a.getMinimalPrice());
		if(holder.price != null){
			// Only a positive price with no purchased ticket shows a price. A price of 0, or any
			// price the user already holds a ticket for, shows the watch label instead.
			if(price > 0 && PurchaseManager.getInstance().getPurchasedTicketForArticle(a) == null){
				holder.price.setText(context.getString(R.string.starting_at, price+" €"));
			}
			else{
    			holder.price.setText(context.getString(R.string.watch));
    		}
		}
	    	    
		return view;
		
	}

	public class ViewHolder {
		public TextView title;
		public TextView summary;
		public ImageView csa;
		public TextView price;
	}
	
}
