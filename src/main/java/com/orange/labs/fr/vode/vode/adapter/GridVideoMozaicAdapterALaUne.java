/*
 * Binds Highlightable items to mosaic cells in either banner or cover format. Fonts are loaded
 * from assets once per adapter and applied only when a cell is first inflated. In banner format
 * the cover is widened to 1.7 times its layout height and loaded from the banner URL; otherwise it
 * is loaded from the cover URL with extra ToolBox options. setRefreshImage can suppress downloads,
 * and clear empties the backing data.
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
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Highlightable;

public class GridVideoMozaicAdapterALaUne extends AbstractBaseAdapter<Highlightable> {

	
	Context mContext;
	Typeface face;
	Typeface face2;
	/**
	 * Defaults to banner format; only the two-argument constructor or setmBanner_format changes
	 * it.
	 */
	boolean mBanner_format = true;
	/**
	 * When false, getView still resets the cover to the placeholder but skips the download.
	 */
	boolean mrefreshImage = true;
	
	public class ViewHolder {
		
		ImageView cover;
		TextView title;
		TextView category;
		ImageView csa;
	}
	
	public GridVideoMozaicAdapterALaUne(Context c) {
		
		mContext = c;
		
        face = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Regular.ttf");
        face2 = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Light.ttf");
	}
	
	public GridVideoMozaicAdapterALaUne(Context c, boolean banner_like) {
		
		mContext = c;
		mBanner_format = banner_like;
        face = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Regular.ttf");
        face2 = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Light.ttf");
	}

	public void setRefreshImage(boolean refresh) {
		mrefreshImage = refresh;
	}
	
	/**
	 * Empties mData without notifying data-set observers.
	 */
	public void clear() {
		mData.clear();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;
		
		if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_video_mozaic_item_alaune, viewGroup, false);
				viewHolder = new ViewHolder();
				
				viewHolder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
				viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
				viewHolder.title.setTypeface(face);
				viewHolder.category = (TextView) convertView.findViewById(R.id.video_category_text);
				viewHolder.category.setTypeface(face);
				viewHolder.csa = (ImageView) convertView.findViewById(R.id.video_csa);
				
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// You must apply defalt image first
		// It is very important because Android reuse old image Bitmap for current ImageView for new image when the UI show.
		if (mBanner_format) {

			ToolBox.pickupDefaultImage(R.drawable.default_banner_1, viewHolder.cover);
		} else {
			ToolBox.pickupDefaultImage(R.drawable.default_cover, viewHolder.cover);
		}

        Highlightable current = this.getItemAtPosition(position);
		if (current != null) {

            int csa = current.getCsa();
            viewHolder.csa.getDrawable().setLevel(csa);
            viewHolder.csa.setVisibility((csa != 1) ? View.VISIBLE : View.GONE);

			viewHolder.title.setText(current.getTitle());
			viewHolder.title.setVisibility(View.VISIBLE);

			viewHolder.category.setText((current.getKind()));

			// Width is derived from the layout height: 200 px high gives (int)(1.7 × 200) = 340 px
			// wide. The params are written back on every banner bind because cells are recycled.
			if (mBanner_format) {
				ViewGroup.LayoutParams params_img = viewHolder.cover.getLayoutParams();
				double height_ratio = 1.7;
				params_img.width = (int) (height_ratio * (double) params_img.height);
				viewHolder.cover.setLayoutParams(params_img);
				if (mrefreshImage) ToolBox.downloadImage(current.getBanner_1_url(), viewHolder.cover);
			} else {
				// Cover format uses the ToolBox overload with two true flags and an empty
				// image-type array, not the simpler call used for banners.
				if (mrefreshImage) ToolBox.downloadImage(current.getCover_url(), viewHolder.cover, true, true, new ToolBox.IMAGETYPE[0]);
			}
		}
		
		return convertView;
	}

	public boolean ismBanner_format() {
		return mBanner_format;
	}

	public void setmBanner_format(boolean mBanner_format) {
		this.mBanner_format = mBanner_format;
	}


	
}
