/*
 * Runs the main screen of a video catalog client: a toolbar with search and an account popup, a
 * navigation drawer, and one fragment container whose content pushFragment replaces. onCreate
 * builds the toolbar, the tab holders and the drawer toggles, and starts a version check whose
 * update level chooses between a blocking update dialog and an implicit login, then selects the
 * home tab. Launch extras from another app or a push notification wait in bundle until
 * manageBundle turns them into a tab, a video sheet, a season sheet or a category list. Details,
 * search, payment, terminal registration and playback run as DataManager, PurchaseManager and
 * PlayManager tasks that report back through the listener methods implemented here. The static
 * currentCatalogId is shared state that detail requests save and restore, and selectTabIndex
 * resets it.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.fragments.AbstractDialogFragment;
import com.android.toolbox.listeners.DismissDialogListener;
import com.android.toolbox.managers.CustomFragmentManager;
import com.android.toolbox.utils.TagHolders;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.helpers.AppRater;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;
import com.orange.labs.fr.vode.vode.adapter.NavDrawerListAdapter;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.core.GetSearchTask;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.NavDrawerItem;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.fragments.ALaUneFragment;
import com.orange.labs.fr.vode.vode.fragments.AboutFragment;
import com.orange.labs.fr.vode.vode.fragments.AbstractFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogCGVFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogMessageFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogOTVPFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogPaymentInfoFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogQualityFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogTargetFragment;
import com.orange.labs.fr.vode.vode.fragments.FavorisFragment;
import com.orange.labs.fr.vode.vode.fragments.ListSearchResultFragment;
import com.orange.labs.fr.vode.vode.fragments.ListVideoFragment;
import com.orange.labs.fr.vode.vode.fragments.MyVideoRentsNewTVFragment;
import com.orange.labs.fr.vode.vode.fragments.SeasonSheetFragment;
import com.orange.labs.fr.vode.vode.fragments.VideoSheetFragment;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;
import com.orange.labs.fr.vode.vode.managers.VODEVersionManager;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;
import com.orange.labs.fr.vode.vode.utils.SSDPDiscovery;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the manager listener interfaces so that each asynchronous task (search words and
 * results, payment info, play info, trailer info, TV transfer, terminal registration and video
 * order) reports its outcome straight back to this activity. Task results usually lead to another
 * task, a dialog or a pushed fragment.
 */
