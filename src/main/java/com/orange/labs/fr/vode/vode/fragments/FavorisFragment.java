/*
 * Shows the user's bookmarked articles in a grid and lets them delete several at once. The adapter
 * is chosen by device type: two columns on tablets and one on phones. After the activity is
 * created, bookmarks load through DataManager, unless RightAccessManager reports the user is not
 * logged in or showBadConnexionStatusMessage returns true. A delete action works in two presses.
 * The first turns on select mode, with checkboxes and an action-bar spinner showing the checked
 * count; the second asks for confirmation, and onDialogOk deletes, clears the checks, reloads and
 * leaves select mode. selectMode, deletedArticleList and deletedNumber carry state across these
 * calls.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.toolbox.Log;
import com.android.toolbox.adapters.CheckableBaseAdapter;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.AbstractActivity;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.adapter.GridVideoListAdapter;
import com.orange.labs.fr.vode.vode.adapter.ListVideoAdapter;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * FavorisFragment class of the application. This class display the list of
 * all favorite articles for the user.
 */
public class FavorisFragment extends AbstractFragment  implements AdapterView.OnItemClickListener, View.OnClickListener, ActionBar.OnNavigationListener, AbstractActivity.OKDialogListener,CheckableBaseAdapter.CheckItemsListener{

    /**
     * The String TAG of the class.
     */
    private final static String TAG = FavorisFragment.class.getSimpleName();

    /**
     * The GridView to display favorite items.
     */
    private GridView mListFavoris;

    /**
     * The Adapter to display favorite articles.
     */
    private CheckableBaseAdapter<Article> mAdapter;

    /**
     * The RelativeLayout to display no result for user with his favorite articles.
     */
    private RelativeLayout mFavoritesNoresult;

    /**
     * True while the list shows checkboxes. deleteCheckedFavorite sets it, a successful delete or
     * an empty selection clears it, and onResume reapplies it.
     */
    private boolean selectMode;

