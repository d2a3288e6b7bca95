/*
 * Binds Article items to mosaic grid cells showing the cover, title, kind, and a rating badge.
 * Each cell's ViewHolder is reused from the view tag, and the cells use the same item layout as
 * the ALaUne adapter.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ToolBox;
import com.android.toolbox.adapters.AbstractBaseAdapter;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Article;

public class GridVideoMozaicAdapter extends AbstractBaseAdapter<Article>{

	
	Context context;
	
	public class ViewHolder {
		
		ImageView cover;
		TextView title;
		TextView category;
		ImageView csa;
	}
	
	public GridVideoMozaicAdapter(Context c) {
		
		context = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;
		
		if (convertView == null) {
				// Inflating against the grid parent with attach set to false keeps the item's XML
				// layout parameters without adding the view twice.
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_video_mozaic_item_alaune, viewGroup, false);
				viewHolder = new ViewHolder();
				
				viewHolder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
				viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
				viewHolder.category = (TextView) convertView.findViewById(R.id.video_category_text);
				viewHolder.csa = (ImageView) convertView.findViewById(R.id.video_csa);
				
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// You must apply defalt image first
		// It is very important because Android reuse old image Bitmap for current ImageView for new image when the UI show.
		ToolBox.pickupDefaultImage(R.drawable.default_cover, viewHolder.cover);
		
		Article current = this.getItemAtPosition(position);
		if (current != null) {
			viewHolder.title.setText(current.getTitle());

            // The rating is used as the badge drawable's level to pick its image; the badge is
            // hidden only for a rating of 1.
            int csa = current.getCsa();
            viewHolder.csa.getDrawable().setLevel(csa);
            viewHolder.csa.setVisibility((csa != 1) ? View.VISIBLE : View.GONE);

			viewHolder.category.setText(current.getKind());

			// The placeholder set before binding stays until the download replaces it; a null item
			// keeps that placeholder along with the recycled cell's old texts.
			ToolBox.downloadImage(current.getCover(), viewHolder.cover);
		}
		
		return convertView;
	}

}