public class MainActivity extends AbstractActivity implements DismissDialogListener,
        DataManager.UpdateArticlesSearchDataInterface, DataManager.UpdateWordsSearchDataInterface,
        RightAccessManager.OnAuthentPopupListener, PurchaseManager.OnGetPaymentInfoTaskListener,
        PlayManager.GetPlayInfoTaskListener, PlayManager.GetPlayTrailerTaskListener, PlayManager.GetTransferTVTaskListener,
        PurchaseManager.OnRegisterTerminalTaskListener, PurchaseManager.OrderVideoTaskListener
{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Package name that isOTVPInstalled looks up and goToOTVP launches through the package
     * manager's launch intent.
     */
    public static final String OTVP_PACKAGE = "com.orange.owtv";

    /**
     * Page names that manageBundle compares, as exact and case-sensitive strings, against the
     * pageName extra or the pageName deep-link query parameter.
     */
    public static final String MF_FROM_DEEPLINK = "MesFavoris";
    public static final String MV_FROM_DEEPLINK = "MesVideos";
    public static final String MC_FROM_DEEPLINK = "MonCompte";
    public static final String C_FROM_DEEPLINK = "Catalogue";
    public static final String FF_FROM_DEEPLINK = "FicheFilm";
    public static final String FS_FROM_DEEPLINK = "FicheSaison";
    public static final String FC_FROM_DEEPLINK = "FicheCategorie";

    /**
     * Each key is read both as an intent extra key and as a deep-link query parameter name, so the
     * strings must match what senders put in either place, spelling included.
     */
    public static final String EXTRA_PAGENAME_FROM_DEEPLINK    = "pageName";
    public static final String EXTRA_ARTICLEID_FROM_DEEPLINK   = "articleId";
    public static final String EXTRA_CATID_FROM_DEEPLINK       = "catalogId";
    public static final String EXTRA_SERVICE_FROM_DEEPLINK     = "serviceCode";
    public static final String EXTRA_VIDEOID_FROM_DEEPLINK     = "videoId";
    public static final String EXTRA_SEASONID_FROM_DEEPLINK    = "seosonId";
    public static final String EXTRA_CATEGORYID_FROM_DEEPLINK  = "categoryId";
    public static final String EXTRA_UNIVERSEID_FROM_DEEPLINK  = "universeId";

    /**
     * Request code that playVOD and playTrailer pass to startActivityForResult; onActivityResult
     * acts only on results carrying this code.
     */
    public static final int VIDEO_ACTIVITY = 0;
    /**
     * The single container that every pushFragment call fills and that getCurrentMainFragment
     * reads back.
     */
    public final static int ID_FRAMELAYOUT_MAIN = R.id.fragment_container;

    /**
     * Tab indices double as ids in mTabHolder and are compared with the drawer positions passed to
     * selectTabIndex.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_VIDEOS = 1;
    public static final int TAB_FAVORITES = 2;
    public static final int TAB_ACCOUNT = 3;
    public static final int TAB_ABOUT = 4;

    /**
     * Set when the launch extras contain a "method" value. While it is true, pressing back on the
     * home fragment hands off to the other app through checkIfFromOTVP instead of leaving
     * normally.
     */
    public boolean fromOTVP = false;

    /**
     * Non-null while a search result list is on screen. selectTabIndex and collapseSearch clear
     * it, expandSearch and onGetSearchArticles set it, and the search collapse listener branches
     * on it.
     */
    private ListSearchResultFragment currentSearch = null;
    /**
     * Maps each tab index to its tab view and to a fragment. onCreate only gives TAB_HOME a
     * fragment instance; the other tabs hold null and selectTabIndex builds their fragments on
     * demand.
     */
    private TagHolders<CheckableRelativeLayout, Fragment> mTabHolder;
    /**
     * Starts at -1 so that the first selectTabIndex(TAB_HOME) with index checking enabled is not
     * mistaken for a repeated tap on the current tab.
     */
    private int mCurrentTab = -1;
    /**
     * True only for the duration of the selectTabIndex call made from onBackPressed; it lets that
     * call update the title and drawer check without pushing a new fragment on top of the one just
     * revealed.
     */
    private boolean mIsBackStacking = false;
    /**
     * Static, so every instance and other classes see the same value. showVideo(Article) and
     * showSeason(Article) swap in the article's catalog id during their request and restore the
     * saved value afterwards.
     */
    public static String currentCatalogId = "2424VIDEO";

    private TypedArray navMenuIcons;
    private String[] navMenuTitles;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Launch extras waiting for manageBundle. onCreate and onNewIntent fill it, and manageBundle
     * sets it back to null once it has been handled.
     */
    private Bundle bundle;
    /**
     * mDrawerToggle is the toggle registered as the drawer listener and driven by back-stack
     * changes; mDrawerToggleWithoutBars has empty callbacks and only receives configuration
     * changes.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBarDrawerToggle mDrawerToggleWithoutBars;

    /**
     * Preference key whose boolean value, default true, onCreate copies into
     * askBeforeLeavingForOTVP; goToOTVP reads that flag to decide whether to ask before switching
     * apps.
     */
    public static String KEY_ASK_BEFORE_LEAVING = "otvpAsk";
    public static boolean askBeforeLeavingForOTVP = true;

    // slide menu items
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter NavDrawerAdapter;

    /**
     * All of these are assigned in onCreateOptionsMenu and are null before it runs.
     * toggleMenuItems, showFavoriteMenuItem, toggleMenuItemAccount and toggleFavoriteMenuItem
     * dereference them directly, so they may only be called after the options menu has been
     * created.
     */
    private MenuItem mMenuItemFavorite, mMenuItemFavoriteSet,
            mMenuItemDelete, mMenuItemAccount, mMenuItemSearch, mMenuItemAccountName;
    private MenuItem mMenuItemOrangeTV;

    private ActionBar mActionBar;

    /**
     * The account popup and its views are created once by createPopupWindowAccount and refilled
     * from the current user each time the account menu item is tapped.
     */
    private PopupWindow mPopupWindowAccount;
    private TextView mPopupMenuAccountText1;
    private TextView mPopupMenuAccountText2;
    private TextView mPopupMenuAccountText3;
    private Button mPopupChangeAccount;
    /**
     * Text field inside the search action view; it exists only after onCreateOptionsMenu, and the
     * drawer toggle's open callback uses it.
     */
    private AutoCompleteTextView mSearchView;
    private Toolbar mToolbar;
    private LinearLayout        mSearchDelete;

    /**
     * Set by showTrailer when the trailer was not started from a video sheet; onResume consumes it
     * once to reopen the sheet for the current article.
     */
    private boolean showVideoSheetWhenResuming = false;
    String simpleLogger = "";

    /**
     * Writes s to the Android info log under a fixed tag and prefix.
     */
    public void traceForOrange(String s, boolean showpopup)
    {
        android.util.Log.i("TRACE AUTHENT VODE", "TRACE AUTHENT VODE : " + s);
    }

    /**
     * Shows a plain message dialog under the fragment tag "dialog", or updates the one already
     * there. The cast in the reuse branch requires that whatever currently holds that tag is a
     * DialogMessageFragment. A reused dialog keeps its old title; only the description changes.
     */
    public DialogFragment popupSimpleLog(final String title, final String description)
    {

        Fragment prev = null;
        DialogMessageFragment frag;
        if((prev = mCustomFragmentManager.getFragmentManager().findFragmentByTag("dialog")) != null)
        {
            frag = (DialogMessageFragment) prev;
            // Html.fromHtml followed by toString drops the markup, so the dialog receives plain
            // text without links or styling.
            frag.setDescription(Html.fromHtml(description).toString());
        }
        else
        {
            frag = new DialogMessageFragment();
            frag.setTitle(title);
            frag.setDescription(Html.fromHtml(description).toString());
            frag.setOkButton(getString(R.string.ok), new AbstractDialogFragment.OnClickListener()
            {

                @Override
                public void onClick(DialogFragment dialog, int which)
                {
                }
            });
            // Only a newly built dialog is shown; a reused one is already on screen.
            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
        }
        return frag;
    }

    /**
     * Inflates one tab view, fills its title and icon, and registers the tab's layout and fragment
     * in mTabHolder under id. The stored name later becomes the toolbar title in selectTabIndex.
     * Text size depends on the device: phones get 12 when the display is at least 600 pixels wide
     * and 10 below that, so a 720-pixel phone gets 12 and a 480-pixel one gets 10; tablets always
     * get 16. The returned layout is the registered one.
     */
    private View addToFragmentHolder(int id, Fragment f , int titleId , int iconId)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View tabView = inflater.inflate(R.layout.item_tab, null);

        CheckableRelativeLayout layout = (CheckableRelativeLayout) tabView.findViewById(R.id.root);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView img = (ImageView) layout.findViewById(R.id.img);
        TextView txt = (TextView)layout.findViewById(R.id.title);
        // A zero resource id means "keep the layout's default", so each call may set the title,
        // the icon, both or neither.
        if(titleId != 0)txt.setText(titleId);
        if(iconId != 0) img.setImageResource(iconId);
        // The name is read back from the text view after setText, so when titleId is 0 the
        // layout's default text is what gets stored.
        mTabHolder.addHolder(id, layout, f, txt.getText().toString());

        if(!VODE.isTablet(this))
        {
            if (metrics.widthPixels >= 600)
            {
                txt.setTextSize(12);
            }
            else
            {
                txt.setTextSize(10);
            }

            LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams((int)(metrics.widthPixels / 4.5),
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        else {txt.setTextSize(16); LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.MATCH_PARENT, 1f);}

        return layout;
    }

    /**
     * Builds the screen once in a fixed order: receiver and preference, launch-extra check, the
     * version callback, the fragment manager wrapper, the toolbar, the tab holders, the drawer and
     * its two toggles, the orientation lock. It ends by selecting the home tab; because
     * mCurrentTab is still -1, that call passes the repeat-tap guard and pushes the home fragment
     * with the back stack cleared.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // mCastRequestReceiver listens for the "cast_requested" broadcast; onDestroy unregisters
        // it, so the two calls must stay paired.
        this.registerReceiver(mCastRequestReceiver, new IntentFilter("cast_requested"));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The static flag is refreshed from preferences on every creation and defaults to asking.
        askBeforeLeavingForOTVP = settings.getBoolean(KEY_ASK_BEFORE_LEAVING, true);

        Intent i = getIntent();
        bundle = i.getExtras();
        // A "method" extra marks a launch from the other app. fromOTVP is set here already, before
        // manageBundle runs, so back handling sees it even if the bundle is never processed.
        if (bundle != null)
        {
            String method = bundle.getString("method");
            if (method != null)
            {
                Log.i(TAG, "TRACLAUNCH - from OTVP in create");
                fromOTVP = true;
            }
        }

        // RightAccessManager keeps a reference to this activity, which its later access and login
        // flows use.
        RightAccessManager.getInstance().setContextActivity(MainActivity.this);

        // The version check, and with it the implicit login and the SSDP list setup, only start
        // when the connection status is 3G or a working Wi-Fi connection; any other status skips
        // all three.
        if(RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G
        || RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_WIFI_OK) {
            VODEVersionManager.getInstance().initialize(getApplicationContext(), new VODEVersionManager.VODEVersionManagerCallback() {
                @Override
                public void onVersionReceived(VODEVersionManager.Version version) {
                    // Level 1 is a forced update. The dialog cannot be cancelled, the update
                    // button opens the store URL and finishes, and the quit button only finishes.
                    // onBackPressed and onResume also test for level 1, so the app stays blocked
                    // while the dialog is up.
                    if (VODEVersionManager.getInstance().getUpdateLevel() == 1) {
                        Log.e("app must update - Goto playstore");
                        DialogMessageFragment frag = new DialogMessageFragment();
                        frag.setTitle(getResources().getString(R.string.warning));
                        frag.setDescription(VODEVersionManager.getInstance().getMessage());
                        frag.setOkButton(getString(R.string.update), new AbstractDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, int which) {
                                String url;
                                // The URL from the version manager is used when present; otherwise
                                // the fixed fallback URL is opened.
                                if (VODEVersionManager.getInstance().getStoreUrl() != null)
                                    url = VODEVersionManager.getInstance().getStoreUrl();
                                else
                                    url = "https://play.google.com/store/apps/details?id=com.orange.labs.fr.vode";
                                Intent updateAppliIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(updateAppliIntent);
                                MainActivity.this.finish();
                            }
                        });
                        frag.setCancelButton(MainActivity.this.getString(R.string.quit), new AbstractDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment dialog, int which) {
                                MainActivity.this.finish();
                            }
                        });
                        frag.setCancelable(false);
                        frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
                    } else {
                        // Every level other than 1 continues startup. If the user did not choose
                        // to stay connected but a saved cookie identity exists, that session is
                        // logged out first, so the implicit login that follows starts from a clean
                        // state.
                        boolean keepConnected = RightAccessManager.getInstance().isKeepConnected();
                        OLUssoCookieIdentity id_saved = VODEWAccountManager.getWTCookie(MainActivity.this);
                        if (!keepConnected && id_saved != null)
                            RightAccessManager.getInstance().logout();
                        Log.v("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from MainActivity onCreate");
                        // The keep-connected flag is read again rather than reused from
                        // keepConnected, so the implicit login receives the flag's current value.
                        RightAccessManager.getInstance().implicitLogin(RightAccessManager.getInstance().isKeepConnected());
                        SSDPDiscovery.initSSDPList();

                        // Level 2 offers an optional update: the update button opens the store and
                        // finishes, and the continue button does nothing, so the app keeps
                        // running.
                        if (VODEVersionManager.getInstance().getUpdateLevel() == 2) {
                            Log.e("app should update");
                            DialogMessageFragment frag = new DialogMessageFragment();
                            frag.setTitle(getResources().getString(R.string.warning));
                            frag.setDescription(VODEVersionManager.getInstance().getMessage());
                            frag.setOkButton(getString(R.string.update), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {
                                    String url;
                                    if (VODEVersionManager.getInstance().getStoreUrl() != null)
                                        url = VODEVersionManager.getInstance().getStoreUrl();
                                    else
                                        url = "https://play.google.com/store/apps/details?id=com.orange.labs.fr.vode";
                                    Intent updateAppliIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(updateAppliIntent);
                                    MainActivity.this.finish();
                                }
                            });
                            frag.setCancelButton(MainActivity.this.getString(R.string.continu), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {
                                }
                            });
                            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
                        } else if (VODEVersionManager.getInstance().getUpdateLevel() == 3) {
                            Log.e("app should update");
                            DialogMessageFragment frag = new DialogMessageFragment();
                            frag.setTitle(getResources().getString(R.string.warning));
                            frag.setDescription(VODEVersionManager.getInstance().getMessage());
                            frag.setOkButton(getString(R.string.quit), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {
                                    MainActivity.this.finish();
                                }
                            });
                            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
                        } else if (VODEVersionManager.getInstance().getUpdateLevel() == 4) {
                            Log.e("message");
                            DialogMessageFragment frag = new DialogMessageFragment();
                            frag.setTitle(getResources().getString(R.string.warning));
                            frag.setDescription(VODEVersionManager.getInstance().getMessage());
                            frag.setOkButton(getString(R.string.continu), new AbstractDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, int which) {

                                }
                            });
                            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
                        }
                    }
                }
            });
        }

        // Every later fragment operation, including the dialogs shown from the version callback
        // and the tab selection at the end of onCreate, goes through this wrapper around the
        // support fragment manager.
        mCustomFragmentManager = new CustomFragmentManager(this.getApplicationContext(), getSupportFragmentManager());

        // Only logs the name of the top back-stack entry whenever the stack changes; it has no
        // effect on the UI.
        FragmentManager.OnBackStackChangedListener callback = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                        Log.i(TAG, "TOP ON BACK STACK: " + name);
                    }
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(callback);

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.orange));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        // The holder must exist before addToFragmentHolder runs. Only TAB_HOME is registered with
        // a fragment; the other four tabs get null and selectTabIndex creates theirs.
        mTabHolder = new TagHolders<>();
        addToFragmentHolder(TAB_HOME, ALaUneFragment.newInstance("vod", true), R.string.catalog, R.drawable.ic_launcher);
        addToFragmentHolder(TAB_VIDEOS, null, R.string.mes_videos, R.drawable.ic_launcher);
        addToFragmentHolder(TAB_FAVORITES, null, R.string.favoris, R.drawable.ic_launcher);
        addToFragmentHolder(TAB_ACCOUNT, null, R.string.mon_compte, R.drawable.ic_launcher);
        addToFragmentHolder(TAB_ABOUT, null, R.string.informations, R.drawable.ic_launcher);

        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        // The clicked list position is passed unchanged as the tab index with index checking off,
        // so tapping the tab that is already open reloads it. The drawer then closes.
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("SlideMenuClickListener position " + position);
                selectTabIndex(position, false);
                mDrawerLayout.closeDrawers();
            }

        });

        navDrawerItems = new ArrayList<>();

        // The drawer shows the title and icon entries 0, 2, 3, 4 and 5 of the resource arrays, in
        // that order. getResourceId returns -1 when an icon entry is missing.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[TAB_HOME], navMenuIcons.getResourceId(TAB_HOME, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[TAB_FAVORITES], navMenuIcons.getResourceId(TAB_FAVORITES, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[TAB_ACCOUNT], navMenuIcons.getResourceId(TAB_ACCOUNT, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[TAB_ABOUT], navMenuIcons.getResourceId(TAB_ABOUT, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
        // Recycle the typed array
        navMenuIcons.recycle();

        // The account popup is built once here; onOptionsItemSelected only refills and shows it.
        createPopupWindowAccount();
        int newOrientation;
        // Phones are locked to portrait, tablets to landscape in either direction.
        if(!VODE.isTablet(this)) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(newOrientation);
        } else {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            setRequestedOrientation(newOrientation);
        }

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.app_name_actionbar);

        NavDrawerAdapter = new NavDrawerListAdapter(getApplicationContext(),
        navDrawerItems);
        mDrawerList.setAdapter(NavDrawerAdapter);

        // This toggle's callbacks are empty; the only thing it receives afterwards is
        // configuration changes.
        mDrawerToggleWithoutBars = new ActionBarDrawerToggle(MainActivity.this,
                mDrawerLayout, mToolbar, R.string.app_name,
                R.string.app_name_actionbar)
        {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // The main toggle rebuilds the options menu whenever the drawer opens or closes. Opening
        // also closes the suggestion drop-down, hides the keyboard and collapses the search, so
        // the drawer never covers an active search.
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
                mDrawerLayout, mToolbar, R.string.app_name,
                R.string.app_name_actionbar)
        {
            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            // mSearchView comes from the options menu, so this callback relies on the menu having
            // been created before the user can open the drawer.
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                mSearchView.dismissDropDown();
                ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                collapseSearch(); // collapses only if expanded
            }
        };

        // Keeps the toolbar's left icon in step with the stack depth. With exactly one entry it
        // shows the drawer icon; with more than one it shows the up indicator, which the
        // navigation listener below turns into a back press. With two entries, for example, the
        // chevron appears and tapping it calls onBackPressed.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        mDrawerToggle.setDrawerIndicatorEnabled(mCustomFragmentManager.getBackStackEntryCount() == 1);
                        mActionBar.setDisplayHomeAsUpEnabled(mCustomFragmentManager.getBackStackEntryCount() > 1);
                        mDrawerToggle.syncState();
                    }
                });

        // The chevron selector is what the toolbar shows while the drawer indicator is disabled.
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.actionbar_chevron_selector);
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // This listener only fires while the drawer indicator is disabled, which is when the stack
        // holds more than one entry.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Registering the toggle as the drawer listener is what makes its onDrawerOpened and
        // onDrawerClosed overrides run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The sync is posted to run after layout, so the toggle icon matches the drawer's actual
        // state once views are measured.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // select the first screen in nav drawer
        selectTabIndex(TAB_HOME);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
        {
            // Syncing after state restoration makes the drawer icon reflect a drawer restored as
            // open or closed.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null)
        {
            // Both toggles receive the change so their icons are re-resolved for the new
            // configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        if (mDrawerToggleWithoutBars != null)
        {
            mDrawerToggleWithoutBars.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Forwards freshly loaded tickets to the videos list if that fragment is attached under the
     * tag "MyVideoRentsNewTVFragment"; when it is not attached the tickets are dropped. The cast
     * requires that the fragment under that tag implements GetTicketsTaskListener.
     */
    public void refreshVideoList(List<Ticket> tList)
    {
        Fragment frag = mCustomFragmentManager.getFragmentManager().findFragmentByTag("MyVideoRentsNewTVFragment");
        if (frag != null)
            ((PurchaseManager.GetTicketsTaskListener) frag).onGetTickets(tList);
    }

    /**
     * Only stores the new extras; nothing acts on them until manageBundle is called. setIntent is
     * not called, so getIntent keeps returning the launch intent.
     */
    @Override
    public void onNewIntent(Intent i)
    {
        Log.v("MainActivity", "TRACLAUNCH - on new intent");
        bundle = i.getExtras();
    }

    /**
     * Routes the pending launch extras after refreshing the menu items. There are three sources: a
     * BringToFrontActivity key opens the videos tab, a "method" extra means a call from the other
     * app, and anything else is read as a push notification carrying a deep link. Every path ends
     * with bundle set to null, except the category page with a missing id, which returns early and
     * leaves the bundle in place to be handled again on the next call.
     */
    public void manageBundle()
    {
        updateMenuItems();

        if (bundle == null)
            Log.v("Application has been launched without bundle");
        else
        {
            Log.v("Application has been launched from another app or from notification");
            // This key takes priority over every other extra; only its presence is checked, never
            // its value.
            if (bundle.containsKey("BringToFrontActivity"))
            {
                Log.v("Application has been launched from BringToFrontActivity");
                selectTabIndex(TAB_VIDEOS);
            }
            else
            {
                String method = bundle.getString("method");
                if (method != null)		// activity is launched from otvp
                {
                    Log.i(TAG, "TRACLAUNCH - from OTVP");
                    fromOTVP = true;

                    // "goToPage" is the only method handled; any other value just logs, and
                    // fromOTVP stays set.
                    if (method.compareTo("goToPage") == 0)	// goToPage method
                    {
                        String pageName = bundle.getString(EXTRA_PAGENAME_FROM_DEEPLINK);
                        Log.v("Getting pageName " + pageName);
                        // pageName must be present for this method, since compareTo is called on
                        // it directly.
                        if (pageName.compareTo("ficheInfo") == 0)
                        {
                            // Both the info page and the season page read the videoId extra and
                            // use the same fixed catalog literal, rather than a catalog id from
                            // the extras.
                            String articleId = bundle.getString(EXTRA_VIDEOID_FROM_DEEPLINK);
                            showVideo(articleId, "2424VIDEO");
                            Log.v("Show video " + articleId);
                        }
                        else if (pageName.compareTo("ficheInfoSaison") == 0)
                        {
                            String articleId = bundle.getString(EXTRA_VIDEOID_FROM_DEEPLINK);
                            showSeason(articleId, "2424VIDEO");
                            Log.v("Show season " + articleId);
                        }
                        else if (pageName.compareTo(MV_FROM_DEEPLINK) == 0)
                        {
                            selectTabIndex(TAB_VIDEOS);
                            Log.v("Show videos");
                        }
                        else if (pageName.compareTo(MF_FROM_DEEPLINK) == 0)
                        {
                            selectTabIndex(TAB_FAVORITES);
                            Log.v("Show bookmarks");
                        }
                        else if (pageName.compareTo("ALaUne") == 0)
                        {
                            selectTabIndex(TAB_HOME);
                            Log.v("Show \u00e0 la une");
                        }
                        else if (pageName.compareTo("PassVideo") == 0)
                        {
                            Log.v("Show pass video");
                        }
                        else if (pageName.compareTo(MainActivity.MC_FROM_DEEPLINK) == 0)
                        {
                            selectTabIndex(TAB_ACCOUNT);
                            Log.v("Show account");
                        }
                        else if(pageName.compareTo(FC_FROM_DEEPLINK) == 0)
                        {
                            final String categoryId = bundle.getString(EXTRA_CATEGORYID_FROM_DEEPLINK);
                            final String universeId = bundle.getString(EXTRA_UNIVERSEID_FROM_DEEPLINK);

                            // Both ids are required. A category already in the DataManager cache
                            // opens at once; otherwise a progress dialog covers a details request.
                            if(!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(universeId))
                            {
                                Category category = DataManager.getInstance().getCategory(categoryId);
                                if(category == null)
                                {
                                    popupProgressDialog();
                                    // The list passed to the callback is not used; the category is
                                    // looked up again in the cache after the request completes,
                                    // and a category still missing from the cache produces a
                                    // not-found message.
                                    DataManager.getInstance().getCategoryDetails(universeId, categoryId, new DataManager.UpdateCategoryDataInterface() {
                                        @Override
                                        public void onGetCategoryComplete(List<Category> itemDataList, String universe)
                                        {
                                            // The UI work is posted through mHandler rather than
                                            // run inside the data callback.
                                            mHandler.pausablePost(new Runnable() {

                                                @Override
                                                public void run()
                                                {
                                                    dismissProgressDialog();

                                                    Category category = DataManager.getInstance().getCategory(categoryId);
                                                    if(category == null)
                                                    {
                                                        popupMessage(getString(R.string.PFS_DATA_NOT_FOUND));
                                                    }
                                                    else
                                                    {
                                                        showCategory(category, universeId);
                                                        Log.v("Show category " + universeId + " / catalog : " + universeId);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final String message)
                                        {
                                            mHandler.pausablePost(new Runnable() {

                                                @Override
                                                public void run()
                                                {
                                                    dismissProgressDialog();
                                                    popupMessage(getString(R.string.PFS_DATA_NOT_FOUND));
                                                }
                                            });
                                        }

                                    });
                                }
                                else
                                {
                                    showCategory(category, universeId);
                                    Log.v("Show category " + categoryId + " / catalog : " + universeId);
                                }
                            }
                            else
                            {
                                Log.e("Unknown category for deeplink : " + pageName);
                                // This return skips the bundle reset at the end of the method, so
                                // the same extras stay pending.
                                return;
                            }
                        }
                        else
                        {
                            Log.e("Unknown entry point " + pageName);
                        }
                    }
                    else
                    {
                        Log.e("Unknown method ");
                    }
                }
                else // method == null
                {
                    Log.i(TAG, "TRACLAUNCH - from PUSH");
                    // The push extras carry payload, title and two candidate deep-link fields;
                    // payload and title are only logged.
                    String payload = bundle.getString("payload");
                    String title = bundle.getString("title");
                    String dl = bundle.getString("deep_link");
                    String dl2 = bundle.getString("deep_link2");
                    String deep_link = null;
                    if (dl != null)
                    {
                        if (!dl.startsWith("http"))
                            deep_link = "http" + dl.substring(dl.indexOf(":"));
                        else
                            deep_link = dl;
                    }
                    else if (dl2 != null)
                    {
                        if (!dl2.startsWith("http"))
                            deep_link = "http" + dl2.substring(dl2.indexOf(":"));
                        else
                            deep_link = dl2;
                    }
                    // The deep link can be null here, and then every extracted value below stays
                    // null and no routing happens.
                    Log.v("GCM payload: " + payload + " title: " + title + " deep_link: " + deep_link);
                    String pageName = null;
                    String articleId = null;
                    String catalogId = null;
                    String serviceId = null;
                    String videoId = null;
                    String seasonId = null;
                    String categoryId = null;

                    try
                    {
                        if (deep_link != null)
                        {
                            // Parses the link's query by hand into a map of decoded keys and
                            // values. For example "pageName=FicheFilm&articleId=A1&catalogId=C1"
                            // gives three entries. A repeated key keeps its last value, and a pair
                            // without "=" makes substring(0, -1) throw, which the catch clauses
                            // below do not cover.
                            URL url = new URL(deep_link);
                            Map<String, String> query_pairs = new LinkedHashMap<String, String>();
                            String query = url.getQuery();
                            if(query != null)
                            {
                                String[] pairs = query.split("&");
                                for (String pair : pairs)
                                {
                                    // The split happens at the first "=", so later "=" characters
                                    // remain part of the value.
                                    int idx = pair.indexOf("=");
                                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                                }
                                if (query_pairs.get(EXTRA_PAGENAME_FROM_DEEPLINK) != null)
                                {
                                    pageName = query_pairs.get(EXTRA_PAGENAME_FROM_DEEPLINK);
                                    Log.v("GCM pageName " + pageName);
                                }
                                if (query_pairs.get(EXTRA_ARTICLEID_FROM_DEEPLINK) != null)
                                {
                                    articleId = query_pairs.get(EXTRA_ARTICLEID_FROM_DEEPLINK);
                                    Log.v("GCM articleId " + articleId);
                                }
                                // catalogId falls back to universeId when absent, so either
                                // parameter can name the catalog for the sheet pages and the
                                // universe for the category page.
                                if (query_pairs.get(EXTRA_CATID_FROM_DEEPLINK) != null)
                                {
                                    catalogId = query_pairs.get(EXTRA_CATID_FROM_DEEPLINK);
                                    Log.v("GCM catalogId " + catalogId);
                                }
                                else if (query_pairs.get(EXTRA_UNIVERSEID_FROM_DEEPLINK) != null)
                                {
                                    catalogId = query_pairs.get(EXTRA_UNIVERSEID_FROM_DEEPLINK);
                                    Log.v("GCM catalogId " + catalogId);
                                }
                                if (query_pairs.get(EXTRA_SERVICE_FROM_DEEPLINK) != null)
                                {
                                    serviceId = query_pairs.get(EXTRA_SERVICE_FROM_DEEPLINK);
                                    Log.v("GCM serviceId " + serviceId);
                                }
                                // videoId, seasonId and serviceId are only logged; the routing
                                // below uses pageName, articleId, catalogId and categoryId.
                                if (query_pairs.get(EXTRA_VIDEOID_FROM_DEEPLINK) != null)
                                {
                                    videoId = query_pairs.get(EXTRA_VIDEOID_FROM_DEEPLINK);
                                    Log.v("GCM videoId " + videoId);
                                }
                                if (query_pairs.get(EXTRA_SEASONID_FROM_DEEPLINK) != null)
                                {
                                    seasonId = query_pairs.get(EXTRA_SEASONID_FROM_DEEPLINK);
                                    Log.v("GCM seasonId " + seasonId);
                                }

                                if(query_pairs.get(EXTRA_CATEGORYID_FROM_DEEPLINK) != null)
                                {
                                    categoryId = query_pairs.get(EXTRA_CATEGORYID_FROM_DEEPLINK);
                                    Log.v("GCM categoryId " + categoryId);
                                }
                            }
                        }
                    }
                    catch (MalformedURLException e1)
                    {
                        // A malformed URL or an unknown encoding is logged, and whatever values
                        // were extracted before the failure are still routed below.
                        e1.printStackTrace();
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        e1.printStackTrace();
                    }
                    // Maps the page names to tabs or sheets. FicheFilm and FicheSaison need both
                    // articleId and catalogId, and FicheCategorie needs catalogId and categoryId;
                    // when an id is missing, only an error is logged. An unrecognised pageName
                    // does nothing.
                    if (pageName != null)
                    {
                        // received from GCM
                        if (pageName.compareTo(C_FROM_DEEPLINK) == 0)
                        {
                            // TAB_CATALOG
                            Log.v("Go TAB_CATALOG");
                            selectTabIndex(TAB_HOME);
                        }
                        else if (pageName.compareTo(MV_FROM_DEEPLINK) == 0)
                        {
                            // TAB_VIDEOS
                            Log.v("Go TAB_VIDEOS");
                            selectTabIndex(TAB_VIDEOS);
                        }
                        else if (pageName.compareTo(MF_FROM_DEEPLINK) == 0)
                        {
                            // TAB_FAVORITES
                            Log.v("Go TAB_FAVORITES");
                            selectTabIndex(TAB_FAVORITES);
                        }
                        else if (pageName.compareTo(MC_FROM_DEEPLINK) == 0)
                        {
                            // TAB_ACCOUNT
                            Log.v("Go TAB_ACCOUNT");
                            selectTabIndex(TAB_ACCOUNT);
                        }
                        else if (pageName.compareTo(FF_FROM_DEEPLINK) == 0)
                        {
                            if (articleId != null && catalogId != null)
                            {
                                showVideo(articleId, catalogId);
                                Log.v("Show video " + articleId + " / catalog : " + catalogId);
                            }
                            else
                            {
                                Log.e("articleId null");
                            }
                        }
                        else if (pageName.compareTo(FS_FROM_DEEPLINK) == 0)
                        {
                            if (articleId != null && catalogId != null)
                            {
                                showSeason(articleId, catalogId);
                                Log.v("Show season " + articleId);
                            }
                            else
                            {
                                Log.e("articleId null");
                            }
                        }
                        else if(pageName.compareTo(FC_FROM_DEEPLINK) == 0)
                        {
                            // catalogId is used as the universe id for the category request.
                            if(catalogId != null && categoryId != null)
                            {
                                final String catId = categoryId;
                                final String univerId = catalogId;

                                // Copies into effectively final locals so that the anonymous
                                // callbacks below can capture the ids.
                                final Category category = DataManager.getInstance().getCategory(catId);

                                if(category == null)
                                {
                                    popupProgressDialog();
                                    DataManager.getInstance().getCategoryDetails(univerId, catId, new DataManager.UpdateCategoryDataInterface() {

                                        @Override
                                        public void onGetCategoryComplete(List<Category> itemDataList, String universe)
                                        {
                                            mHandler.pausablePost(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    Category category = DataManager.getInstance().getCategory(catId);
                                                    if(category == null)
                                                        popupMessage(getString(R.string.PFS_DATA_NOT_FOUND));
                                                    else
                                                    {
                                                        showCategory(category, univerId);
                                                        Log.v("Show category " + univerId + " / catalog : " + univerId);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final String message)
                                        {
                                            mHandler.pausablePost(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    popupMessage(getString(R.string.PFS_DATA_NOT_FOUND));
                                                }
                                            });
                                        }
                                    });
                                }
                                else
                                {
                                    // In the cached case the category opens immediately with
                                    // catalogId as its universe.
                                    showCategory(category, catalogId);
                                    Log.v("Show category " + categoryId + " / catalog : " + catalogId);
                                }
                            }
                            else
                            {
                                Log.e("categoryId null");
                            }
                        }
                    }
                }
            }
            // the bundle has been handled, reset it
            Log.v("TRACKBUNDLE", "TRACKBUNDLE : delete bundle");
            // Clearing the field ensures that a later manageBundle call does not replay the same
            // navigation.
            bundle = null;
        }
    }

    /**
     * Create popup compte menu
     */
    private PopupWindow createPopupWindowAccount()
    {
        // Builds the account popup from its layout. The popup's size is copied from the root
        // view's layout parameters, which can be fixed sizes or special values such as
        // wrap-content. It is not focusable, but outside touches reach it, and the background
        // drawable is what lets such a touch dismiss it.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_menu_account, null, false);

        View root = view.findViewById(R.id.root);
        mPopupWindowAccount = new PopupWindow(view, root.getLayoutParams().width,
                root.getLayoutParams().height, false);

        mPopupWindowAccount.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        mPopupWindowAccount.setOutsideTouchable(true);
        mPopupWindowAccount.setBackgroundDrawable(new BitmapDrawable());
        // Records the dismissal time so that onOptionsItemSelected can ignore the account tap that
        // dismissed the popup by touching outside it.
        mPopupWindowAccount.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopupWindowAccountDismissTime = System.currentTimeMillis();
            }
        });

        // The three text views and the button are looked up once and rewritten each time the popup
        // opens.
        mPopupMenuAccountText1 = (TextView) root.findViewById(R.id.txt_login);
        mPopupMenuAccountText2 = (TextView) root.findViewById(R.id.txt_notice);
        mPopupMenuAccountText3 = (TextView) root.findViewById(R.id.txt_consult);

        mPopupChangeAccount = (Button) root.findViewById(R.id.bt_change_account);

        return mPopupWindowAccount;
    }


    /**
     *  menus
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Always returning true keeps the menu displayed whatever the superclass returns.
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Time of the last popup dismissal in milliseconds since the epoch; 0 lets the very first tap
     * through.
     */
    private long mPopupWindowAccountDismissTime = 0l;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Looks up every item and applies titles and default visibilities, then wires the search
        // action view: the clear button, expand and collapse handling, suggestions while typing,
        // and full results on the search key or on a suggestion click. Because setUserName runs at
        // the end, the account name and icon are refreshed whenever the menu is rebuilt.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        mMenuItemFavorite = menu.findItem(R.id.menu_favorite);
        // The add item gets the "set" title and the remove item the "unset" title;
        // showFavoriteMenuItem later shows exactly one of them.
        mMenuItemFavorite.setTitle(R.string.menu_favorite_set);
        mMenuItemFavoriteSet = menu.findItem(R.id.menu_favorite_set);
        mMenuItemFavoriteSet.setTitle(R.string.menu_favorite_unset);
        mMenuItemDelete = menu.findItem(R.id.menu_favorite_delete);
        mMenuItemDelete.setTitle(R.string.menu_delete);
        // The account-name item starts hidden; setUserName reveals it on tablets once a user is
        // known.
        mMenuItemAccountName = menu.findItem(R.id.menu_pulo);
        mMenuItemAccountName.setVisible(false);
        mMenuItemAccount = menu.findItem(R.id.menu_account);
        mMenuItemAccount.setTitle(R.string.menu_id);
        mMenuItemSearch = menu.findItem(R.id.menu_search);
        mMenuItemSearch.setTitle(R.string.menu_search);

        mSearchView = (AutoCompleteTextView) MenuItemCompat.getActionView(mMenuItemSearch).findViewById(R.id.searchEditText);
        mSearchView.clearFocus();
        // The clear button empties the field and hides itself. The text watcher below shows it
        // again as soon as the text is non-empty; the empty text set here triggers no request.
        mSearchDelete = (LinearLayout) mMenuItemSearch.getActionView().findViewById(R.id.searchTextDelete);
        mSearchDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSearchView.setText("");
                mSearchDelete.setVisibility(LinearLayout.INVISIBLE);
            }
        });

        // Favorite and delete items start hidden, and search is shown only while content is
        // accessible.
        mMenuItemFavorite.setVisible(false);

        if (RightAccessManager.getInstance().isContentAccessible())
            mMenuItemSearch.setVisible(true);
        else
            mMenuItemSearch.setVisible(false);

        mMenuItemFavoriteSet.setVisible(false);
        mMenuItemDelete.setVisible(false);
        mMenuItemDelete.setEnabled(false);

        // Expanding the search focuses the field and opens the keyboard. Collapsing has three
        // outcomes depending on what the search is showing; its return value decides whether the
        // collapse actually happens.
        MenuItemCompat.setOnActionExpandListener(mMenuItemSearch, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // On tablets the field is explicitly made focusable and given a visible cursor
                // before requesting focus.
                if (VODE.isTablet(MainActivity.this))
                {
                    mSearchView.setFocusable(true);
                    mSearchView.setCursorVisible(true);
                    mSearchView.setFocusableInTouchMode(true);
                }
                mSearchView.requestFocus();
                // The keyboard request is posted so that it runs after the expanded view is laid
                // out and can take input.
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
                        if (VODE.isTablet(MainActivity.this))
                        {
                            // On tablets with the about screen attached, the window switches to
                            // pan mode while typing; the collapse branch switches it back to
                            // resize.
                            if (mCustomFragmentManager.getFragmentManager().findFragmentByTag(AboutFragment.class.getSimpleName()) != null)
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                        if (Build.VERSION.SDK_INT < 14)
                            mSearchView.clearFocus();
                    }
                });

                // On phones the account item is hidden while the search is expanded, to make room;
                // collapsing without results restores it.
                if (!VODE.isTablet(MainActivity.this))
                    toggleMenuItemAccount(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Returning false cancels the collapse, so the search stays expanded.
                boolean retour = true;
                // if we have a presented search result on displaySearch
                if (currentSearch != null && currentSearch.isDetailForCategoryShown())
                {
                    // When a category detail is open inside the results, back returns to the
                    // results list and the search stays expanded.
                    onBackPressed(); // will return to the search results view behind the category details
                    retour = false;
                }
                else
                {
                    // With the results list showing, the text is cleared and back removes the
                    // list. With no results, the account item comes back on phones, the keyboard
                    // is hidden, and focus is dropped on platform level 14 and above.
                    mSearchView.setText("");
                    if (currentSearch != null)  // if we are on the list of results, we should pop thing
                        onBackPressed();
                    else
                    {
                        if (!VODE.isTablet(MainActivity.this))
                            toggleMenuItemAccount(true);
                        ((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                        if (VODE.isTablet(MainActivity.this))
                        {
                            if (mCustomFragmentManager.getFragmentManager().findFragmentByTag(AboutFragment.class.getSimpleName()) != null)
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                        if (Build.VERSION.SDK_INT >= 14)
                            mSearchView.clearFocus();
                    }
                }
                return retour;
            }
        });

        mSearchView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null)
                {
                    // Each non-empty change requests matching words; the answer arrives in
                    // onGetSearchWords, which replaces the suggestion adapter. Emptying the field
                    // sends no request.
                    if(s.length() > 0)
                    {
                        mSearchDelete.setVisibility(LinearLayout.VISIBLE);
                        DataManager.getInstance().getSearchWords(MainActivity.this, s.toString(), MainActivity.this);
                    }
                }
            }
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the keyboard's search action is consumed. It closes the suggestions and
                // keyboard, shows progress and requests full results, which arrive in
                // onGetSearchArticles; it also reports a "search" event to the engagement agent.
                // Any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    mSearchView.dismissDropDown();
                    VODE.hideKeyboard(MainActivity.this);
                    mSearchView.clearFocus();
                    popupProgressDialog();
                    DataManager.getInstance().getSearchResults(MainActivity.this, v.getText().toString(), MainActivity.this);
                    EngagementAgent.getInstance(getApplicationContext()).startActivity(MainActivity.this, "search", null);
                    handled = true;
                }
                return handled;
            }
        });

        // AutoCompleteTextView replaces the field's text with the chosen suggestion before calling
        // this listener, so the search below uses the selected word.
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VODE.hideKeyboard(MainActivity.this);
                mSearchView.clearFocus();
                popupProgressDialog();
                DataManager.getInstance().getSearchResults(MainActivity.this, mSearchView.getText().toString(), MainActivity.this);

            }
        });

        // Refreshes the account name and icon now that their menu items exist.
        setUserName();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shorthand that updates the icon without rebuilding the menu.
     */
    public void setAccountIcon()
    {
        setAccountIcon(false);
    }
    /**
     * Chooses the account icon: a logged-in user with the "MOBILE" identify type gets the mobile
     * icon, any other logged-in user the internet icon, and anyone else the logged-out icon. It
     * does nothing before the menu exists. invalidateOptionsMenu leads to onCreateOptionsMenu,
     * which calls setUserName and this method with invalidate false, so the rebuild does not
     * trigger another one.
     */
    public void setAccountIcon(boolean invalidate) {
        if (mMenuItemAccount != null)
        {
            User currentUser = RightAccessManager.getInstance().getCurrentUser();
            if (currentUser != null && RightAccessManager.getInstance().isLogged())
            {
                if (currentUser.get_userIdentifyType() != null && currentUser.get_userIdentifyType().compareTo("MOBILE") == 0)
                    mMenuItemAccount.setIcon(R.drawable.selector_menu_item_account_mobile_ok);
                else
                    mMenuItemAccount.setIcon(R.drawable.selector_menu_item_account_internet_ok);
            }
            else
                mMenuItemAccount.setIcon(R.drawable.selector_menu_item_account_logout);

            if(invalidate)
                invalidateOptionsMenu();
        }
    }

    /**
     * True only when the package is found and its application is enabled; a missing package lands
     * in the empty catch and yields false.
     */
    private boolean isOTVPInstalled()
    {
        // we need the OTVP be installed
        PackageManager packageManager = getPackageManager();
        try
        {
            PackageInfo pi = packageManager.getPackageInfo(OTVP_PACKAGE, PackageManager.GET_ACTIVITIES);
            // A package that is installed but disabled counts as not installed.
            return pi.applicationInfo.enabled;
        }
        catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    /**
     * Returns true after handing off to the other app when this launch came from it; onBackPressed
     * stops there in that case.
     */
    public boolean checkIfFromOTVP()
    {
        if(fromOTVP)
        {
            goToOTVP();
            return true;
        }

        return false;
    }

    /**
     * Three outcomes. With the other app installed and asking enabled, a confirmation fragment is
     * forced to show as a dialog. With it installed and asking disabled, its launch intent is
     * started, and if this launch came from it, this activity finishes. When it is not installed,
     * a dialog offers to open RequestURLBuilder.OTVPLINK.
     */
    private void goToOTVP()
    {
        if(isOTVPInstalled())
        {
            // we should popup to ask if user want really want to leave
            if (askBeforeLeavingForOTVP)
            {
                DialogOTVPFragment frag = new DialogOTVPFragment();
                frag.setShowWithPopupButton(true);
                frag.setTitle(getResources().getString(R.string.warning));
                frag.setOkButton(getResources().getString(R.string.ok), null);
                frag.setCancelButton(getResources().getString(R.string.cancel), null);
                // The flags make onFragmentReady show the fragment as a dialog on every device
                // without clearing the back stack; the OK and cancel listeners are null, so the
                // fragment handles its own buttons.
                onFragmentReady(frag, true, true, false);
            }
            else
            {
                // A null launch intent starts nothing, but a launch that came from the other app
                // still finishes this activity.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(OTVP_PACKAGE);
                if (LaunchIntent != null)
                    startActivity(LaunchIntent);

                if(fromOTVP)
                {
                    fromOTVP = false;
                    finish(); // if user comes from OTVP and then click on OTVP, let's close the app
                }
            }
        }
        else
        {
            DialogMessageFragment frag = new DialogMessageFragment();
            frag.setTitle(getString(R.string.warning));
            frag.setDescription(getString(R.string.download_otvp));
            frag.setOkButton(getString(R.string.ok), new AbstractDialogFragment.OnClickListener()
            {
                @Override
                public void onClick(DialogFragment dialog, int which)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(RequestURLBuilder.OTVPLINK));
                    startActivity(i);
                }
            });
            frag.setCancelButton(getString(R.string.cancel), new AbstractDialogFragment.OnClickListener()
            {
                @Override
                public void onClick(DialogFragment dialog, int which)
                {
                    // NOP
                }
            });
            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
        }
    }

    /**
     * Chooses what the home button does; while it is false, home opens or closes the left drawer.
     */
    private boolean homeAsBack = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        // The drawer toggle gets the first chance, so taps on the drawer icon never reach the
        // switch below.
        if (mDrawerToggle.onOptionsItemSelected(item))
            handled = true;
        else
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    if(homeAsBack)
                        onBackPressed();
                    else {
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                            mDrawerLayout.closeDrawers();
                        else
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                    handled = true;
                    break;
                case R.id.menu_pulo:
                case R.id.menu_account:
                    // Taps are ignored while the popup is showing or within 100 ms of its
                    // dismissal. For example, an outside touch on the account icon dismisses the
                    // popup at time t; the same touch arrives here at about t+40 ms and is ignored
                    // instead of reopening the popup.
                    long popupDiff = System.currentTimeMillis() - mPopupWindowAccountDismissTime;
                    if (!(mPopupWindowAccount.isShowing()) && (popupDiff > 100))
                    {
                        View menuItemView;
                        // The popup is always anchored to the account item's view, even when the
                        // tap came from the account-name item.
                        menuItemView = findViewById(R.id.menu_account);
                        if (RightAccessManager.getInstance().isLogged())
                        {
                            User currentUser = RightAccessManager.getInstance().getCurrentUser();
                            if(currentUser != null)
                            {
                                Log.d("CURRENT USER " + currentUser.toString());
                                String mAccountText = "";
                                String msisdn = currentUser.get_msisdn();
                                String email = currentUser.get_email();
                                // For a "MOBILE" user with a known phone number, the welcome line
                                // names the mobile account type and number and the third line
                                // stays visible. An email user gets the email welcome and the
                                // third line is hidden. A user with neither gets an empty welcome,
                                // and the notice keeps whatever text it had before.
                                if (currentUser.get_userIdentifyType() != null && currentUser.get_userIdentifyType().compareTo("MOBILE") == 0 && msisdn != null)
                                {
                                    mAccountText = getResources().getString(R.string.login_welcome,
                                            getResources().getString(R.string.account_type_mobile), msisdn);
                                    mPopupMenuAccountText2.setText(R.string.change_your_id_in_my_account_tab);
                                    mPopupMenuAccountText3.setVisibility(Button.VISIBLE);
                                }
                                else if (email != null)
                                {
                                    mAccountText = getResources().getString(R.string.login_welcome,
                                            getResources().getString(R.string.account_type_mail), email);
                                    mPopupMenuAccountText2.setText(R.string.find_your_id_in_my_account_tab);
                                    mPopupMenuAccountText3.setVisibility(Button.GONE);
                                }
                                else
                                {
                                    mAccountText = "";
                                    mPopupMenuAccountText3.setVisibility(Button.VISIBLE);
                                }

                                mPopupMenuAccountText1.setText(Html.fromHtml(mAccountText));
                            }
                            mPopupMenuAccountText2.setVisibility(Button.VISIBLE);
                            mPopupChangeAccount.setVisibility(Button.VISIBLE);
                            mPopupChangeAccount.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Log.d("mon compte clicked");
                                    mPopupWindowAccount.dismiss();
                                    selectTabIndex(TAB_ACCOUNT);
                                }
                            });
                        }
                        else
                        {
                            // A logged-out user sees only the identify prompt and the browsing
                            // text; the notice and the change button are hidden.
                            mPopupMenuAccountText1.setText(R.string.identify_yourself);
                            mPopupMenuAccountText2.setVisibility(Button.GONE);
                            mPopupMenuAccountText3.setText(R.string.browse_orange_vod_catalog_freely_deco);
                            mPopupMenuAccountText3.setVisibility(Button.VISIBLE);
                            mPopupChangeAccount.setVisibility(Button.GONE);
                        }

                        // Any exception from showing the popup, for example an anchor that is not
                        // yet laid out, is swallowed and the tap is still reported as handled.
                        try {
                            mPopupWindowAccount.showAsDropDown(menuItemView);
                        }catch (Exception e)
                        {
                        }
                    }
                    handled = true;
                    break;
                // Both favorite items lead to the same access request; the add-or-remove decision
                // happens later in switchFavorite.
                case R.id.menu_favorite:
                    Log.e("setFavorite clicked");
                    setFavorite();
                    handled = true;
                    break;
                case R.id.menu_favorite_set:
                    Log.v("delete Favorite clicked");
                    unSetFavorite();
                    handled = true;
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    /**
     * Back handling in priority order. A forced update finishes the app, and the home fragment
     * hands off to the other app when the launch came from it. With more than one stack entry, the
     * current fragment decides what to pop. With one entry or none, the user either confirms
     * leaving or is sent to the home tab. The drawer is always closed at the end.
     */
    @Override
    public void onBackPressed()
    {
        if (VODEVersionManager.getInstance().getUpdateLevel() == 1) {
            finish();
        }
        else
        {
            Fragment currentFragment = getCurrentMainFragment();
            // On the home fragment, checkIfFromOTVP both tests and acts: when it returns true, the
            // other app has already been launched or the confirmation shown.
            if ((currentFragment instanceof ALaUneFragment) && checkIfFromOTVP())
                return;
            if (mCustomFragmentManager.getBackStackEntryCount() > 1)
            {
                if (currentFragment != null)
                {
                    // Inside search results, back first closes an open category detail; only the
                    // plain results list is popped.
                    if (currentFragment instanceof ListSearchResultFragment)
                    {
                        // detail for category is currently on display
                        if (((ListSearchResultFragment) currentFragment).isDetailForCategoryShown())
                            ((ListSearchResultFragment) currentFragment).resetSearch();
                        else // there is no ListCategory fragment on display, we can pop the backstack here
                        {
                            // currentSearch is cleared before the collapse, so the collapse
                            // listener takes its no-results branch and does not call onBackPressed
                            // again.
                            currentSearch = null;
                            mMenuItemSearch.collapseActionView();
                            mCustomFragmentManager.popBackStack();
                        }
                    }
                    else if (currentFragment instanceof AbstractFragment)
                    {
                        AbstractFragment mainF = (AbstractFragment) currentFragment;
                        // goBack lets the fragment consume back itself, for example to close an
                        // inner view; only when it returns false is the stack popped.
                        if (!mainF.goBack())
                        {
                            mCustomFragmentManager.popBackStack();
                            // After the pop, the fragment now on top is matched to a tab by its
                            // hash code so that the highlighted tab follows what is on screen.
                            Fragment lastStackedFragment = mCustomFragmentManager.getLastStackedFragment();
                            if (lastStackedFragment != null)
                            {
                                // we sync the selected tab with the
                                // current fragment shown on screen
                                int fragmentHashCode = lastStackedFragment.hashCode();
                                View lastTab = mTabHolder.getHolderByFragment(fragmentHashCode);
                                if (lastTab != null)
                                {
                                    @SuppressWarnings("unchecked")
                                    TagHolders.MetaTag<Fragment> tag = ((TagHolders.MetaTag<Fragment>) lastTab.getTag());
                                    // The tab id is stored in the holder's tag; a fragment that
                                    // belongs to no tab leaves the selection unchanged.
                                    int newPosition = tag.getId();
                                    int currentPosition = mCurrentTab;

                                    if (newPosition != currentPosition)
                                    {
                                        // The flag makes selectTabIndex update the title and
                                        // drawer only, because the right fragment is already
                                        // displayed after the pop.
                                        mIsBackStacking = true;
                                        selectTabIndex(newPosition);
                                        mIsBackStacking = false;
                                    }
                                }
                            }
                        }
                    }
                    else // all the remaining fragment types will be popped out
                    {
                        // Any other fragment type is simply popped. When the home fragment is on
                        // top again, the app title and the first drawer item are restored.
                        mCustomFragmentManager.popBackStack();
                        Fragment lastStackedFragment = mCustomFragmentManager.getLastStackedFragment();
                        if (lastStackedFragment instanceof ALaUneFragment)
                        {
                            getSupportActionBar().setTitle(getResources().getString(R.string.app_name_actionbar));
                            mDrawerList.setItemChecked(0, true);
                        }
                    }
                }
            }
            else // backstack <= 1
            {
                Log.d("should come back to home");
                // The exit confirmation appears on the home fragment in the home tab, or on the
                // videos list when a logged-in user is outside the allowed country; everywhere
                // else back returns to the home tab.
                if((currentFragment instanceof ALaUneFragment) && (mCurrentTab == TAB_HOME)
                        || ((currentFragment instanceof MyVideoRentsNewTVFragment)
                        && RightAccessManager.getInstance().isLogged() &&
                        (!RightAccessManager.getInstance().isInAllowedCountry())))
                {
                    popupMessage(getResources().getString(R.string.warning),
                            getResources().getString( R.string.exit_popup),
                            new AbstractActivity.OKDialogListener()
                            {

                                @Override
                                public void onDialogOk()
                                {
                                    // A connected cast session is disconnected before finishing; a
                                    // failure there is only logged so the app still finishes.
                                    if (mCastManager != null) {
                                        try {
                                            mCastManager.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    finish();
                                }
                            });
                }
                else
                    selectTabIndex(TAB_HOME);
            }

            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Whatever fragment currently fills the main container, or null before the first push.
     */
    public Fragment getCurrentMainFragment()
    {
        return mCustomFragmentManager.getFragmentManager().findFragmentById(ID_FRAMELAYOUT_MAIN);
    }

    public CustomFragmentManager getCustomFragmentManager()
    {
        return mCustomFragmentManager;
    }

    /**
     * Returns the fragment registered for the tab, which is null for every tab registered without
     * one. The holder lookup has no null check, so index must be a registered tab.
     */
    public Fragment getFragmentAtIndex(final int index)
    {
        Fragment result = null;
        View selectedTab = mTabHolder.getHolderByPosition(index);

        @SuppressWarnings("unchecked")
        TagHolders.MetaTag<Fragment> tag = (TagHolders.MetaTag<Fragment>) selectedTab.getTag();
        // A holder without a tag also yields null.
        if (tag != null)
            result = tag.getTag();
        return result;
    }

    /**
     * Opens a tab. When checkIndex is true, the tab that is already current is ignored to absorb
     * double taps; when false, it is always reloaded. Account only starts the account access flow.
     * About builds a new fragment. Videos and favorites build theirs only for a logged-in and
     * validated user and otherwise start a login flow. Any other index uses the fragment stored in
     * the holder. Every call returns true and resets currentCatalogId.
     */
    public boolean selectTabIndex(int index, boolean checkIndex)
    {
        Log.i(TAG, "mCurrentTab " + mCurrentTab + " vs " + index);
        // A tab change always leaves any search result list behind.
        currentSearch = null;

        // prevent double tap (prevent already selected tab)
        if (!checkIndex | (mCurrentTab != index))
        {
            Fragment fragToInsert = null;

            if (index == TAB_ACCOUNT)
            {
                EngagementAgent.getInstance(getBaseContext()).startActivity(this, "nav_account", null);
                mCurrentTab = index;
                // The account tab marks itself current before the access flow starts; what is then
                // displayed comes from RightAccessManager, not from this method.
                RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGIN_EXPL, null, this);
                getSupportActionBar().setTitle(getResources().getString(R.string.mon_compte));
            }
            else if(index == TAB_ABOUT)
            {
                EngagementAgent.getInstance(getBaseContext()).startActivity(this, "nav_information", null);
                fragToInsert = new AboutFragment();
            }
            else if(index == TAB_VIDEOS)
            {
                EngagementAgent.getInstance(getBaseContext()).startActivity(this, "nav_video", null);
                // Without a logged-in and validated user, the tab's fragment is not created and
                // mCurrentTab keeps its old value; only the title changes while login runs.
                if(!RightAccessManager.getInstance().isLoggedAndValidated())
                {
                    RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_MYVIDEO_PAGE, null, null);
                    getSupportActionBar().setTitle(getResources().getString(R.string.mes_videos));
                }
                else
                {
                    fragToInsert = new MyVideoRentsNewTVFragment();
                }
            }
            else if(index == TAB_FAVORITES)
            {
                EngagementAgent.getInstance(getBaseContext()).startActivity(this, "nav_favorite", null);
                if(!RightAccessManager.getInstance().isLoggedAndValidated())
                {
                    RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_BOOKMARKS_PAGE, null, null);
                    getSupportActionBar().setTitle(getResources().getString(R.string.favoris));
                }
                else
                {
                    fragToInsert = new FavorisFragment();
                }
            }
            else
            {
                EngagementAgent.getInstance(getBaseContext()).startActivity(this, "nav_home", null);
                // TAB_HOME, and any index not handled above, uses the fragment registered in
                // mTabHolder, so the home screen is one instance that is reused.
                fragToInsert = getFragmentAtIndex(index);
                Log.v("Home fragment index " + index);
            }

            // Nothing below runs when no fragment was chosen, as for the account tab or a pending
            // login.
            if (fragToInsert != null)
            {
                mCurrentTab = index;
                View selectedTab = mTabHolder.getHolderByPosition(index);
                String name = null;
                // Home always shows the app title; other tabs show the name stored when their
                // holder was registered, and an empty name leaves the title unchanged.
                if(index == TAB_HOME)
                    name = getString(R.string.app_name_actionbar);
                else if(selectedTab.getTag() instanceof TagHolders.MetaTag<?>)
                    name = ((TagHolders.MetaTag<?>) selectedTab.getTag()).getName();
                if(!TextUtils.isEmpty(name))
                {
                    Log.i("current title:" + name);
                    getSupportActionBar().setTitle(name);
                }
                if(mDrawerList != null)
                    mDrawerList.setItemChecked(index, true);

                // During back-stack syncing the fragment is already displayed, so only the title
                // and drawer state are updated.
                if (!mIsBackStacking)
                {
                    if(mCurrentTab == TAB_FAVORITES && !RightAccessManager.getInstance().isLogged())
                    {
                        RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_BOOKMARKS_PAGE, null, this);
                    }
                    else if(mCurrentTab == TAB_VIDEOS && !RightAccessManager.getInstance().isLogged())
                    {
                        RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_MYVIDEO_PAGE, null, this);
                    }
                    else
                    {
                        // Pending transactions are flushed first, ignoring failures, so that the
                        // posted push starts from a settled state. The push then clears the back
                        // stack, making the tab's fragment the new root.
                        popupProgressDialog();
                        try {
                                getSupportFragmentManager().executePendingTransactions();
                        } catch (Exception e) {

                        }
                        final Fragment fragment = fragToInsert;
                        mHandler.pausablePost(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "pushing fragment:" + fragment.getClass().getSimpleName());
                                pushFragment(fragment, true, true);
                            }
                        });
                    }
                }

            }
        }
        // Each tab change returns the shared catalog id to its initial literal value.
        currentCatalogId = "2424VIDEO";
        return true;
    }

    /**
     * Safe to call before the menu exists; collapsing a visible search triggers the collapse
     * listener, which now sees no current search.
     */
    public void collapseSearch()
    {
        currentSearch = null;
        if (mMenuItemSearch != null && mMenuItemSearch.isVisible())
            mMenuItemSearch.collapseActionView();
    }

    /**
     * The fragment is stored before expanding, so the search listeners know that results are on
     * screen.
     */
    public void expandSearch(ListSearchResultFragment frag)
    {
        currentSearch = frag;
        mMenuItemSearch.expandActionView();
    }

    public int getCurrentTabIndex()
    {
        return mCurrentTab;
    }

    /**
     * Changes only the index, without loading a fragment or updating the drawer or title.
     */
    public void setCurrentTabIndexToVideos()
    {
        mCurrentTab = TAB_VIDEOS;
    }

    /**
     * Tab selection from code collapses the search and ignores a repeated selection of the current
     * tab.
     */
    public void selectTabIndex(int index)
    {
        collapseSearch();
        selectTabIndex(index, true);
    }

    /**
     * Synchronized so that concurrent pushes do not interleave. When clearStack is set and the
     * stack is not empty, it is cleared first; the fragment is then inserted and pending
     * transactions are executed, so the fragment is attached when this returns. An
     * IllegalStateException from either step is logged and the push is abandoned.
     */
    public synchronized void pushFragment(Fragment frag, Boolean addToBackStack, Boolean clearStack)
    {
        if (clearStack && mCustomFragmentManager.getBackStackEntryCount() > 0)
        {
            Log.i(TAG, "reverting to initial state (inclusive)");
            // we return to the first fragment of the stack
            mCustomFragmentManager.clearBackstack();
        }
        try
        {
            mCustomFragmentManager.insertFragmentToActivity(ID_FRAMELAYOUT_MAIN, frag, addToBackStack, null);
            mCustomFragmentManager.getFragmentManager().executePendingTransactions();
        }
        catch (IllegalStateException e)
        {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Same sequence as pushFragment but for any container, without synchronization and without
     * catching IllegalStateException.
     */
    public void pushFragmentInContainer(Fragment frag, int containerId, Boolean addToBackStack, Boolean clearStack)
    {
        if (clearStack && mCustomFragmentManager.getBackStackEntryCount() > 0)
        {
            Log.i(TAG, "reverting to initial state (inclusive)");
            // we return to the first fragment of the stack
            mCustomFragmentManager.clearBackstack();
        }
        Log.v("inserting fragment in : " + containerId);
        mCustomFragmentManager.insertFragmentToActivity(containerId, frag, addToBackStack, null);
        mCustomFragmentManager.getFragmentManager().executePendingTransactions();
    }

    /**
     * Show setSpinner for tablet in actionbar
     * @param show
     */
    public void toggleTabletActionBarSpinner(boolean show)
    {
        // List navigation mode is only used on tablets with show set; every other case falls back
        // to standard mode.
        if(VODE.isTablet(this) && show)
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        else
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Toggle all menu items
     * @param show
     */
    public void toggleMenuItems(boolean show)
    {
        // The account-name item follows show only on tablets with a current user. Search
        // visibility ignores show and follows content accessibility alone.
        if(mMenuItemOrangeTV != null)
            mMenuItemOrangeTV.setVisible(show);

        mMenuItemAccount.setVisible(show);
        if(VODE.isTablet(this) && RightAccessManager.getInstance().getCurrentUser() != null)
            mMenuItemAccountName.setVisible(show);

        if (RightAccessManager.getInstance().isContentAccessible())
            mMenuItemSearch.setVisible(true);
        else
            mMenuItemSearch.setVisible(false);
    }

    public void showFavoriteMenuItem()
    {
        toggleMenuItems(false);
        // Logged-out users see neither favorite item. Logged-in users see "add" when the current
        // article has no bookmark id and "remove" when it has one, so a current article must be
        // set.
        if(!RightAccessManager.getInstance().isLogged())
        {
            mMenuItemFavorite.setVisible(false);
            mMenuItemFavorite.setEnabled(true);
            mMenuItemFavoriteSet.setVisible(false);
            mMenuItemFavoriteSet.setEnabled(true);
        }
        else
        {
            if(getCurrentArticle().getBookmarkId() == null) {
                mMenuItemFavorite.setVisible(true);
                mMenuItemFavoriteSet.setVisible(false);
            }
            else {
                mMenuItemFavorite.setVisible(false);
                mMenuItemFavoriteSet.setVisible(true);
            }
        }
    }

    public void toggleMenuItemAccount(boolean visible)
    {
        mMenuItemAccount.setVisible(visible);
    }

    /**
     * Flips both items. It relies on exactly one of them being visible, as showFavoriteMenuItem
     * leaves them, so a successful add or delete swaps which one shows.
     */
    public void toggleFavoriteMenuItem()
    {
        mMenuItemFavorite.setVisible(!mMenuItemFavorite.isVisible());
        mMenuItemFavoriteSet.setVisible(!mMenuItemFavoriteSet.isVisible());
    }

    /**
     * Tablets show the video sheet as a dialog under the tag "dialog"; phones push it under its
     * class name. The instanceof test skips other dialogs that share the tag.
     */
    public void refreshVideo() {
        if(VODE.isTablet(this)) {
            Fragment prev = mCustomFragmentManager.getFragmentManager().findFragmentByTag("dialog");
            if(prev != null && prev instanceof VideoSheetFragment)
                ((VideoSheetFragment) prev).refresh();
        } else {
            Fragment prev = mCustomFragmentManager.getFragmentManager().findFragmentByTag(VideoSheetFragment.class.getSimpleName());
            if(prev != null && prev instanceof VideoSheetFragment)
                ((VideoSheetFragment) prev).refresh();
        }
    }

    public void showVideo(Article a)
    {
        // The catalog id is replaced by the article's own during the request and restored after
        // the sheet is pushed or on error. When the details come back null, it keeps the article's
        // catalog.
        final String saveCurrentCatalogId = currentCatalogId;
        currentCatalogId = a.getCatalogId();
        popupProgressDialog();
        Log.v("showVideo by article : " + a.getExtId() + " in " + a.getCatalogId());
        DataManager.getInstance().getArticleDetails(getBaseContext(), a.getExtId(), "VIDEO", a.getCatalogId(), new DataManager.UpdateArticleDetailsDataInterface() {

            @Override
            public void onArticleDetailsComplete(final Article article) {

                mHandler.pausablePost(new Runnable() {

                    @Override
                    public void run()
                    {
                        dismissProgressDialog();
                        setCurrentArticle(article);
                        // A null article shows a message only when content is not accessible;
                        // otherwise the progress dialog just closes.
                        if(article == null)
                        {
                            if(!RightAccessManager.getInstance().isContentAccessible())
                                popupMessage(getString(R.string.error_no_network));
                        }
                        else
                        {
                            // The sheet receives the article's ext id and is pushed without
                            // clearing the stack, so back returns to the previous screen.
                            DialogFragment videoSheetFragment = VideoSheetFragment.newInstance(article.getExtId(), MainActivity.this);
                            pushFragment(videoSheetFragment, true, false);
                            currentCatalogId = saveCurrentCatalogId;
                        }
                    }
                });
            }
            @Override
            public void onError(final String message) {
                dismissProgressDialog();
                popupMessage(getString(R.string.error_popup_title), message,null);
                currentCatalogId = saveCurrentCatalogId;
            }
        });
    }

    /**
     * Variant for an ext id and catalog from a deep link; it leaves currentCatalogId untouched and
     * updates the UI directly in the callback instead of posting.
     */
    public void showVideo(final String extId, final String UniverseCatalogID)
    {
        popupProgressDialog();
        Log.v("showVideo by extid : " + extId + " in " + UniverseCatalogID);
        DataManager.getInstance().getArticleDetails(getBaseContext(), extId, "VIDEO", UniverseCatalogID, new DataManager.UpdateArticleDetailsDataInterface() {

            @Override
            public void onArticleDetailsComplete(Article article) {
                dismissProgressDialog();
                setCurrentArticle(article);
                if(article == null)
                {
                    if(!RightAccessManager.getInstance().isContentAccessible())
                        popupMessage(getString(R.string.error_no_network));
                }
                else
                {
                    DialogFragment videoSheetFragment = VideoSheetFragment.newInstance(article.getExtId(), MainActivity.this);
                    pushFragment(videoSheetFragment, true, false);
                }
            }
            @Override
            public void onError(String message) {
                dismissProgressDialog();
                popupMessage(getString(R.string.error_popup_title), message, null);
            }
        });
    }

    /**
     * Tablets show the terms as a dialog, phones push them as a full screen entry on the back
     * stack.
     */
    public void showCGVForPayment(final DialogCGVFragment frag)
    {
        if(VODE.isTablet(this))
            frag.show(getSupportFragmentManager(), "dialog");
        else
            pushFragment(frag, true, false);
    }

    public void showCategory(Category category, final String universeId)
    {
        // Opening is refused only when content is inaccessible and the category has never been
        // updated from the network; cached data is enough otherwise.
        boolean isCategoryNetworkUpdated = DataManager.getInstance().isCategoryNetworkUpdated(category.getExtId());
        if(!RightAccessManager.getInstance().isContentAccessible() && !isCategoryNetworkUpdated)
            popupMessage(getString(R.string.error_no_network));
        else
            pushFragment(ListVideoFragment.newInstance(category, universeId), true, false);
    }

    public void showSeason(final Article a)
    {
        final String saveCurrentCatalogId = currentCatalogId;
        currentCatalogId = a.getCatalogId();

        popupProgressDialog();
        // Season counterpart of showVideo(Article): it requests the "SEASON" type and restores the
        // saved catalog id on every outcome, including a null article.
        DataManager.getInstance().getArticleDetails(getBaseContext(), a.getExtId(), "SEASON",
                currentCatalogId, new DataManager.UpdateArticleDetailsDataInterface() {

                    @Override
                    public void onError(String message) {

                        dismissProgressDialog();
                        popupMessage(getString(R.string.error_popup_title), message, null);
                        currentCatalogId = saveCurrentCatalogId;
                    }

                    @Override
                    public void onArticleDetailsComplete(Article article)
                    {
                        setCurrentArticle(article);
                        if(article == null)
                        {
                            dismissProgressDialog();
                            currentCatalogId = saveCurrentCatalogId;
                            if(!RightAccessManager.getInstance().isContentAccessible())
                                popupMessage(getString(R.string.error_no_network));
                        }
                        else
                        {
                            dismissProgressDialog();
                            // The sheet receives the requested ext id together with the temporary
                            // catalog id, which is restored right after the push.
                            DialogFragment seasonSheetFragment = SeasonSheetFragment.newInstance(a.getExtId(), currentCatalogId);
                            pushFragment(seasonSheetFragment, true, false);
                            currentCatalogId = saveCurrentCatalogId;
                        }
                    }
                });
    }

    /**
     * Variant for a deep link. After setCurrentArticle, the sheet takes its catalog id from the
     * fetched article rather than from the requested one.
     */
    public void showSeason(final String extId, final String UniverseCatalogID)
    {
        popupProgressDialog();
        DataManager.getInstance().getArticleDetails(getBaseContext(), extId, "SEASON",
                UniverseCatalogID, new DataManager.UpdateArticleDetailsDataInterface() {

                    @Override
                    public void onError(String message) {

                        dismissProgressDialog();
                        popupError(message);
                    }

                    @Override
                    public void onArticleDetailsComplete(Article article)
                    {
                        setCurrentArticle(article);
                        if(article == null)
                        {
                            dismissProgressDialog();
                            if(!RightAccessManager.getInstance().isContentAccessible())
                                popupMessage(getString(R.string.error_no_network));
                        }
                        else
                        {
                            dismissProgressDialog();
                            DialogFragment seasonSheetFragment = SeasonSheetFragment.newInstance(extId, getCurrentArticle().getCatalogId());
                            pushFragment(seasonSheetFragment, true, false);
                        }
                    }
                });
    }

    /**
     * Adding and removing use the same access code with this activity as listener; whether a
     * bookmark is added or removed is decided in switchFavorite from the current article's
     * bookmark id, not here.
     */
    public void unSetFavorite()
    {
        RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_BOOKMARKS_SET, null, this);
    }

    public void setFavorite()
    {
        RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FOR_BOOKMARKS_SET, null, this);
    }

    /**
     * Removes the current article's bookmark when it has a bookmark id, otherwise adds one. Both
     * successes swap the visible favorite item. A failed removal shows an error popup, while a
     * failed add only logs and closes the progress dialog.
     */
    public void switchFavorite()
    {
        popupProgressDialog();
        if(getCurrentArticle() == null)
            Log.e("Cannot set favorite, extId is null");
        else if(getCurrentArticle().getBookmarkId() != null) // we want to delete the favorite
        {
            // The delete call takes a list, so the single article is wrapped in one.
            List<Article> articles2delete = new ArrayList<Article>();
            articles2delete.add(getCurrentArticle());
            // we have a bookmarkId, delete the bookmark
            DataManager.getInstance().deleteBookmarks(getApplicationContext(), articles2delete, new DataManager.UpdateDeleteBookmarksDataInterface() {
                @Override
                public void onError(final String message) {
                    Log.e("Favorite cannot be removed");
                    dismissProgressDialog();
                    MainActivity.this.popupError(getResources().getString(R.string.delete_favorite_error));
                }

                @Override
                public void onDeleteBookmarksComplete(List<Article> articles) {
                    Log.v("Favorite has been unset");
                    toggleFavoriteMenuItem();
                    dismissProgressDialog();
                }
            });
        }
        else // let's add the favorite
        {
            Log.v("Adding " + getCurrentArticle().getTitle() + " to bookmarks");
            DataManager.getInstance().addBookmark(getApplicationContext(), getCurrentArticle(), new DataManager.UpdateAddBookmarkDataInterface() {

                @Override
                public void onError(final String message) {
                    Log.e("Favorite cannot be set : " + message);
                    dismissProgressDialog();
                }

                @Override
                public void onAddBookmarkComplete(Article article) {
                    Log.v("Favorite has been set");
                    toggleFavoriteMenuItem();
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Requires a current article; its universe parent id decides in popupRentPrice whether the
     * quality dialog is shown.
     */
    public String getCurrentUniverse() { return getCurrentArticle().getUniverseParentId();}

    /**
     * Payment info callback. An error goes to the functional error popup with code 1. Otherwise
     * the payment summary fragment is built from the paying text, the two balances and the mobile
     * paying mode, shown as a dialog on tablets and pushed on phones.
     */
    @Override
    public void onGetPaymentInfoTask(final String errorMessage, String payingText,
                                     String prepaidBalance, String postpaidBalance, String mobilePayingMode)
    {
        dismissProgressDialog();

        if(errorMessage != null)
        {
            Log.v("TRACE ACHAT", "TRACACHAT : onGetPaymentInfo / error : " + errorMessage);
            popupFunctionalPFSError(errorMessage, 1, null);
        }
        else
        {
            Log.v("TRACE ACHAT", "TRACACHAT : onGetPaymentInfo / ok");
            DialogPaymentInfoFragment frag = (DialogPaymentInfoFragment) DialogPaymentInfoFragment.newInstance(payingText, prepaidBalance, postpaidBalance, mobilePayingMode);

            if(VODE.isTablet(this))
                frag.show(getSupportFragmentManager(), "dialog");
            else
                pushFragment(frag, true, false);
        }
    }

    /**
     * Always shown as a dialog, after closing any progress dialog. withregistration and
     * removeToList are handed to the target-choice fragment, and the engagement agent records the
     * playback-target screen.
     */
    public void popupTargetChoice(boolean withregistration, boolean removeToList)
    {
        dismissProgressDialog();
        DialogTargetFragment frag = (DialogTargetFragment) DialogTargetFragment.newInstance(withregistration, removeToList);
        frag.setTitle(getResources().getString(R.string.popup_choix_target));
        frag.setOkButton(getString(R.string.ok), null);
        frag.setCancelButton(getString(R.string.cancel), null);
        EngagementAgent.getInstance(getApplicationContext()).startActivity(this, "nav_select_playback_popup", null);
        frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
    }


    /**
     * Order callback. An error message is parsed as JSON. The bad-price code with a "realPrice"
     * parameter stores the real price and, after OK, restarts payment info with it. Other codes go
     * to the functional error popup. Any parsing failure shows the generic rental error. On
     * success the tickets are refreshed when possible before the target choice appears.
     */
    @Override
    public void onOrderVideo(final String errorMessage, boolean registerBeforePurchase)
    {
        dismissProgressDialog();
        if(errorMessage != null)
        {
            Log.v("TRACE ACHAT", "TRACACHAT : onOrder ERROR = " + errorMessage);
            try
            {
                JSONObject json = new JSONObject(errorMessage);
                // JSONObject.getString throws when a key is missing, so a message without "code",
                // or a bad-price message without "param" or "realPrice", ends in the catch below
                // rather than in these null tests.
                if((json.getString("code") != null) && (json.getString("code").equalsIgnoreCase("PFS_RENT_ARTICLE_BAD_PRICE")))
                {
                    JSONObject param = json.getJSONObject("param");
                    if((param != null) && (param.getString("realPrice") != null))
                    {
                        final String realPrice = param.getString("realPrice");
                        // For example a realPrice of "3.99" stores 3.99f as the chosen price, and
                        // the warning text includes "3.99".
                        VideoSheetFragment.setChosenPrice(Float.parseFloat(realPrice));
                        popupMessage(getResources().getString(R.string.warning), getResources().getString(R.string.PFS_RENT_ARTICLE_BAD_PRICE, realPrice), new OKDialogListener() {

                            @Override
                            public void onDialogOk()
                            {
                                PurchaseManager.GetPaymentInfoTask GetPaymentInfoTask1 =
                                        PurchaseManager.getInstance().new GetPaymentInfoTask(MainActivity.this, MainActivity.this, Float.parseFloat(realPrice));
                                GetPaymentInfoTask1.execute();
                            }
                        });
                    }
                }
                else
                {
                    popupFunctionalPFSError(errorMessage, 1, null);
                }
            } catch (Exception e) {
                popupError(getResources().getString(R.string.error_videoloc));
            }
        }
        else{
            Log.v("TRACE ACHAT", "TRACACHAT : onOrder OK");
            popupProgressDialog();
            // showBadConnexionStatusMessage returns false when there is nothing to complain about;
            // only then, and with a logged-in user, are tickets refreshed before the target
            // choice.
            if(!RightAccessManager.getInstance().showBadConnexionStatusMessage() && RightAccessManager.getInstance().isLogged())
            {
                PurchaseManager.GetTicketsTask<Void> getTickets = PurchaseManager.getInstance().new GetTicketsTask<Void>(this, new PurchaseManager.GetTicketsTaskListener() {
                    @Override
                    public void onGetTickets(List<Ticket> tickets)
                    {
                        Log.d("user tickets refreshed size:" + tickets);
                        // A video sheet on screen refreshes its action button so it reflects the
                        // new ticket.
                        if(getCurrentMainFragment() instanceof VideoSheetFragment)
                            ((VideoSheetFragment) getCurrentMainFragment()).refreshActionButton();
                        popupTargetChoice(false, false);
                    }
                });
                getTickets.execute();
            }
            else
            {
                Log.e("could not refresh tickets list -> not logged after purchase: should not happen here");
                popupTargetChoice(false, false);
            }
        }
    }


    @Override
    public void onGetPlayInfo(final String errorMessage, final String flavor,
                              final String m3uRedirectorUrl, final String licenseActionUrl, final String contentId) {
        // On success the current article is played. The callback's flavor, redirector URL, license
        // URL and content id fill playVOD's stream, license, token and timecode parameters, in
        // that order.
        if (errorMessage == null)
            playVOD(getCurrentArticle(), flavor, m3uRedirectorUrl, licenseActionUrl, contentId);
        else
            popupFunctionalPFSError(errorMessage, 0, null);
    }

    /**
     * Registration failure callback. When the article is already owned, either because its catalog
     * id equals "SVODLBPLAY" or because a purchased ticket exists, the target choice still
     * appears, with the registration flag set only when there is an error message. For an article
     * not yet owned, an error leads to a retry popup and no error orders the video directly.
     */
    @Override
    public void onRegisterTerminalFailed(final String errorMessage) {
        dismissProgressDialog();
        Log.v("onRegisterTerminalFailed " + errorMessage);

        // the user has already bought the article or it is an lbplay article
        if ((getCurrentArticle().getCatalogId().equalsIgnoreCase("SVODLBPLAY"))||( PurchaseManager.getInstance().getPurchasedTicketForArticle(getCurrentArticle()) != null))
        {
            // The list-removal flag is true only when the purchase started from the videos tab.
            if(errorMessage != null)
                popupTargetChoice(true, getCurrentTabIndex()==TAB_VIDEOS);
            else
                popupTargetChoice(false, getCurrentTabIndex()==TAB_VIDEOS);
        }
        else
        {
            // the article has not been bought yet
            if (errorMessage != null)
            {
                // Code 2 popup; its OK retries the order with the final argument false, whereas
                // the no-error path passes true.
                popupFunctionalPFSError(errorMessage, 2, new AbstractActivity.OKDialogListener() {
                    @Override
                    public void onDialogOk() {
                        // retry to buy the video because it's not bought yet
                        MainActivity.this.popupProgressDialog();
                        PurchaseManager.OrderVideoTask<Void> orderVideoTask =
                                PurchaseManager.getInstance().new OrderVideoTask<Void>(MainActivity.this, MainActivity.this,
                                        getCurrentArticle(), null, false);
                        orderVideoTask.execute();
                    }
                });
            }
            else
            {
                popupProgressDialog();
                PurchaseManager.OrderVideoTask<Void> orderVideoTask =
                        PurchaseManager.getInstance().new OrderVideoTask<Void>(MainActivity.this, MainActivity.this,
                                getCurrentArticle(), null, true);
                orderVideoTask.execute();
            }
        }
    }

    /**
     * Registration success callback. Owned articles go straight to the posted target choice;
     * others are ordered first, and onOrderVideo continues the flow.
     */
    @Override
    public void onRegisterTerminalSuccess() {
        dismissProgressDialog();
        Log.v("onRegisterTerminalSuccess");

        // the user has already bought the article or it is an lbplay article
        if ((getCurrentArticle().getCatalogId().equalsIgnoreCase("SVODLBPLAY")) || (PurchaseManager.getInstance().getPurchasedTicketForArticle(getCurrentArticle()) != null))
        {
            mHandler.pausablePost(new Runnable() {

                @Override
                public void run()
                {
                    popupTargetChoice(false, getCurrentTabIndex()==TAB_VIDEOS);
                }
            });
        }
        else
        {
            // we have to buy a video before starting to play it
            MainActivity.this.popupProgressDialog();
            PurchaseManager.OrderVideoTask<Void> orderVideoTask =
                    PurchaseManager.getInstance().new OrderVideoTask<Void>(MainActivity.this, MainActivity.this,
                            getCurrentArticle(), null, true);
            orderVideoTask.execute();
        }
    }

    /**
     * On a 3G connection the user must accept the data-fee warning before playback starts; on any
     * other status, playback starts immediately.
     */
    public void launchTVideo(final Ticket t)
    {
        if (RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G)
            popupMobileDatafees(new OKDialogListener() {
                @Override
                public void onDialogOk() {
                    playWithTicket(t);
                }
            });
        else
            playWithTicket(t);
    }

    /**
     * Plays a purchased ticket. PlayManager gets the ticket's article with the trailer marker
     * cleared, then the terminal is registered with a local listener instead of this activity's
     * overrides. On success, play info is requested with the ticket's play id, plus the gift id
     * when the ticket has one; on failure, a code 2 error popup appears.
     */
    private void playWithTicket(final Ticket t)
    {
        PlayManager.getInstance().setCurrentArticle(t.getArticle());
        PlayManager.getInstance().setPlayedTrailerArticle(null);

        final String commId = t.getPlayId();
        final String giftId = t.getGiftId();

        popupProgressDialog();
        PurchaseManager.RegisterTerminalTask<Void> registerterminaltask = PurchaseManager.getInstance().new RegisterTerminalTask<Void>(getApplicationContext(),
                new PurchaseManager.OnRegisterTerminalTaskListener()
                {
                    @Override
                    public void onRegisterTerminalSuccess()
                    {
                        dismissProgressDialog();
                        Log.i("onRegisterTerminalSuccess");
                        if(giftId == null)
                        {
                            PlayManager.GetPlayInfoTask playinfoTask = PlayManager.getInstance().new GetPlayInfoTask(MainActivity.this, MainActivity.this, commId);
                            playinfoTask.execute();
                        }
                        else
                        {
                            PlayManager.GetPlayInfoTask playinfoTask = PlayManager.getInstance().new GetPlayInfoTask(MainActivity.this, MainActivity.this, commId, giftId);
                            playinfoTask.execute();
                        }
                    }

                    @Override
                    public void onRegisterTerminalFailed(final String errorMessage)
                    {
                        Log.e("onRegisterTerminalFailed " + errorMessage);
                        dismissProgressDialog();
                        popupFunctionalPFSError(errorMessage, 2, null);
                    }
                });
        registerterminaltask.execute();
    }

    /**
     * Same data-fee gate as launchTVideo, for articles played through the pass.
     */
    public void launchSVideo(final Article a)
    {
        if (RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G)
        {
            popupMobileDatafees(new OKDialogListener() {
                @Override
                public void onDialogOk() {
                    playWithArticle(a);
                }
            });
        }
        else
            playWithArticle(a);
    }

    private void playWithArticle(Article a)
    {
        PlayManager.getInstance().setCurrentArticle(a);
        PlayManager.getInstance().setPlayedTrailerArticle(null);

        String commId;
        // The current quality picks the pass commercialization id: the SD level uses the SD id,
        // and any other level uses the HD id.
        if(PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.SD_LEVEL)
            commId = a.getCommercializationIdSD("PASS");
        else
            commId = a.getCommercializationIdHD("PASS");
        PlayManager.GetPlayInfoTask playinfoTask = PlayManager.getInstance().new GetPlayInfoTask(this, this, commId);
        playinfoTask.execute();
    }

    /**
     * Users who are not new-TV users, outside the "lbplay" universe (compared without case),
     * choose a quality first. Everyone else goes straight to payment: a positive chosen price
     * fetches payment info, while zero or less shows the payment summary with zero amounts.
     */
    public void popupRentPrice()
    {
        if(!RightAccessManager.getInstance().currentUserIsNewTV()
                && !(getCurrentUniverse() != null && getCurrentUniverse().equalsIgnoreCase("lbplay")))
        {
            DialogQualityFragment frag = (DialogQualityFragment) DialogQualityFragment.newInstance(getCurrentArticle().getExtId());
            frag.setTitle(getResources().getString(R.string.popup_choix_quality_title));
            frag.setOkButton(getString(R.string.ok), null);
            frag.setCancelButton(getString(R.string.cancel), null);
            frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
        }
        else
        {
            if(VideoSheetFragment.getChosenPrice() > 0)
            {
                PurchaseManager.GetPaymentInfoTask GetPaymentInfoTask1 = PurchaseManager.getInstance().
                        new GetPaymentInfoTask(this, this, VideoSheetFragment.getChosenPrice());
                GetPaymentInfoTask1.execute();
            }
            else
            {
                Log.v("DialogPaymentInfoFragment 2");
                // No task runs here; the summary fragment is built directly with "0.0" amounts and
                // an empty paying mode.
                DialogPaymentInfoFragment frag = (DialogPaymentInfoFragment) DialogPaymentInfoFragment.newInstance("0.0", "0.0", "0.0", "");

                if(VODE.isTablet(this))
                    frag.show(getSupportFragmentManager(), "dialog");
                else
                    pushFragment(frag, true, false);
            }
        }
    }

    /**
     * Single-button variant: the only button is the cancel button with an OK label.
     */
    public void popupMustBeSVODSubscriberOnRent()
    {
        DialogMessageFragment frag = new DialogMessageFragment();
        frag.setTitle(getResources().getString(R.string.warning));
        frag.setDescription(getResources().getString(R.string.cat_lbplay_not_subscibed));
        frag.setCancelButton(getString(R.string.ok), new AbstractDialogFragment.OnClickListener() {

            @Override
            public void onClick(DialogFragment dialog, int which)
            {
                // NOP
            }
        });
        frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
    }

    /**
     * Two-button variant: the catalog button has an empty listener, and cancel calls
     * onBackPressed.
     */
    public void popupMustBeSVODSubscriber() {

        DialogMessageFragment frag = new DialogMessageFragment();
        frag.setTitle(getResources().getString(R.string.warning));
        frag.setDescription(getResources().getString(R.string.cat_lbplay_not_subscibed));
        frag.setOkButton(getString(R.string.show_svod_cat), new AbstractDialogFragment.OnClickListener() {

            @Override
            public void onClick(DialogFragment dialog, int which)
            {
            }
        });
        frag.setCancelButton(getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {

            @Override
            public void onClick(DialogFragment dialog, int which)
            {
                onBackPressed();
            }
        });
        frag.show(mCustomFragmentManager.getFragmentManager(), "dialog");
    }

    /**
     * The listener runs only when the user accepts the warning; cancelling starts nothing.
     */
    public void popupMobileDatafees(OKDialogListener listener)
    {
        popupMessage(
                getResources().getString(R.string.warning),
                getResources().getString(R.string.pop_3g_txt),
                listener
        );
    }

    /**
     * Decides how a rental proceeds for the current article and requires a current user.
     * Non-new-TV users get a warning naming their account. Mobile identities get a location
     * warning, and HD requested by a non-HD user is refused. Users flagged ZNE go through the TV
     * transfer check or get a rent-at-home message. An article not yet owned, not "SVODLBPLAY" and
     * with a positive price triggers payment info. Anything left continues without payment.
     */
    public void startPurchaseProcess()
    {
        dismissProgressDialog();
        if (getCurrentArticle() != null)
        {
            if (!RightAccessManager.getInstance().currentUserIsNewTV())
            {
                // The identify type decides whether the warning names the phone number or the
                // email address.
                if("MOBILE".equalsIgnoreCase(RightAccessManager.getInstance().getCurrentUser().get_userIdentifyType()))
                {
                    popupMessage(getString(R.string.warning_not_newtv,
                        getResources().getString(R.string.account_type_mobile),
                        RightAccessManager.getInstance().getCurrentUser().get_msisdn()));
                }
                else
                {
                    popupMessage(getString(R.string.warning_not_newtv,
                        getResources().getString(R.string.account_type_mail),
                        RightAccessManager.getInstance().getCurrentUser().get_email()));
                }
            }
            else
            {
                if ("MOBILE".equalsIgnoreCase(RightAccessManager.getInstance().getCurrentUser().get_userIdentifyType()))
                {
                    popupMessage(getString(R.string.warning_3g_location));
                }
                else if (!RightAccessManager.getInstance().getCurrentUser().isHD() && (PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.HD_LEVEL))
                {
                    popupMessage(getString(R.string.PFS_AUTH_NOT_HD_USER));
                }
                else if (RightAccessManager.getInstance().getCurrentUser().isZNE())
                {
                    String commId;
                    // "SVODLBPLAY" articles use the pass commercialization ids and all others the
                    // TVOD ids; in both cases HD is preferred when present, so an article with
                    // only an SD id yields the SD id.
                    if (getCurrentArticle().getCatalogId().equalsIgnoreCase("SVODLBPLAY"))
                    {
                        if (getCurrentArticle().getCommercializationIdHD("PASS") != null)
                            commId = getCurrentArticle().getCommercializationIdHD("PASS");
                        else
                            commId = getCurrentArticle().getCommercializationIdSD("PASS");
                    }
                    else
                    {
                        if (getCurrentArticle().getCommercializationIdHD("TVOD") != null)
                            commId = getCurrentArticle().getCommercializationIdHD("TVOD");
                        else
                            commId = getCurrentArticle().getCommercializationIdSD("TVOD");
                    }
                    // Non-nomad users go straight to the transfer check with a null error; nomad
                    // users get the rent-at-home message naming their account.
                    if (!RightAccessManager.getInstance().getCurrentUser().isNomad())
                    {
                        onGetTransferTV(null, commId);
                    }
                    else
                    {
                        String mAccountText;
                        User currentUser = RightAccessManager.getInstance().getCurrentUser();
                        if(currentUser.get_userIdentifyType().compareTo("MOBILE") == 0)
                            mAccountText = getResources().getString(R.string.error_rent_at_home,
                                    getResources().getString(R.string.account_type_mobile),
                                    currentUser.get_msisdn());
                        else
                            mAccountText = getResources().getString(R.string.error_rent_at_home,
                                    getResources().getString(R.string.account_type_mail),
                                    currentUser.get_email());
                        popupMessage(getResources().getString(R.string.warning),mAccountText,null);
                    }
                }
                else if (PurchaseManager.getInstance().getPurchasedTicketForArticle(getCurrentArticle()) == null
                        && !(getCurrentArticle().getCatalogId().equalsIgnoreCase("SVODLBPLAY"))
                        && !(VideoSheetFragment.getChosenPrice()<=0.0f))
                {
                    // A nomad user who is not the principal account holder cannot pay and gets a
                    // warning instead of payment info.
                    if (!RightAccessManager.getInstance().getCurrentUser().isPrincipal() && RightAccessManager.getInstance().getCurrentUser().isNomad())
                        popupMessage(getString(R.string.warning_nomad_not_principal));
                    else
                    {
                        // get the prepaid and postpaid charges
                        Log.d(TAG,"get the prepaid and postpaid charge");
                        PurchaseManager.GetPaymentInfoTask GetPaymentInfoTask1 = PurchaseManager.getInstance().
                                new GetPaymentInfoTask(this, this, VideoSheetFragment.getChosenPrice());
                        GetPaymentInfoTask1.execute();
                    }
                }
                else
                {
                    // Reached when the article is owned, is "SVODLBPLAY", or has a price of zero
                    // or less.
                    purchaseProcessIfNoPayment();
                }
            }
        }
    }

    /**
     * Continues a rental that needs no payment. From the videos tab, the target choice opens with
     * list removal. When the article can play on this device (smart flags on a phone, or tab flags
     * on any device), the terminal is registered behind a non-cancellable progress dialog and the
     * registration callbacks above take over. Otherwise a user away from home gets a message, an
     * article not yet owned is ordered, and an owned one opens the target choice.
     */
    private void  purchaseProcessIfNoPayment()
    {
        boolean removeToListThen = ((getCurrentTabIndex() == TAB_VIDEOS));
        if(removeToListThen)         // the user comes from my videos
            popupTargetChoice(false, true);
        else
        {
            if (((getCurrentArticle().isSmartHD()||getCurrentArticle().isSmartSD()) && VODE.isPhone(getApplication()))
                    || getCurrentArticle().isTabHD()||getCurrentArticle().isTabSD())
            {
                popupProgressDialogNotCancellable();
                PurchaseManager.RegisterTerminalTask<Void> registerTerminalTask = PurchaseManager.getInstance().
                        new RegisterTerminalTask<Void>(this, this);
                registerTerminalTask.execute();
            }
            else
            {
                // isAtHome is checked only for articles that cannot play on this device.
                boolean isHome = RightAccessManager.getInstance().getCurrentUser().isAtHome();
                if (!isHome)
                    popupMessage(getResources().getString(R.string.warning), getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL), null);
                else if (PurchaseManager.getInstance().getPurchasedTicketForArticle(getCurrentArticle()) == null && !(getCurrentArticle().getCatalogId().equalsIgnoreCase("SVODLBPLAY")))
                {
                    popupProgressDialog();
                    PurchaseManager.OrderVideoTask<Void> orderVideoTask = PurchaseManager.getInstance().
                            new OrderVideoTask<Void>(this, this, getCurrentArticle(), null, false);
                    orderVideoTask.execute();
                }
                else
                {
                    popupTargetChoice(false, false);
                }
            }

        }
    }

    /**
     * Unlike selecting the videos tab, this push keeps the back stack and sets no title or drawer
     * state.
     */
    public void showMyVideosFragment()
    {
        MyVideoRentsNewTVFragment frag = new MyVideoRentsNewTVFragment();
        pushFragment(frag, true, false);
    }

    /**
     * Same dialog-or-push choice as showCGVForPayment, with a fresh terms fragment.
     */
    public void showCGV() {
        DialogCGVFragment frag = (DialogCGVFragment) DialogCGVFragment.newInstance();
        if(VODE.isTablet(this))
            frag.show(getSupportFragmentManager(), "dialog");
        else
            pushFragment(frag, true, false);
    }

    public void showTrailer(Article a, final boolean fromVideoSheet)
    {
        Log.v("show Trailer");

        // When the trailer does not come from a video sheet, onResume reopens the sheet for the
        // current article once playback returns.
        showVideoSheetWhenResuming = !fromVideoSheet;
        // Logged-in users with a connected cast session and an article carrying either TV key flag
        // cast the trailer. Everyone else fetches trailer play info locally and gets the result in
        // onGetPlayTrailer. mCastManager must be non-null here.
        if(mCastManager.isConnected() && RightAccessManager.getInstance().isLogged() &&
                (a.isCleTVSD() || a.isCleTVHD()))
        {
            castTrailer(a);
        }
        else {
            String playId = a.getTrailer(this);

            // Recording the trailer article lets PlayManager tell trailer playback apart from a
            // rental; playWithTicket and playWithArticle clear it again.
            PlayManager.getInstance().setPlayedTrailerArticle(a);

            PlayManager.GetPlayTrailerTask playinfoTask = PlayManager.getInstance().new GetPlayTrailerTask(this, this, playId);
            playinfoTask.execute();
        }
    }

    @Override
    public void onGetPlayTrailer(final String errorMessage, String streamId)
    {
        // Success plays the returned stream for the current article; an error goes to the code 0
        // popup.
        if(errorMessage == null)
            playTrailer(getCurrentArticle(), streamId);
        else
            popupFunctionalPFSError(errorMessage, 0, null);
    }

    /**
     * Transfer callback, also called directly with a null error from startPurchaseProcess. An
     * error goes to the code 0 popup. Offline or without a user, a short network message appears.
     * A new-TV user away from home gets the rent-at-home message, at home the rental is sent to
     * the TV with TV_id, and a non-new-TV user gets the not-new-TV warning.
     */
    @Override
    public void onGetTransferTV(String error, String TV_id) {
        if (error == null)
        {
            User currentUser = RightAccessManager.getInstance().getCurrentUser();

            if(!RightAccessManager.getInstance().isContentAccessible() || currentUser == null)
            {
                popupMessage(getString(R.string.error_no_network_short));
            }
            else
            {
                if(currentUser != null)
                {
                    // The identify type is compared with compareTo, so it must be non-null in both
                    // message branches.
                    if(currentUser.isNewTV())
                    {
                        if(!currentUser.isAtHome())
                        {
                            String mAccountText;
                            if(currentUser.get_userIdentifyType().compareTo("MOBILE") == 0)
                                mAccountText = getResources().getString(R.string.error_rent_at_home,
                                        getResources().getString(R.string.account_type_mobile),
                                        currentUser.get_msisdn());
                            else
                                mAccountText = getResources().getString(R.string.error_rent_at_home,
                                        getResources().getString(R.string.account_type_mail),
                                        currentUser.get_email());
                            popupMessage(getResources().getString(R.string.warning),mAccountText,null);
                        }
                        else
                        {
                            RightAccessManager.getInstance().tryRentOnTV(TV_id);
                        }
                    }
                    else
                    {
                        String mAccountText;
                        if(currentUser.get_userIdentifyType().compareTo("MOBILE") == 0)
                            mAccountText = getResources().getString(R.string.warning_not_newtv,
                                    getResources().getString(R.string.account_type_mobile),
                                    currentUser.get_msisdn());
                        else
                            mAccountText = getResources().getString(R.string.warning_not_newtv,
                                    getResources().getString(R.string.account_type_mail),
                                    currentUser.get_email());
                        popupMessage(getResources().getString(R.string.warning),mAccountText,null);
                    }
                }
            }
        }
        else
            popupFunctionalPFSError(error, 0, null);
    }

    /**
     * Starts the player screen with the play info; its result comes back in onActivityResult.
     */
    @Override
    public void playVOD(Article article, String streamUrl, String licenseUrl, String token, String timecode) {
        // Only the four strings go into the player intent; the article parameter is not passed on.
        startActivityForResult(VideoPlayerActivity.newIntent(this, streamUrl, licenseUrl, token, timecode), VIDEO_ACTIVITY);
    }

    @Override
    public void playTrailer(final Article article, final String url, String timecode) {
        // Trailers start the same player with no license URL or token.
        startActivityForResult(VideoPlayerActivity.newIntent(this, url, null, null, timecode), VIDEO_ACTIVITY);
    }

    /**
     * Ext id of the article whose sheet should reopen after the player returns; onActivityResult
     * sets it and onPostResume consumes it. An empty string means nothing is pending.
     */
    private String mExtIdFromHZ = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only player results are handled. Any extras in the result queue the current article's
        // ext id for reopening its sheet, so data must be non-null here.
        if (requestCode == VIDEO_ACTIVITY) {
            Bundle b = data.getExtras();
            if(b != null)
            {
                mExtIdFromHZ = getCurrentArticle().getExtId();
                Log.v("showing videosheet after seeing trailer. Article id is : " + mExtIdFromHZ);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppRater.app_launched(this);
        // While a forced update is pending, none of the resume work runs.
        if (VODEVersionManager.getInstance().getUpdateLevel() != 1)
        {
            // Tells RightAccessManager that the main screen is ready; onPause reverses this with
            // setMainUnready.
            RightAccessManager.getInstance().rendezVousWithMainActivity.sendEmptyMessage(RightAccessManager.MAIN_READY);
            RightAccessManager.getInstance().showBadConnexionStatusMessage();
            // Consumes the flag set by showTrailer once, reopening the sheet for the current
            // article.
            if(showVideoSheetWhenResuming) {
                showVideoSheetWhenResuming = false;
                showVideo(getCurrentArticle());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the MAIN_READY message sent in onResume.
        RightAccessManager.getInstance().setMainUnready();
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order matters. Posted handler work is dropped first so no fragment operation
        // runs on a destroyed activity. The receiver registered in onCreate is removed. The
        // session is logged out unless the user chose to stay connected, in which case only the
        // account manager shuts down.
        RightAccessManager.getInstance().setLoginAtStart();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mCastRequestReceiver);
        if (!RightAccessManager.getInstance().isKeepConnected())
            RightAccessManager.getInstance().logout();
        else
            VODEWAccountManager.shutdown();
        super.onDestroy();
    }

    /**
     * Shows the not-in-allowed-country message; nothing else changes.
     */
    public void notInAllowedCountry()
    {
        popupMessage(getResources().getString(R.string.user_not_in_allowed_country));
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();
        // Runs after onResume. A pending ext id opens its video sheet in the current catalog and
        // is then cleared, so it fires only once.
        if (mExtIdFromHZ != null)
        {
            if (mExtIdFromHZ.length() > 0)
            {
                showVideo(mExtIdFromHZ, currentCatalogId); // show the video sheet after the trailer
                mExtIdFromHZ = "";
            }
        }
    }

    /**
     * Results callback. Progress is closed first. With no current search but a results fragment
     * still attached, that fragment is removed through onBackPressed and the method calls itself
     * again; a new results fragment is pushed only once the tag lookup no longer finds one. An
     * existing search has its list updated in place.
     */
    @Override
    public void onGetSearchArticles(List<Article> articles24, List<Article> articlesEST, List<Article> articlesSVOD, String query)
    {
        dismissProgressDialog();
        if(currentSearch == null)
        {
            if(getSupportFragmentManager().findFragmentByTag(ListSearchResultFragment.class.getSimpleName()) != null)
            {
                onBackPressed();
                onGetSearchArticles(articles24, articlesEST, articlesSVOD, query);
            }
            else
            {
                // The new fragment is stored in currentSearch before the push, so the search
                // listeners see it at once.
                currentSearch = ListSearchResultFragment.newInstance(articles24, articlesEST, articlesSVOD, query);
                pushFragment(currentSearch, true, false);
            }
        }
        else
            currentSearch.updateList(articles24, articlesEST, articlesSVOD, query);
    }

    @Override
    public void onGetSearchWords(List<String> words)
    {
        // Each response replaces the adapter, so the drop-down shows only the latest suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words);
        mSearchView.setAdapter(adapter);
    }

    @Override
    public void onSearchError(String query, int mode) {

        Log.i("TRACSEARCH search error for query : "+query);
        dismissProgressDialog();
        // Only a full search shows an error popup; other modes, such as suggestion lookups, fail
        // silently after closing progress.
        switch(mode){
            case GetSearchTask.MODE_SEARCH:
                popupError(getResources().getString(R.string.search_error));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickCancel(final int code)
    {
    }

    /**
     * A dialog's OK forwards its code and parameters to RightAccessManager with this activity as
     * listener; progress is shown only for asynchronous codes.
     */
    @Override
    public void onClickOk(List<String> params, final int code, boolean isAsync)
    {
        if(isAsync)
            popupProgressDialog();
        RightAccessManager.getInstance().accessContent(code, params, this);
    }

    /**
     * Displays a fragment that the access flow prepared. The work is posted, then progress closes.
     * The fragment is shown as a dialog on tablets when isPopupOnTab is set, or on any device when
     * forcePopupOnMobile is set; in either case it must be a DialogFragment. Otherwise it is
     * pushed, clearing the stack when clearBackStack is set. The menu items are updated
     * afterwards.
     */
    @Override
    public void onFragmentReady(final Fragment frag, final boolean isPopupOnTab, final boolean forcePopupOnMobile, final boolean clearBackStack)
    {
        mHandler.pausablePost(new Runnable() {

            @Override
            public void run()
            {
                dismissProgressDialog();
                if((isPopupOnTab && VODE.isTablet(MainActivity.this)) || forcePopupOnMobile)
                    ((DialogFragment)frag).show(getSupportFragmentManager(), "dialog");
                else
                    pushFragment(frag, true, clearBackStack);

                updateMenuItems();
            }
        });
    }

    @Override
    public void onDialogDismiss(String tag) {

    }


    @Override
    public void onDialogCancelled(String tag) {

    }

    /**
     * Shorthand that refreshes the name without rebuilding the menu.
     */
    public void setUserName() {
        setUserName(false);
    }

    /**
     * Refreshes the account-name item and then the account icon. The delete item is always hidden
     * and disabled first. For a "MOBILE" user with a number, or any other user with an email, the
     * identifier becomes the title on tablets. A null user hides the item.
     */
    public void setUserName(boolean invalidate)
    {
        if(mMenuItemAccountName != null)
        {
            String short_username = "";
            User currentUser = RightAccessManager.getInstance().getCurrentUser();
            mMenuItemDelete.setVisible(false);
            mMenuItemDelete.setEnabled(false);

            if(currentUser != null)
            {
                if(currentUser.get_userIdentifyType() != null)
                {
                    if (currentUser.get_userIdentifyType().compareTo("MOBILE") == 0)
                    {
                        if (currentUser.get_msisdn() != null) {
                            short_username = currentUser.get_msisdn();
                            // The title is rewritten only when it differs from the identifier,
                            // ignoring case, so repeated menu rebuilds do not rewrite the same
                            // text.
                            if (VODE.isTablet(this) && !(mMenuItemAccountName.getTitle().toString().equalsIgnoreCase(short_username))) {
                                // Phone identifiers are lower-cased with the French locale before
                                // display; email identifiers are shown as stored.
                                mMenuItemAccountName.setTitle(short_username.toLowerCase(Locale.FRANCE));
                                mMenuItemAccountName.setVisible(true);
                            }
                        }
                    } else
                    {
                        if (currentUser.get_email() != null)
                        {
                            short_username = currentUser.get_email();
                            if (VODE.isTablet(this) && !(mMenuItemAccountName.getTitle().toString().equalsIgnoreCase(short_username)))
                            {
                                mMenuItemAccountName.setTitle(short_username);
                                mMenuItemAccountName.setVisible(true);
                            }
                        }
                    }
                }
            }
            else
                mMenuItemAccountName.setVisible(false);
        }
        setAccountIcon(invalidate);
    }

    /**
     * Opens a highlighted article according to its type, compared without case. SEASON and VIDEO
     * open their sheets, CATEGORY opens a category list, and LINK opens the weblink in a browser.
     * Any other type falls back to its trailer when it has one, or else is only logged. The
     * article type must be non-null.
     */
    public void showHighlight(Article a, String universeId)
    {
        if (a.getArticleType().equalsIgnoreCase("SEASON"))
        {
            Log.v("Goto herozone showSeason " + a.getTitle());
            showSeason(a);
        } else if (a.getArticleType().equalsIgnoreCase("VIDEO"))
        {
            Log.v("Goto herozone showVideo " + a.getTitle());
            showVideo(a);
        } else if (a.getArticleType().equalsIgnoreCase("CATEGORY"))
        {
            Category current;
            // The category is built on the spot, using the article's title as both names and its
            // ext id as the category id, and is opened with universeId.
            if ((current = new Category(a.getTitle(), a.getTitle(), a.getExtId())) != null) {
                Log.v(this + "Herozone requesting data articles for category " + current.getName());
                showCategory(current, universeId);
            }
        } else if (a.getArticleType().equalsIgnoreCase("LINK"))
        {
            Log.v("Goto herozone article weblink " + a.getWeblink());
            // The weblink goes to any app that handles the VIEW action for that URI.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(a.getWeblink()));
            startActivity(browserIntent);
        } else if(a.getTrailer(this) != null)
        {
            // fromVideoSheet is false here, so the video sheet opens on resume after the trailer.
            showTrailer(a, false);
        } else
            Log.e("unknown herozone article type = " + a.getArticleType());
    }
}
