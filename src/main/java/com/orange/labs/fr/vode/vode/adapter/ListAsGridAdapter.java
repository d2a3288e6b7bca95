/*
 * Keeps its own list of articles and draws each one as a grid cell with a cover, title, kind label
 * and rating icon, through getItemView, which the ListAsGridBaseAdapter parent calls. The mutators
 * setData, add and remove each end with notifyDataSetChanged, and the lookup methods read the same
 * list.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ToolBox;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class to display a list with grid-like formatting
 *
 */
public class ListAsGridAdapter extends ListAsGridBaseAdapter
{
	protected List<Article> mData;
	
	public class ViewHolder {
        ImageView cover;
        TextView title;
        TextView category;
        ImageView csa;
    }
	
	public ListAsGridAdapter(Context context) {
		super(context);
        Resources r = mContext.getResources();
		int margin = (int) r.getDimension(R.dimen.lists_margin);
		// Half of the lists_margin dimension, truncated to whole pixels, is passed as the first
		// margin. For example, 16.5 px becomes 16 and then 8.
		setMargins( margin/2, 0 );
		
		mData = new ArrayList<Article>();
		
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup viewGroup) 
	{
		ViewHolder viewHolder = null;	
		// A recycled view is reused only if it carries a holder tag; an untagged view is replaced
		// by a fresh inflation.
		if (convertView != null && convertView.getTag() != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_video_mozaic_item_listvideo, viewGroup, false);	
			
			viewHolder = new ViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
		    viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
		    viewHolder.category = (TextView) convertView.findViewById(R.id.video_category_text);
		    viewHolder.csa = (ImageView) convertView.findViewById(R.id.video_csa);
		      
		    convertView.setTag(viewHolder);
		    
		    
		}
        
        ToolBox.pickupDefaultImage(R.drawable.default_cover, viewHolder.cover);
        
        Article article = getItemAtPosition(position);
        if( article !=null ) {
        	viewHolder.csa.getDrawable().setLevel(article.getCsa());
        	if(article.getCsa()==1) viewHolder.csa.setVisibility(View.GONE); else viewHolder.csa.setVisibility(View.VISIBLE);
        	viewHolder.title.setText(article.getTitle());
        	viewHolder.title.setVisibility(View.VISIBLE);
        	viewHolder.category.setText(article.getKind());
            // The cover URL always comes from the article's cover field. The title is made visible
            // on every bind.
            ToolBox.downloadImage(article.getCover(), viewHolder.cover, true, true, new ToolBox.IMAGETYPE[0]);
        }
		
		return convertView;
	}

	
	public void setData(List<Article> data) {
        if (data != null) {
            // The input is copied before mData is cleared, so passing the list returned by getData
            // still works. Without the copy, clearing would empty the source before addAll. A null
            // input just empties the list.
            data = new ArrayList<Article>(data);
        }
        if (mData != null) {
            mData.clear();
        }

        if (data != null) {
            mData.addAll(data);
        }
		notifyDataSetChanged();
	}
	
	public List<Article> getData(){
		return mData;
	}

	public void add(Article item) {

		// Null items are ignored, but a change notification is still sent.
		if (item != null)
			mData.add(item);

		notifyDataSetChanged();
	}
	
	public void remove(Article item) {

		if (item != null)
			mData.remove(item);

		notifyDataSetChanged();
	}

	/**
	 * Out-of-range positions return null here, whereas getItem throws IndexOutOfBoundsException
	 * for them.
	 */
	public Article getItemAtPosition(int position) {
		Article result = null;
		if (position >= 0 && position < mData.size())
			result = mData.get(position);
		return result;
	}
	
	@Override
	public boolean isEmpty() {
		return mData.isEmpty();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

}
