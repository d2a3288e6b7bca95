/*
 * Builds checkable list rows for video articles, showing a cover, two titles, a kind, an extra
 * info line, a csa image, a price label and a checkbox. Recycled rows reuse a ViewHolder kept in
 * the view tag, and every field is rebound on each getView call. Toggling a row's checkbox adds
 * the article to mCheckedList or removes it, then tells checkListener; both come from
 * CheckableBaseAdapter. setCheckVisible sets one flag that controls checkbox visibility on every
 * row.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class ListVideoAdapter extends CheckableBaseAdapter<Article>{
    
    Context context;
    /**
     * Starts false, so checkboxes stay hidden until setCheckVisible(true) is called. The flag is
     * applied to each row, including rows whose item is null.
     */
    boolean checkVisible = false;
    
    public ListVideoAdapter(Context context){
        super();        
        this.context = context;
        this.mCheckedList = new ArrayList<Article>();
    }
    
    /**
     * Only rows bound after this call pick up the new value; rows already on screen keep their old
     * checkbox visibility until getView runs for them again.
     */
    public void setCheckVisible (boolean forceCheckVisible){
        this.checkVisible = forceCheckVisible;
    }

    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        
        if(view == null){
          LayoutInflater li = LayoutInflater.from(this.context);
          view = li.inflate(R.layout.list_video_item, null);

          holder = new ViewHolder(); 
          
          holder.cover = (ImageView)view.findViewById(R.id.video_cover); 
          holder.title1 = (TextView)view.findViewById(R.id.video_title1);
          holder.title2 = (TextView)view.findViewById(R.id.video_title2);
          holder.category = (TextView)view.findViewById(R.id.video_category_txt);
          holder.extra = (TextView)view.findViewById(R.id.video_extra_txt);
          holder.csa = (ImageView)view.findViewById(R.id.video_csa); 
          holder.price = (TextView)view.findViewById(R.id.video_price_txt);
          holder.from = (TextView)view.findViewById(R.id.video_from_txt); 
          holder.check = (CheckBox)view.findViewById(R.id.video_checked); 
          
          view.setTag(holder);
        }
        else
          holder = (ViewHolder)convertView.getTag();
        
        // The cover is reset to the default image before this article's cover is requested, so a
        // recycled row does not keep the previous article's picture.
        ToolBox.pickupDefaultImage(R.drawable.default_cover, holder.cover);
        
        final Article article = getItemAtPosition(position);
        if(article != null){
            
            // Both typefaces are created from assets again on every bind of a non-null article.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            holder.title1.setTypeface(font);
            holder.title1.setText(article.getTitle());
            
            Typeface fontNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.title2.setTypeface(fontNormal);
            
            // A title2 that is null or holds the literal text "null" counts as missing and hides
            // the second title line.
            if(article.getTitle2() != null && article.getTitle2().compareTo("null") != 0){
                holder.title2.setVisibility(View.VISIBLE);
                holder.title2.setText(article.getTitle2());
            }
            else
                holder.title2.setVisibility(View.GONE);
            
            if(article.getKind() != null)
                holder.category.setText(article.getKind());
            // The price is cleared and "from" hidden first, so a row whose minimal price is null
            // or "null" does not keep the previous article's price.
            holder.price.setText("");
            holder.from.setVisibility(View.GONE);
            // There are three cases, checked in order. A universe parent id equal to "lbplay"
            // (ignoring case) shows the watch label whatever the price. A price of 0 shows the
            // free label. Any other price shows "from" with 5-pixel side margins and formats the
            // price through R.string.price; for example "2.99" gives 2.99f.
            if(article.getMinimalPrice() != null && article.getMinimalPrice().compareTo("null") != 0){
                float price = Float.parseFloat(article.getMinimalPrice());
                if(article.getUniverseParentId() != null && article.getUniverseParentId().equalsIgnoreCase("lbplay")){
                    ViewGroup.MarginLayoutParams mPrice = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                    // Margins are reset to zero in each branch because a recycled row may still
                    // carry the 5-pixel margins set by the priced branch.
                    mPrice.setMargins(0, 0, 0 ,0);
                    holder.price.setLayoutParams(mPrice);
                    holder.price.setText(R.string.watch);
                    holder.from.setVisibility(View.GONE);
                }
                else if(price == 0){
                    ViewGroup.MarginLayoutParams mPrice = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                    mPrice.setMargins(0, 0, 0 ,0);
                    holder.price.setLayoutParams(mPrice);
                    holder.price.setText(R.string.price_free);
                    holder.from.setVisibility(View.GONE);
                }
                else{
                    ViewGroup.MarginLayoutParams mPrice = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                    mPrice.setMargins(5, 0, 5 ,0);
                    holder.price.setLayoutParams(mPrice);
                    holder.from.setVisibility(View.VISIBLE);
                    holder.price.setText(String.format(this.context.getString(R.string.price), price));
                    
                }
            }
            
            // The extra line is built by chaining addInfoStr three times: production date with
            // countries, then the language selection, then the duration. Only the duration passes
            // a string resource (minutes); the other calls pass -1.
            String extraStr = StringUtils.addInfoStr(article.getProductionDate(), article.getProductionCountries(), -1, this.context);
            extraStr = StringUtils.addInfoStr(extraStr, article.getAnyLanguageSelection(), -1, this.context);
            extraStr = StringUtils.addInfoStr(extraStr, article.getDuration(), R.string.minutes, this.context);
            
            // When the result is null the text is left untouched, so a recycled row can still show
            // another article's extra info.
            if(extraStr != null)
                holder.extra.setText(extraStr);
            
            // A new listener is attached on every bind so that it captures this row's article
            // rather than the article a recycled row showed before.
            holder.check.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Membership is tested with contains and remove, so it relies on how Article
                    // defines equality. A second click removes an article that a first click
                    // added.
                    if(!mCheckedList.contains(article))
                        mCheckedList.add(article);
                    else
                        mCheckedList.remove(article);
                    if(checkListener != null)
                        checkListener.updateOnCheck();
                }
            });
            
            // The recycled CheckBox keeps its old checked state, so that state is set again from
            // mCheckedList on every bind.
            if(mCheckedList != null && mCheckedList.contains(article))
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);
            
            holder.csa.getDrawable().setLevel(article.getCsa());
            holder.csa.setVisibility(article.getCsa() == 1 ? View.GONE : View.VISIBLE);
            
            ToolBox.downloadImage(article.getCover(), holder.cover);

        }
        
        if(checkVisible == true)
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.GONE);
        
        return view;
        
    }

    /**
     * These fields are package-private, unlike ListEpisodeAdapter's public holder fields.
     */
    public class ViewHolder {
        ImageView cover;
        TextView  title1;
        TextView  title2;
        TextView  category;
        TextView  extra;
        ImageView csa;
        TextView  price;
        TextView  from;
        CheckBox  check;
    }
}
