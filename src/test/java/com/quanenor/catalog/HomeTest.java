/*
 * Robolectric tests run the home screen against the shop server and the seeded database. They
 * cover the featured-products list and its product dialog, the banner and full-page ad, the
 * category download, the main buttons, the drawer and the back button. Data reaches the screen in
 * two ways: from database nodes, which a test can rewrite before or after launch, and from HTTP
 * requests sent to Common.BASE_URL. Several tests point BASE_URL at a failing path or at a server
 * sending cut-short JSON, and then require the loading dialog to close and a try-again toast to
 * show. Values the screen shares are read back from the static Common fields.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.CategoryModel;
import com.quanenor.catalog.Model.SavedCatalog_Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {
    /**
     * Waits until the featured list has bound more than one row, since RecyclerView creates rows
     * only after layout, and then requires exactly three items.
     */
    private static RecyclerView rows(HomeNavigationView home) {
        RecyclerView list = home.findViewById(R.id.main_menu_recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(3, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void featuredProductsFillTheListAndOpenTheirDialog() {
        // The references are separated once by ", " and once by a space alone, and the list must
        // still end up with three items.
        FirebaseDatabase.getInstance().getReference("FeaturedProducts").setValue("MR-100, MT-400 LT-300");
        HomeNavigationView home = launch(HomeNavigationView.class);
        RecyclerView list = rows(home);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        TextView name = list.getChildAt(0).findViewById(R.id.productTitleTextView);
        TextView reference = list.getChildAt(1).findViewById(R.id.productDateTextView);
        // Row 0 shows MR-100's name and row 1 shows LT-300's reference, so the rows do not follow
        // the node's text, where MT-400 comes second.
        assertEquals("Towing Mirror", name.getText().toString());
        assertEquals("LT-300", reference.getText().toString());

        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("LED Light Bar", ((TextView) dialog.findViewById(R.id.productNameTextView)).getText().toString());
        assertEquals("Part# LT-300", ((TextView) dialog.findViewById(R.id.productReferenceTextView)).getText().toString());
        ImageView photo = dialog.findViewById(R.id.productImageView);
        // The photo loads asynchronously, and a BitmapDrawable in the view means it has arrived.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.productLearnMoreTextView).performClick();
        // Learn more opens the product's page with an ACTION_VIEW intent, not with a screen of the
        // app.
        Intent learnMore = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
        assertEquals("https://shop.example/lt-300.html", learnMore.getDataString());
        dialog.findViewById(R.id.productCloseButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerAndFullAd() {
        HomeNavigationView home = launch(HomeNavigationView.class);
        // The ad addresses arrive after launch, so the test waits for both. Each address is
        // BASE_URL plus Ads/ and the file name.
        idleUntil(() -> Common.image2.endsWith("full_ad.png") && Common.image1.endsWith("banner.png"));
        assertEquals(Common.BASE_URL + "Ads/banner.png", Common.image1);
        assertEquals(Common.BASE_URL + "Ads/full_ad.png", Common.image2);
        assertEquals("https://shop.example/offers", Common.url);
        ImageView banner = home.findViewById(R.id.feature);
        idleUntil(() -> banner.getDrawable() instanceof BitmapDrawable);

        click(home, R.id.feature);
        // started() only records the intent and Robolectric opens no screen for it, so
        // FullAdActivity is launched by hand.
        Intent ad = started(home);
        assertEquals(FullAdActivity.class.getName(), ad.getComponent().getClassName());
        FullAdActivity full = launch(FullAdActivity.class);
        ImageView image = full.findViewById(R.id.feature_image);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The website link opens Common.url, the same offers page.
        click(full, R.id.website_link);
        Intent visit = started(full);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://shop.example/offers", visit.getDataString());
    }

    @Test
    public void serverFailuresCloseTheLoadingDialog() {
        // Every request goes to a path the server does not serve, so the screen shows its
        // try-again toast.
        Common.BASE_URL = shop.url() + "missing/";
        HomeNavigationView home = launch(HomeNavigationView.class);
        toastShows(home.getString(R.string.try_again_later));
        progressCloses();

        // Text cut short: the featured products fail to parse and the categories stay as they were.
        ShadowToast.reset();
        // The list is emptied first, so any categories this launch wrote would show up in the
        // final check.
        Common.categoryModelArrayList = new ArrayList<>();
        Common.BASE_URL = answering(200, "{\"categories\": {\"2\": {");
        launch(HomeNavigationView.class);
        toastShows(home.getString(R.string.try_again_later));
        progressCloses();
        // The answering server records each path it serves, so this waits until the
        // /rest/v2/product/categories/10 request has been answered.
        idleUntil(() -> answered.contains("/rest/v2/product/categories/10"));
        // Lets every AsyncTask finish and deliver its result before the list is checked.
        tasksDone();
        assertEquals(0, Common.categoryModelArrayList.size());
    }

    @Test
    public void aClosedHomeScreenNoLongerFollowsTheBanner() {
        // Unlike launch(), a controller lets the test take the screen through pause, stop and
        // destroy.
        ActivityController<HomeNavigationView> home = Robolectric.buildActivity(HomeNavigationView.class).setup();
        ImageView banner = home.get().findViewById(R.id.feature);
        idleUntil(() -> banner.getDrawable() instanceof BitmapDrawable);
        home.pause().stop().destroy();
        // A listener left on the node would load the new banner into the destroyed screen, which
        // Glide refuses with an exception.
        FirebaseDatabase.getInstance().getReference("image1").setValue("full_ad.png");
        // The test asserts nothing, so it fails only if running the looper after the node change
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void categoriesDownloadKeepsTheSecondLevel() {
        // The list is emptied before launch, so afterwards it holds only what this download wrote.
        Common.categoryModelArrayList = new ArrayList<>();
        launch(HomeNavigationView.class);
        idleUntil(() -> Common.categoryModelArrayList.size() > 0);
        List<String> names = new ArrayList<>();
        for (CategoryModel category : Common.categoryModelArrayList) {
            names.add(category.getName() + ":" + category.getId());
        }
        // Each category keeps the name and id that the shop gives it, in the shop's order.
        assertEquals("[Mirrors:12, Lights:40, Floor Mats:21, Seat Covers:22]", names.toString());
    }

    @Test
    public void createCatalogButtonNeedsTheNetwork() {
        HomeNavigationView home = launch(HomeNavigationView.class);
        click(home, R.id.create_catalog_btn);
        assertEquals(CreateCatalogActivity.class.getName(), started(home).getComponent().getClassName());
        // started() has already consumed the first intent, so a null below means the offline click
        // started nothing.
        noNetwork();
        click(home, R.id.create_catalog_btn);
        assertEquals("Establish an internet connection to continue", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void savedCatalogButtonAndDrawerItem() {
        Common.user_email = "saver.one@example.com";
        FirebaseDatabase.getInstance().getReference("SavedCatalog/saver-one@example-com").removeValue();
        HomeNavigationView home = launch(HomeNavigationView.class);
        click(home, R.id.saved_catalog_btn);
        // With the node cleared, the button only shows a toast.
        toastShows("you do not have any saved catalog");
        assertNull(shadowOf(home).getNextStartedActivity());

        SavedCatalog_Model saved = new SavedCatalog_Model("Ford", "Mirrors", "2019-05-01");
        // The entry is written after launch and must still reach Common.firebaseDataList once the
        // drawer item is chosen.
        FirebaseDatabase.getInstance().getReference("SavedCatalog/saver-one@example-com").push().setValue(saved);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_save_catalog));
        assertEquals(SavedCatalogsActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals(1, Common.firebaseDataList.size());
        assertEquals("Mirrors", Common.firebaseDataList.get(0).getCategory());
    }

    @Test
    public void drawerAndBack() {
        Common.USERNAME = "Ann Lee";
        HomeNavigationView home = launch(HomeNavigationView.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name_text)).getText().toString());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_create_catalog));
        assertEquals(CreateCatalogActivity.class.getName(), started(home).getComponent().getClassName());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_my_account));
        assertEquals(MyAccountActivity.class.getName(), started(home).getComponent().getClassName());
        // The toolbar's menu is passed in directly, and creating the options menu must report
        // true.
        assertTrue(home.onCreateOptionsMenu(((Toolbar) home.findViewById(R.id.toolbar)).getMenu()));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open before back is pressed.
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, back closes it and shows no toast.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // what the next frame's draw does: the close animation settles
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(toast());
        // The first back with the drawer closed only warns.
        home.onBackPressed();
        assertEquals("Press the back again to close the application", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // A second back right after starts an intent in CATEGORY_HOME.
        home.onBackPressed();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