    /**
     * The bottom bar and its button are set only on phones and stay null on tablets, which is why
     * each use checks for null.
     */
    private RelativeLayout mbottomBar;
    private Button mBottomButton;
    /**
     * Number of articles removed by the last delete. The reload that follows shows it in a toast,
     * and onResume resets it to zero so the toast is not repeated.
     */
    private int deletedNumber = 0;
    private SpinnerAdapter mDeleteSpinnerAdapter;
    /**
     * Checked articles captured by updateOnCheck or deleteCheckedFavorite; onDialogOk sends
     * exactly this list to deleteBookmarks.
     */
    private List<Article> deletedArticleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_favoris, container, false);

        mListFavoris = (GridView) rootView.findViewById(R.id.list_videos_favoris);
        mFavoritesNoresult = (RelativeLayout) rootView.findViewById(R.id.favorites_noresult);
        TextView nofav_txt = (TextView) rootView.findViewById(R.id.txt_nofavorite);
        nofav_txt.setText(Html.fromHtml(getResources().getString(R.string.nofavorite)));
        // Each new view starts outside select mode with an empty selection.
        selectMode = false;
        deletedArticleList = new ArrayList<Article>();
        // Invalidating the options menu makes onPrepareOptionsMenu run again with this fragment's
        // rules.
        getActivity().supportInvalidateOptionsMenu();
        if (!VODE.isTablet(getActivity())) {
            mbottomBar = (RelativeLayout)rootView.findViewById(R.id.bottom_bar_layout);
            mbottomBar.setVisibility(View.VISIBLE);
            mBottomButton = (Button) rootView.findViewById(R.id.button_delete);
            mBottomButton.setOnClickListener(this);
        }
        return rootView;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // Phones delete through the bottom bar, so the activity's menu items are turned off;
        // tablets use the delete item in the action bar.
        if(!VODE.isTablet(getActivity())){
            // Deactivate the activity's menu items
            ((MainActivity)getActivity()).toggleMenuItems(false);
        }
        else {
        	// Activate the delete menu item
        	MenuItem menuItemDelete = menu.findItem(R.id.menu_favorite_delete);
        	menuItemDelete.setVisible(true);
            menuItemDelete.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListFavoris comes from onCreateView, so nothing is set up if that view was not found.
        if (mListFavoris != null) {
            mListFavoris.setOnItemClickListener(this);
            
            if (VODE.isTablet(getActivity())) {
                mListFavoris.setNumColumns(2);
                mAdapter = new GridVideoListAdapter(getActivity().getBaseContext());
            }
            else {
                mListFavoris.setNumColumns(1);
                mAdapter = new ListVideoAdapter(getActivity().getBaseContext());
            }

            // The fragment listens for check changes so updateOnCheck can refresh the selection
            // count in the spinner.
            mAdapter.setCheckListener(this);
            mListFavoris.setAdapter(mAdapter);

            // When either condition holds, no request is sent and only the empty-state layout is
            // shown.
            if (RightAccessManager.getInstance().showBadConnexionStatusMessage() || !RightAccessManager.getInstance().isLogged()) {

                mFavoritesNoresult.setVisibility(View.VISIBLE);
            }
            else {
                getBoorkmarks();
            }
        }
    }
    
    /**
     * Load the user's favorite articles. Then input them in the adapter.
     */
    private void getBoorkmarks() {

        // Get user bookmark articles
        ((MainActivity)getActivity()).popupProgressDialog();
        // The callbacks can arrive after the fragment is detached, so isAdded guards the calls
        // that need the activity.
        DataManager.getInstance().getBookmarks(getActivity().getBaseContext(),new DataManager.UpdateBookmarksDataInterface() {
            @Override
            public void onError(String message) {
                if (isAdded()) {
                    ((MainActivity)getActivity()).dismissProgressDialog();
                }
                // On error, display no articles to the user.
                mFavoritesNoresult.setVisibility(View.VISIBLE);
                mListFavoris.setVisibility(View.GONE);
                if (mbottomBar!= null)
                    mbottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onBookmarksComplete(List<Article> articles) {
                if (isAdded()) {
                    ((MainActivity)getActivity()).dismissProgressDialog();
                    // A non-empty result shows the list and bottom bar; an empty one still goes to
                    // the adapter, so stale rows are cleared before the empty state is shown.
                    if (articles.size() > 0) {
                        mFavoritesNoresult.setVisibility(View.GONE);
                        mListFavoris.setVisibility(View.VISIBLE);
                        if (mbottomBar!= null)
                            mbottomBar.setVisibility(View.VISIBLE);
                        mAdapter.setData(articles);
                    }
                    else {
                        // If no article, display no articles to the user.
                        mAdapter.setData(articles);
                        mFavoritesNoresult.setVisibility(View.VISIBLE);
                        mListFavoris.setVisibility(View.GONE);
                        if (mbottomBar!= null)
                            mbottomBar.setVisibility(View.GONE);
                    }
                    // deletedNumber is above zero only when this load follows a delete; for
                    // example, after deleting 3 articles the x_favorites_deleted string is
                    // formatted with 3.
                    if (deletedNumber > 0){
                        Toast.makeText(getActivity(), getResources().getString(R.string.x_favorites_deleted, deletedNumber), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get Article from the adapter by giving the position of the article in the list.
        if (mListeningActivity != null) {
            // The clicked row's position indexes the adapter's data; the article is passed to the
            // listening activity to be played.
            Article article = mAdapter.getItemAtPosition(position);

            mListeningActivity.showVideo(article);
        }
    }

    /**
     * The first call enters select mode; a later call either leaves it (nothing checked) or asks
     * for confirmation of the checked articles.
     */
    public void deleteCheckedFavorite() {
        if (!selectMode) {
            // The spinner is built before the mode switch so list navigation already has an
            // adapter when setDisplayMode turns it on.
            updateOnCheck();
            selectMode = true;
            setDisplayMode(selectMode);
        }
        else {
            deletedArticleList = mAdapter.getCheckedData();

            if (deletedArticleList.size() == 0) {
                selectMode = false;
                setDisplayMode(selectMode);
            }
            else {
                String confirmMessage;
                // One checked article uses the singular confirmation string; two or more use the
                // plural.
                if (deletedArticleList.size() > 1)
                    confirmMessage = getResources().getString(R.string.delete_x_favorites_plural_confirm,deletedArticleList.size());
                else
                    confirmMessage = getResources().getString(R.string.delete_x_favorites_signular_confirm,deletedArticleList.size());
                ((MainActivity)getActivity()).popupMessage(getResources().getString(R.string.delete_x_favorites_title), confirmMessage, this);
            }
        }
    }

    /**
     * Shows or hides the row checkboxes and switches the action bar between the spinner (select
     * mode) and the plain Favoris title.
     */
    private void setDisplayMode(boolean isModeSuppress){
        if (mAdapter instanceof ListVideoAdapter) {
            ((ListVideoAdapter)mAdapter).setCheckVisible(isModeSuppress);
        }
        else if (mAdapter instanceof GridVideoListAdapter) {
            ((GridVideoListAdapter)mAdapter).setCheckVisible(isModeSuppress);
        }

        // Rows are redrawn so the checkbox visibility change takes effect on views already on
        // screen.
        mAdapter.notifyDataSetChanged();

        ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();

        // The action bar is touched only while the fragment is visible, so a hidden fragment does
        // not change another screen's title.
        if (isVisible()) {
            if (isModeSuppress) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
                ((AppCompatActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            } else {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.favoris);
                ((AppCompatActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public void updateOnCheck() {
        // Builds two spinner entries: the checked count, then select-all. For example, 0 or 1
        // checked gives the count with the singular string, and 3 checked gives "3 " followed by
        // the plural string.
        List<String> spinnerValueList = new ArrayList<String>();

        deletedArticleList = mAdapter.getCheckedData();
        if (deletedArticleList.size() <= 1)
            spinnerValueList.add(deletedArticleList.size() + " " + getResources().getString(R.string.selectSingularVideo));
        else
            spinnerValueList.add(deletedArticleList.size() + " " + getResources().getString(R.string.selectPluralVideos));
        spinnerValueList.add(getResources().getString(R.string.selectAllVideos));

        // A new adapter is made on every check change because the count text is fixed when the
        // list is built.
        mDeleteSpinnerAdapter = new CustomSpinneradapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerValueList);

        ((AppCompatActivity)getActivity()) .getSupportActionBar().setListNavigationCallbacks(mDeleteSpinnerAdapter, this);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {





        // Position 1 is select-all: every article in the adapter is copied into the checked list,
        // rows are redrawn, and the spinner is rebuilt so its count matches. Position 0, the count
        // entry, changes nothing.
        if (itemPosition == 1) {
            List<Article> deleted = new ArrayList<Article>();
            for (Article a:mAdapter.getData()) {
                deleted.add(a);
            }
            mAdapter.setCheckedData(deleted);
            mAdapter.notifyDataSetChanged();
            updateOnCheck();
        }

        // The selection is reported as handled for either position.
        return true;
    }

    private class CustomSpinneradapter extends ArrayAdapter<String> {
        private FavorisFragment m_clickListener;
        private Context m_cContext = null;

        public CustomSpinneradapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            m_cContext = context;
        }

        // Always show the first entry (the selection count) as the spinner title
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(0, convertView, parent);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown uses the real position, so it still offers both entries while the
            // closed spinner keeps showing the count.
            View v = super.getDropDownView(position, convertView, parent);
            return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The delete item and the home button both lead to deleteCheckedFavorite. In select mode,
        // home therefore acts as the second press: it confirms a deletion, or leaves select mode
        // when nothing is checked.
        switch (item.getItemId()) {
            case R.id.menu_favorite_delete:
            case android.R.id.home:
                Log.e("delete Favorite clicked on action bar");
                deleteCheckedFavorite();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deletedNumber = 0;
        // Reapplies the saved mode, because onPause restored the normal display without clearing
        // selectMode.
        setDisplayMode(selectMode);

    }
    @Override
    public void onPause() {
        super.onPause();
        // Only the display is reset; selectMode keeps its value so returning to the fragment
        // restores select mode.
        setDisplayMode(false);
    }

    @Override
    public void onDialogOk() {
        ((MainActivity)getActivity()).popupProgressDialog();
        // The application context is passed because the request may outlive this fragment's
        // activity.
        DataManager.getInstance().deleteBookmarks(getActivity().getApplicationContext(), deletedArticleList, new DataManager.UpdateDeleteBookmarksDataInterface() {
            @Override
            public void onError(String message) {
                if (isAdded()) {
                    ((MainActivity)getActivity()).dismissProgressDialog();
                    ((MainActivity)getActivity()).popupError(getResources().getString(R.string.delete_favorites_error));
                }
            }

            @Override
            public void onDeleteBookmarksComplete(List<Article> articles) {
                // The count of deleted articles comes from the response, not from the size of the
                // request list.
                deletedNumber = articles.size();
                // Uncheck deleted articles
                for (int i = 0; i < mListFavoris.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox)mListFavoris.getChildAt(i).findViewById(R.id.video_checked);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }

                // The checked list is cleared before the reload, so the new data starts with
                // nothing selected.
                mAdapter.setCheckedData(new ArrayList<Article>());
                // Reloading refreshes the list and, with deletedNumber set, shows the deletion
                // toast.
                if (isAdded())
                    getBoorkmarks();
                selectMode = false;
                if (isAdded())
                    setDisplayMode(selectMode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.e("delete Favorite clicked in bottom bar");
        // Only the bottom-bar delete button is handled; on tablets mBottomButton is null and the
        // click is ignored.
        if (mBottomButton != null && v.getId() == mBottomButton.getId()) {
            deleteCheckedFavorite();
        }
    }

}
