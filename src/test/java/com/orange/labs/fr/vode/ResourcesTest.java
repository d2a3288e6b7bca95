/*
 * Checks that each layout named in the three spec tables inflates under Robolectric and holds the
 * listed views. checkLayouts parses each spec, inflate builds the layout the way its screen code
 * attaches it, and type turns short class names into classes. The phone test runs with no
 * qualifiers and checks the common and phone tables plus a few arrays, assets and popup sizes. The
 * tablet test adds the sw600dp qualifier, so resource selection switches to the tablet variants,
 * and it checks only the tablet table. Both tests first assert the boolean resources, so the
 * layout checks cannot silently run against the wrong resource set.
 */
package com.orange.labs.fr.vode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/**
 * Inflates the app's layouts as phones and tablets get them and finds in each the views the code
 * looks up there, of the types it casts them to ("id=Type", "^Type" = type of the parent the code
 * needs, "." = the root). The plain Application stands in for VODE, whose start-up is not at stake here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Fully qualified class names used inside the spec strings. Because each contains a dot, type
     * loads it by that exact name and skips the android.widget and android.view search.
     */
    private static final String CRL = "com.android.toolbox.views.CheckableRelativeLayout";
    private static final String HORZ = "com.android.toolbox.views.HorzListView";
    private static final String SIZED = "com.android.toolbox.views.SizeListenedTextView";
    private static final String MINI = "com.google.android.libraries.cast.companionlibrary.widgets.MiniController";
    private static final String TOOLBAR = "android.support.v7.widget.Toolbar";

    /** Layouts alike on phones and tablets. */
    private static final String[] COMMON = {
        "about_content_fragment: about_content=android.webkit.WebView",
        "activity_main: drawer_layout=android.support.v4.widget.DrawerLayout list_slidermenu=ListView main_toolbar=" + TOOLBAR
                + " fragment_container=ViewGroup miniController1=" + MINI,
        "activity_splash: description=TextView loading_text=TextView splash_landscape=View splash_portrait=View",
        "dialog_base_fragment_full_screen: btn_cancel=Button btn_ok=Button layout_header=View layout_loading=View nav_content=FrameLayout txt_title=TextView",
        "dialog_fragment_base: btn_cancel=Button btn_ok=Button layout_header=View layout_loading=View nav_content=FrameLayout txt_title=TextView",
        "dialog_fragment_ask_password: chkbox_remember_me=CheckedTextView chkbox_show_password=CheckedTextView txt_dialog_connexion_password=EditText"
                + " txt_lost_password=TextView txt_welcome_user=EditText",
        "dialog_fragment_cgv: btn_retour=Button layout_header=RelativeLayout txt_cgv=android.webkit.WebView txt_title=TextView",
        "dialog_fragment_connexion: btn_validate=Button chkbox_remember_me=CheckedTextView chkbox_show_password=CheckedTextView img_welcome_user=ImageView"
                + " txt_dialog_connexion_email=EditText txt_dialog_connexion_password=EditText txt_dialog_create_account=TextView welcome=TextView",
        "dialog_fragment_info_paiement: btn_cancel=Button btn_ok=Button cgv_box=CheckBox cgv_txt=TextView mobile_icon=ImageView payment_dispo=TextView"
                + " payment_prepaid_unavailable=TextView payment_price=TextView payment_type=TextView tab_icon=ImageView tv_icon=ImageView txt_title=TextView"
                + " txt_video_unavailable_on_cletv=TextView video_cover=ImageView video_csa=ImageView video_days_to_read=TextView video_price=TextView"
                + " video_title1=TextView video_title_extra1=TextView",
        "dialog_fragment_my_account: btn_logout=Button btn_switch_account=Button chkbox_remember_me=CheckedTextView img_welcome_user=ImageView"
                + " item_separator_id=View item_separator_myaccount=View layout_buttons=View layout_important_notice=View txt_message=TextView txt_welcome_user=TextView",
        "dialog_fragment_otvp: chkbox_neverAgain=CheckedTextView",
        "dialog_fragment_player_options: ad_section_title=TextView audio_choice=RadioGroup audio_section_title=TextView check_box_ad_activate=CheckBox"
                + " check_box_sst_hearing_impaired_activate=CheckBox itemAD=RelativeLayout itemSSTHearingImpaired=RelativeLayout languageVO=TextView"
                + " radio_button_audio_VF=RadioButton radio_button_audio_VO=RadioButton sst_section_title=TextView",
        "dialog_fragment_target_device: local_message=TextView radio_button_TV=RadioButton radio_button_cletv=RadioButton radio_button_mobile=RadioButton"
                + " radio_button_videosheet=RadioButton target_cletv_item=RelativeLayout target_mobile_item=RelativeLayout target_separator=View"
                + " target_separator2=View target_separator_cletv=View target_tv_item=RelativeLayout target_videosheet_item=RelativeLayout",
        "dialog_fragment_video_quality: quality_HD_explain=TextView quality_HD_item=RelativeLayout quality_HD_price=TextView quality_SD_explain=TextView"
                + " quality_SD_item=RelativeLayout quality_SD_price=TextView quality_separator=View radio_button_HD=RadioButton radio_button_SD=RadioButton",
        "dialog_rate: bt_rate=Button bt_refuse=Button bt_reminder=Button",
        "footer_list_cycle_zone: heroZone=com.android.toolbox.views.CycleZoneView^RelativeLayout loading=LinearLayout",
        "fragment_a_la_une: list_home=ListView",
        "fragment_header_list_videos: list_button=ImageView list_home=ListView loadingLayout=ViewGroup mozaic_button=ImageView mozaic_film_gridview=ListView"
                + " novideo_text=TextView",
        "fragment_video_sheet: mobile_icon=ImageView summary_padding=FrameLayout tab_icon=ImageView tv_icon=ImageView txt_video_unavailable_on_cletv=TextView"
                + " video_actors_txt=TextView video_ad=ImageView video_collapse_btn=ImageView video_cover=ImageView video_csa=ImageView"
                + " video_directors_txt=TextView video_est_zne_text=TextView video_free_cover=TextView video_impaired=ImageView video_play=ImageView"
                + " video_quality=ImageView video_rent=TextView video_summary_txt=TextView video_title1=" + SIZED + " video_title2=TextView"
                + " video_title_extra1=TextView video_title_extra2=TextView",
        "grid_video_list_item: video_checked=CheckBox video_cover=ImageView video_csa=ImageView video_extra_title1=TextView video_from=TextView"
                + " video_price=TextView^LinearLayout video_summary_txt=TextView video_title1=TextView video_title2=TextView",
        "grid_video_mozaic_item_alaune: video_category_text=TextView video_cover=ImageView video_csa=ImageView video_title=TextView",
        "grid_video_mozaic_item_listvideo: video_category_text=TextView video_cover=ImageView video_csa=ImageView video_title=TextView",
        "highlight_list_item: video_category_text=TextView video_cover=ImageView^RelativeLayout video_csa=ImageView video_title=TextView",
        "highlights_categories: gallery_highlight=GridView^LinearLayout",
        "item_home_section: button_section_home=TextView button_section_home_number=TextView button_section_more=TextView category_line=" + CRL
                + " gallery_section_home=" + HORZ + " loading=LinearLayout",
        "item_tab: img=ImageView root=" + CRL + " title=TextView",
        "item_zone_hero: img_overlay=ImageView img_play=ImageView img_thumb=ImageView^RelativeLayout layout_texte=ViewGroup txt_desc=TextView"
                + " txt_title=TextView video_csa=ImageView",
        "list_episode_item: episode_item_summary_txt=TextView episode_price_txt=TextView episode_title=TextView video_csa=ImageView",
        "list_my_rents_newtv_item: available_cover=LinearLayout txt_film_available=TextView txt_film_available_cover=TextView video_category_txt=TextView"
                + " video_cover=ImageView video_csa=ImageView video_extra_txt=TextView video_gift=ImageView video_title1=TextView video_title2=TextView",
        "list_video_item: video_category_txt=TextView video_checked=CheckBox video_cover=ImageView video_csa=ImageView video_extra_txt=TextView"
                + " video_from_txt=TextView video_price_txt=TextView^LinearLayout video_title1=TextView video_title2=TextView",
        "popup_menu_account: bt_change_account=Button root=View txt_consult=TextView txt_login=TextView txt_notice=TextView",
        "sort_bar: .=LinearLayout sort_spinner=Spinner",
        "spinner_filter: .=TextView",
        "spinner_genres: .=TextView",
        "spinners_dropdown: .=TextView",
        "view_cycle_zone: pager=android.support.v4.view.CycleViewPager",
        "vode_cast_activity: backward=ImageButton cc=ImageButton controllers=View end_text=TextView lang=ToggleButton live_text=TextView miniController1="
                + MINI + " pageview=View play_pause_toggle=ImageButton playback_controls=View progressbar1=ProgressBar seekbar=SeekBar start_text=TextView"
                + " stop=ImageButton textview2=TextView toolbar=" + TOOLBAR,
        "menu_search_view: searchEditText=AutoCompleteTextView searchTextDelete=LinearLayout",
    };

    /** Phone variants: what the code looks up when VODE.isTablet is false. */
    private static final String[] PHONE = {
        "about_fragment: btn_cgv=" + CRL + " btn_contact=" + CRL + " btn_faq=" + CRL + " btn_legal_notice=" + CRL + " btn_prime=" + CRL
                + " txt_version_number=TextView",
        "fragment_favoris: bottom_bar_layout=RelativeLayout button_delete=Button favorites_noresult=RelativeLayout list_videos_favoris=GridView"
                + " txt_nofavorite=TextView",
        "fragment_list_videos_search: button_section_home=TextView button_section_more=TextView category_line24=" + CRL + " category_lineEST=" + CRL
                + " category_lineSVOD=" + CRL + " detail_title=TextView mozaic_film_gridview_24=" + HORZ + " mozaic_film_gridview_est=" + HORZ
                + " mozaic_film_gridview_svod=" + HORZ + " videos_listview=ListView videos_noresult=RelativeLayout",
        "fragment_season_sheet: episodes_listview=ListView layout_article_infos=ViewGroup^ViewGroup layout_video_description=ViewGroup^ViewGroup"
                + " mobile_icon=View tab_icon=View tv_icon=View video_collapse_btn=ImageView video_cover=ImageView video_csa=ImageView"
                + " video_quality=ImageView video_rent=TextView video_summary_txt=TextView video_title1=" + SIZED + " video_title2=TextView"
                + " video_title_extra1=TextView video_title_extra2=TextView",
        "my_videos_rents_newtv_fragment: list_my_rents=ListView novideos=RelativeLayout txt_offline=TextView",
    };

    /** Tablet variants: what the code looks up when VODE.isTablet is true. */
    private static final String[] TABLET = {
        "about_fragment: about_content_fragment_container=ViewGroup btn_cgv=" + CRL + " btn_contact=" + CRL + " btn_faq=" + CRL
                + " btn_legal_notice=" + CRL + " btn_prime=" + CRL + " txt_version_number=TextView",
        "fragment_favoris: favorites_noresult=RelativeLayout list_videos_favoris=GridView txt_nofavorite=TextView",
        "fragment_list_videos_search: button_section_home=TextView button_section_more=TextView category_line24=" + CRL + " category_lineEST=" + CRL
                + " category_lineSVOD=" + CRL + " detail_title=TextView mozaic_film_gridview_24=" + HORZ + " mozaic_film_gridview_est=" + HORZ
                + " mozaic_film_gridview_svod=" + HORZ + " videos_gridview=GridView videos_noresult=RelativeLayout",
        "fragment_season_sheet: episodes_listview=ListView layout_article_infos=ViewGroup^ViewGroup layout_video_description=ViewGroup^ViewGroup"
                + " video_title1=" + SIZED + " video_title2_season=TextView video_rent=TextView video_csa=ImageView video_quality=ImageView",
        "my_videos_rents_newtv_fragment: list_my_rents_newtv=GridView novideos=RelativeLayout txt_offline=TextView",
    };

    /**
     * Adds no qualifiers, so resources resolve for the runner's default configuration. The boolean
     * checks below confirm that this configuration is a phone one.
     */
    @Test
    public void phoneLayoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // These guards fail first if the qualifiers picked the wrong resource set. Without them,
        // the phone checks could pass or fail for the wrong reason.
        assertTrue(res.getBoolean(R.bool.isPhone));
        assertFalse(res.getBoolean(R.bool.is_on_tab) || res.getBoolean(R.bool.isPhablet));
        // The common layouts are checked only in this test, not again under the tablet
        // configuration.
        checkLayouts(COMMON);
        checkLayouts(PHONE);

        // The account popup takes its size from the root's layout params.
        View root = inflate("popup_menu_account").findViewById(R.id.root);
        // Both values must be positive pixel sizes. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative, so a popup root that uses either one fails here.
        assertTrue(root.getLayoutParams().width > 0 && root.getLayoutParams().height > 0);
        // Drawer titles and icons are read at indices 0 and 2..5.
        assertEquals(6, res.getStringArray(R.array.nav_drawer_items).length);
        // The sort spinner's array must hold exactly five entries. A count of 4 or 6 fails.
        assertEquals(5, res.getStringArray(R.array.sort_array).length);
        // Fonts and texts the code opens by path.
        for (String asset : new String[] {"fonts/Roboto-Regular.ttf", "fonts/Roboto-Light.ttf", "en_savoir_plus_vod.txt", "mentions_legales_vod.txt"}) {
            // AssetManager.open throws IOException for a missing asset. The method declares throws
            // Exception, so the test fails there.
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
            // read returns -1 at end of stream, so a zero-byte asset fails too. The asset path
            // becomes the assertion message.
            assertTrue(asset, in.read() >= 0);
            in.close();
        }
    }

    /**
     * sw600dp sets a smallest width of at least 600dp, so resource directories qualified for that
     * width take precedence over the defaults.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLayoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertFalse(res.getBoolean(R.bool.isPhone));
        // Either tablet flag is enough; the test does not require both.
        assertTrue(res.getBoolean(R.bool.is_on_tab) || res.getBoolean(R.bool.isPhablet));
        checkLayouts(TABLET);
    }

    /**
     * Each spec is "layout: item item …". For example, "highlight_list_item: …
     * video_cover=ImageView^RelativeLayout" inflates highlight_list_item, finds video_cover, and
     * requires an ImageView whose direct parent is a RelativeLayout.
     */
    private void checkLayouts(String[] specs) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String spec : specs) {
            // The layout name is the text before the first colon. A spec without a colon makes
            // indexOf return -1, and substring throws.
            String layout = spec.substring(0, spec.indexOf(':'));
            View view = inflate(layout);
            // trim drops the space after the colon. Items must then be separated by single spaces,
            // because a double space yields an empty item with no type part.
            for (String item : spec.substring(spec.indexOf(':') + 1).trim().split(" ")) {
                // Splitting on '=' or '^' gives [id, type] or [id, type, parentType]. Class names
                // may contain dots but not those two characters.
                String[] idType = item.split("[=^]");
                // "." checks the inflated root itself. Any other name is resolved to its R id at
                // runtime, because the spec holds ids only as strings; an unknown name gets 0 from
                // getIdentifier.
                View found = idType[0].equals(".") ? view
                        : view.findViewById(res.getIdentifier(idType[0], "id", "com.orange.labs.fr.vode"));
                // Prefix for the assertion messages, for example "item_tab/root", so a failure
                // names both the layout and the id.
                String where = layout + "/" + idType[0];
                assertNotNull(where, found);
                // isInstance also accepts subclasses, so a custom subclass of TextView satisfies
                // "TextView". On failure, the message shows the class that was actually inflated.
                assertTrue(where + " is a " + found.getClass().getName(), type(idType[1]).isInstance(found));
                if (idType.length > 2) {
                    // Only the direct parent is tested, not any further ancestor.
                    assertTrue(where + " parent", type(idType[2]).isInstance(found.getParent()));
                }
                // Wherever video_csa or video_quality appears, the view must already carry a
                // drawable after inflation. The cast relies on every spec listing these two ids as
                // ImageView, which each entry in the tables does.
                if (idType[0].equals("video_csa") || idType[0].equals("video_quality")) {
                    assertNotNull(where + " level drawable", ((ImageView) found).getDrawable());
                }
            }
        }
    }

    /** Inflates a layout as its code does: merge layouts into the view that takes them. */
    private View inflate(String layout) {
        // Inflation resolves theme attributes from this AppCompat theme rather than from the plain
        // Application's context. A fresh wrapper is built for each layout.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar);
        // Returns 0 when no layout has that name. inflate then throws Resources.NotFoundException,
        // which fails the test.
        int id = context.getResources().getIdentifier(layout, "layout", "com.orange.labs.fr.vode");
        LayoutInflater inflater = LayoutInflater.from(context);
        // These two layouts are attached to a parent of the type their screen code uses. With
        // attachToRoot true, inflate returns that parent, and the findViewById calls in
        // checkLayouts search through it.
        if (layout.equals("view_cycle_zone")) {
            return inflater.inflate(id, new LinearLayout(context), true);
        }
        if (layout.equals("list_my_rents_newtv_item")) {
            // A RelativeLayout parent makes the inflated children receive RelativeLayout layout
            // params, as they do when their screen code attaches them.
            return inflater.inflate(id, new RelativeLayout(context), true);
        }
        // With attachToRoot false, the FrameLayout only supplies layout params and the layout's
        // own root is returned. That root is what "." entries check and what carries the popup
        // root's params.
        return inflater.inflate(id, new FrameLayout(context), false);
    }

    /**
     * A name with a dot is loaded as given. A short name is tried in android.widget and then in
     * android.view: "TextView" resolves in the first package, while "View" and "ViewGroup" fail
     * there and resolve in the second.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : new String[] {"android.widget.", "android.view."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // If neither package has the class, the exception fails the test. A misspelled type in a
        // spec therefore cannot pass unnoticed.
        throw new ClassNotFoundException(name);
    }
}
