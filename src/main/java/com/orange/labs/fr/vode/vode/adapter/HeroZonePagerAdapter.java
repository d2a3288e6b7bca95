/*
 * Builds the pages of a swipeable strip of featured articles: each page inflates one hero layout,
 * resizes its picture on tablets, then binds the article's rating icon, title, synopsis and a
 * picture URL chosen from several fallbacks. Taps on the picture or on the text area go to the
 * optional callback with the page position. getHeight measures a fresh, unbound copy of the same
 * layout, so a caller can size the pager before any page exists.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.ToolBox;
import com.android.toolbox.adapters.AbstractPagerAdapter;
import com.android.toolbox.listeners.OnCustomClickListener;
import com.android.toolbox.listeners.OnCustomClickListenerInterface;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;

/*****************************************************************************************
 * ZONE "A LA UNE"
 * Pager which aims to manage 'A la Une' items
 ****************************************************************************************/
public class HeroZonePagerAdapter extends AbstractPagerAdapter<Article> {
    private static final String TAG = HeroZonePagerAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * When true and the platform is Honeycomb or later, each page's picture is switched to a
     * software layer.
     */
    private boolean mIsSoftwareRendered;
    /**
     * Null when built with the two-argument constructor, and then no click listeners are attached.
     */
    private OnCustomClickListenerInterface mCallback;

    public HeroZonePagerAdapter(Context context, boolean softwareRendered) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIsSoftwareRendered = softwareRendered;
    }

    public HeroZonePagerAdapter(Context context, boolean softwareRendered,
                                OnCustomClickListenerInterface callback) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIsSoftwareRendered = softwareRendered;
        mCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is added to the container before binding and returned as its own key. A page
        // whose article is null therefore still stays in the pager and shows the layout's
        // defaults.
        View item = mInflater.inflate(R.layout.item_zone_hero, null);
        container.addView(item);

        TextView title = (TextView) item.findViewById(R.id.txt_title);
        TextView desc = (TextView) item.findViewById(R.id.txt_desc);
        ImageView picture = (ImageView) item.findViewById(R.id.img_thumb);
        ImageView play = (ImageView) item.findViewById(R.id.img_play);
        ImageView csa = (ImageView) item.findViewById(R.id.video_csa);
        ImageView overlay = (ImageView) item.findViewById(R.id.img_overlay);

        ViewGroup textLayout = (ViewGroup) item.findViewById(R.id.layout_texte);


        if (VODE.isTablet(mContext)){
            // on tablets, three 16:9 images fit across the screen width
            DisplayMetrics metrics   = new DisplayMetrics();
            ((MainActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int marginPixel = ((MainActivity)mContext).getResources().getDimensionPixelSize(R.dimen.lists_margin);
            // The context must be a MainActivity here, because it is cast to read the display
            // size. Four margins come off the screen width, the rest is split in three, and the
            // height keeps 16:9. With integer division, a 1280 px screen and a 16 px margin give
            // (1280 - 64) / 3 = 405 wide by 405 * 9 / 16 = 227 high.
            int imageWidth = (screenWidth - 4 * marginPixel) / 3;
            int imageHeight = (imageWidth * 9) / 16;
            RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) picture.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            picture.setLayoutParams(params);
            // The overlay gets the same params object, so it takes exactly the picture's size.
            overlay.setLayoutParams(params);
        }


        Article article = mData.get(position);
        if (article == null) {
            Log.e(TAG, "instantiateItem | oups item is null");
        } else {
            // play icon
            play.setVisibility(View.GONE);
            // csa icon
            csa.getDrawable().setLevel(article.getCsa());
            // The drawable level is set to the article's rating before this check, and a rating of
            // 1 hides the icon altogether.
            if (article.getCsa() == 1) {
                csa.setVisibility(View.GONE);
            } else {
                csa.setVisibility(View.VISIBLE);
            }

            // title
            if (article.getTitle() != null) {
                Typeface lightFace = Typeface.createFromAsset(mContext
                        .getAssets(), "fonts/Roboto-Light.ttf");

                // Html.fromHtml decodes entities and strips the markup, and toString then drops
                // any styling spans left over.
                title.setText(Html.fromHtml(article.getTitle()).toString());
                title.setTypeface(lightFace);
            }

            // A null or empty synopsis collapses the description view, so no blank space is left
            // where it would go.
            if (!TextUtils.isEmpty(article.getSynopsis())) {
                Typeface regularFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");

                desc.setText(Html.fromHtml(article.getSynopsis()).toString());
                desc.setTypeface(regularFace);
                desc.setVisibility(View.VISIBLE);
            } else desc.setVisibility(View.GONE);

            // thumbnail
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && mIsSoftwareRendered) {
                // Software rendering turned on
                picture.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // The default banner is requested before any URL is looked up, so this call happens
            // even when no usable URL is found.
            ToolBox.pickupDefaultImage(R.drawable.default_banner_1, picture);

            String thumb = article.getBanner();

            // The banner field wins when it is non-null. Otherwise the first non-null of banner 3,
            // banner 2, banner 1, cover URL and cover is used. A banner that is non-null but empty
            // stops this fallback, and the emptiness check below then skips the download.
            if (thumb == null) {
                if (article.getBanner_3_url() != null)
                    thumb = article.getBanner_3_url();
                else if (article.getBanner_2_url() != null)
                    thumb = article.getBanner_2_url();
                else if (article.getBanner_1_url() != null)
                    thumb = article.getBanner_1_url();

                else if (article.getCover_url() != null)
                    thumb = article.getCover_url();
                else if (article.getCover() != null)
                    thumb = article.getCover();
            }
            if (!TextUtils.isEmpty(thumb))
                ToolBox.downloadImageWithoutFade(thumb, picture);
            // click listeners
            if (mCallback != null) {
                // Both listeners carry this page's position, which is the index into the adapter's
                // data.
                picture.setOnClickListener(new OnCustomClickListener(mCallback, position));
            }
            if (mCallback != null) {
                textLayout.setOnClickListener(new OnCustomClickListener(mCallback, position));
            }
        }
        return item;
    }

    /**
     * Each call inflates a new view and measures it with unspecified width and height specs. The
     * result is the layout's natural height from its XML dimensions, with no tablet resizing and
     * no article text.
     */
    public int getHeight(){
        View view = mInflater.inflate(R.layout.item_zone_hero, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        Log.e(TAG, "param height " + params.height);
        Log.e(TAG, "param width " + params.width);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        int value = view.getMeasuredHeight();
        Log.e(TAG, "item height:" + value);
        return value;
    }



}
