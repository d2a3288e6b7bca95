/*
 * Renders Article items as grid cells with cover, titles, a metadata line, price, a rating badge,
 * and a checkbox. The checkbox adds the article to, or removes it from, the checked list inherited
 * from CheckableBaseAdapter. Each cell's ViewHolder is kept in the view tag so recycled cells skip
 * findViewById. Clicking a box updates mCheckedList and notifies checkListener, and getView
 * re-derives every box's checked state from that list, so the list is the source of truth.
 * setCheckVisible shows or hides the boxes for all cells.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ToolBox;
import com.android.toolbox.adapters.CheckableBaseAdapter;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.utils.StringUtils;

import java.util.ArrayList;

public class GridVideoListAdapter extends CheckableBaseAdapter<Article> {

	Context context;
	boolean checkVisible = false;
	
	public class ViewHolder {

		CheckBox check;
		ImageView cover;
		TextView title1;
		TextView title2;
		TextView title_extra1;
		TextView price;
		TextView summary;
		ImageView csa;
		TextView from;
	}
	
	public GridVideoListAdapter(Context c) {		
		context = c;
		// Starts with an empty checked list, which the click handler and getView both use.
		this.mCheckedList = new ArrayList<Article>();
	}

    public void setCheckVisible(boolean force) {
        checkVisible = force;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
        int layout = R.layout.grid_video_list_item;

		if (convertView == null) {
				// Inflated without a parent, so the root's XML layout parameters are not resolved
				// against the grid.
				convertView = LayoutInflater.from(context).inflate(layout, null);
				viewHolder = new ViewHolder();
				
				viewHolder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
				viewHolder.title1 = (TextView) convertView.findViewById(R.id.video_title1);
				viewHolder.title2 = (TextView) convertView.findViewById(R.id.video_title2);
				viewHolder.title_extra1 = (TextView) convertView.findViewById(R.id.video_extra_title1);
				viewHolder.price = (TextView) convertView.findViewById(R.id.video_price);
				viewHolder.summary = (TextView) convertView.findViewById(R.id.video_summary_txt);
				viewHolder.csa = (ImageView) convertView.findViewById(R.id.video_csa);
				viewHolder.from = (TextView) convertView.findViewById(R.id.video_from);
				viewHolder.check = (CheckBox) convertView.findViewById(R.id.video_checked);
				
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// You must apply defalt image first
		// It is very important because Android reuse old image Bitmap for current ImageView for new image when the UI show.
		ToolBox.pickupDefaultImage(R.drawable.default_cover, viewHolder.cover);
		
		Article current = this.getItemAtPosition(position);
		if (current != null) {


			// A null title leaves a recycled cell's previous text in place, while title2 and the
			// summary are cleared. The summary view is null-checked, so a layout without it still
			// binds.
			if (current.getTitle() != null) viewHolder.title1.setText(current.getTitle());
			if (current.getTitle2() != null) viewHolder.title2.setText(current.getTitle2());
			else viewHolder.title2.setText("");

			if (current.getSynopsis() != null && viewHolder.summary != null) viewHolder.summary.setText(current.getSynopsis());
			else if (viewHolder.summary != null) viewHolder.summary.setText("");


            // Builds the metadata line by folding each value into the previous string with
            // StringUtils.addInfoStr. Only the first production country is kept, e.g. "FR,BE"
            // contributes "FR".
            String textextra = StringUtils.addInfoStr(current.getProductionDate(), current.getProductionCountries().split(",")[0],-1, context);
            textextra = StringUtils.addInfoStr(textextra, current.getKind(),-1, context);
            textextra = StringUtils.addInfoStr(textextra, current.getDuration(),-1, context);
            textextra = StringUtils.addInfoStr(textextra, current.getAnyLanguageSelection(),-1, context);
            viewHolder.title_extra1.setText(textextra);

			// The literal text "null" counts as a missing price. Items whose parent universe is
			// lbplay show the watch label. Otherwise a price of 0 shows the free label, and any
			// other value is formatted through R.string.price with the "from" label and 5-pixel
			// side margins. Margins are set in every branch because recycled cells keep earlier
			// layout params.
			if (current.getMinimalPrice() != null && current.getMinimalPrice().compareTo("null") != 0) {

				float pr = Float.parseFloat(current.getMinimalPrice());

                if (current.getUniverseParentId() != null && current.getUniverseParentId().equalsIgnoreCase("lbplay")) {
                    ViewGroup.MarginLayoutParams mly = (ViewGroup.MarginLayoutParams)viewHolder.price.getLayoutParams();
                    mly.setMargins(0,0,0,0);
                    viewHolder.price.setLayoutParams(mly);
                    viewHolder.price.setText(R.string.watch);
                    viewHolder.from.setVisibility(View.GONE);
                } else {
                    if (pr == 0) {
                        ViewGroup.MarginLayoutParams mly = (ViewGroup.MarginLayoutParams) viewHolder.price.getLayoutParams();
                        mly.setMargins(0, 0, 0, 0);
                        viewHolder.price.setLayoutParams(mly);
                        viewHolder.price.setText(R.string.price_free);
                        viewHolder.from.setVisibility(View.GONE);
                    } else {
                        ViewGroup.MarginLayoutParams mly = (ViewGroup.MarginLayoutParams) viewHolder.price.getLayoutParams();
                        mly.setMargins(5, 0, 5, 0);
                        viewHolder.price.setLayoutParams(mly);
                        viewHolder.from.setVisibility(View.VISIBLE);

						viewHolder.price.setText(String.format(context.getString(R.string.price), pr));
                    }
				}
			} else {
				viewHolder.price.setText("");
				viewHolder.from.setVisibility(View.GONE);
			}

			// The article goes on the checkbox tag, and the listener reads it back from the
			// clicked view, so it toggles the article currently bound to the cell.
			viewHolder.check.setTag(current);
			viewHolder.check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        Article a = (Article) v.getTag();
                        // contains and remove rely on Article's equals.
                        if (!mCheckedList.contains(a)) {
                            mCheckedList.add(a);
						} else {

                            mCheckedList.remove(a);
						}

                        if (checkListener != null) checkListener.updateOnCheck();
					}
			});

            // The checked state is always reset here because recycled checkboxes keep their
            // previous state.
            if (mCheckedList != null && mCheckedList.contains(current)) {
                viewHolder.check.setChecked(true);
            } else {
                viewHolder.check.setChecked(false);
            }



            // The rating becomes the drawable's level, which picks the badge image; a rating of 1
            // hides the badge.
            int csa = current.getCsa();
            viewHolder.csa.getDrawable().setLevel(csa);
            viewHolder.csa.setVisibility((csa != 1) ? View.VISIBLE : View.GONE);

			ToolBox.downloadImage(current.getCover(), viewHolder.cover);
		}

        // Visibility is applied even when the item is null, so every cell follows the current
        // checkVisible value.
        if (checkVisible) {
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            viewHolder.check.setVisibility(View.GONE);
        }

		return convertView;
	}

}
