/*
 * Binds highlight items to rows that show a cover, a title, a kind label and a rating icon, and
 * recycles rows through a holder stored as the view tag. A banner format set from outside picks
 * which image URL feeds the cover. Format 4 turns a row image-only and takes its image from the
 * adapter's category. Cover taps go to the optional callback with the row position.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ToolBox;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.android.toolbox.listeners.OnCustomClickListener;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.Highlightable;

public class HighlightAdapter extends AbstractBaseAdapter<Highlightable> {
	Context mContext;
	Category mCategory;
	/**
	 * Set through setBanner_format. It defaults to 0, which falls into the default cover-URL
	 * branch.
	 */
	int banner_format;
	private OnCustomClickListenerInterface mCallback;

	public HighlightAdapter(Context context) {
		mContext = context;
	}
	
	public HighlightAdapter(Context context, Category cat, OnCustomClickListenerInterface callback){
		mContext = context;
		mCallback = callback;
		mCategory = cat;
	}
	
	/**
	 * Empties the backing list in place and sends no change notification, so the caller must
	 * refresh the view. A null list is left alone.
	 */
	public void clear(){
		if (mData != null){
			mData.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // Typefaces are applied only when a row is first inflated, and recycled rows keep them
        // through the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.highlight_list_item, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
            viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
            viewHolder.category = (TextView) convertView.findViewById(R.id.video_category_text);
            viewHolder.csa = (ImageView) convertView.findViewById(R.id.video_csa);
            
			Typeface lightFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
			viewHolder.title.setTypeface(lightFace);
			Typeface categoryFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
			viewHolder.category.setTypeface(categoryFace);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        mContext.getResources();
        // The default cover is requested on every bind, before the item is read, whether or not
        // the item is null.
        ToolBox.pickupDefaultImage(R.drawable.default_cover,viewHolder.cover);
        Highlightable article = getItemAtPosition(position);
        if( article !=null ) {

        	viewHolder.title.setText(article.getTitle());
        	viewHolder.csa.getDrawable().setLevel(article.getCsa());	        	
        	// A rating of 1 hides the icon. Any other value shows it, with the drawable level set
        	// to that rating.
        	if(article.getCsa()==1) viewHolder.csa.setVisibility(View.GONE); else viewHolder.csa.setVisibility(View.VISIBLE);
        	viewHolder.category.setText(article.getKind());
        	String article_highlight_cover = null;
        	boolean isHighlight = false;
        	// Format 2 uses the banner 1 URL and format 3 the banner 2 URL. Format 4 takes banner
        	// 3 from the adapter's category rather than from the item, so it needs the
        	// three-argument constructor with a non-null category. Any other value uses the item's
        	// cover URL.
        	switch (getBanner_format()){
	        	case 2: article_highlight_cover = article.getBanner_1_url();
	        					break;
	        	case 3: article_highlight_cover = article.getBanner_2_url();
	        					break;
	        	case 4: article_highlight_cover = mCategory.getBanner_3_url();
	        					viewHolder.csa.setVisibility(View.GONE);
	        					viewHolder.title.setVisibility(View.GONE);
	        					viewHolder.category.setVisibility(View.GONE);
	        					isHighlight = true;
	        					break;
	        	default:
	        					article_highlight_cover = article.getCover_url();
	        					break;
        	}
            ToolBox.downloadImage(article_highlight_cover, viewHolder.cover, isHighlight, true, new ToolBox.IMAGETYPE[0]);
            
            // No cover listener is attached in format 4, so taps on those image-only rows are not
            // forwarded to the callback.
            if (mCallback != null && getBanner_format()!=4) {
    			viewHolder.cover.setOnClickListener(new OnCustomClickListener(mCallback, position));
    		}
        }
        
        return convertView;
	}
	
    public class ViewHolder {
        ImageView cover;

        TextView title;
        TextView category;
        ImageView csa;
    }

	public int getBanner_format() {
		return banner_format;
	}

	public void setBanner_format(int i) {
		banner_format = i;
	}

}
