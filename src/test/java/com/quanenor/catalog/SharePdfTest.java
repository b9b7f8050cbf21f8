/*
 * Robolectric tests for the screen that lists and shares a built catalog PDF, the WebView passes
 * that measure products and render the pages, the filter list adapter and Common.generateJson.
 * Setup runs searched() and then replaces Common.categoryModelArrayList with Lights (40) followed
 * by Mirrors (12). That list order decides how product pages are grouped. The tests read their
 * results from Common's static fields and from the loads recorded by the shadowed WebViews.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanenor.catalog.Adapter.FilterAdapter;
import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.CategoryModel;
import com.quanenor.catalog.Model.FilterItem;
import com.quanenor.catalog.Model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SharePdfTest extends AppTestBase {
    @Before
    public void search() {
        searched();
        Common.categoryModelArrayList = new ArrayList<>();
        // Lights is added before Mirrors on purpose. The page test expects Lights products first.
        for (int id : new int[]{40, 12}) {
            CategoryModel category = new CategoryModel();
            category.setId(id);
            category.setName(id == 12 ? "Mirrors" : "Lights");
            Common.categoryModelArrayList.add(category);
        }
    }

    @Test
    public void sharePdfScreenListsAndShares() {
        SharePDFActivity share = launch(SharePDFActivity.class);
        RecyclerView rows = share.findViewById(R.id.share_pdf_recyclerview);
        idleUntil(() -> rows.getChildCount() == 2);
        // Tapping a row opens the same product dialog as the results screen. The photo loads
        // asynchronously, so the test waits for a BitmapDrawable.
        rows.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Part# MR-100", ((TextView) dialog.findViewById(R.id.productReferenceTextView)).getText().toString());
        ImageView photo = dialog.findViewById(R.id.productImageView);
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.productCloseButton).performClick();

        // The saved name becomes the file name. The shared path must end in "/Echo
        // Master/ToyotaCorolla2018.pdf".
        share.setSavedname("ToyotaCorolla2018");
        click(share, R.id.share_pdf_btn);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The receiving app gets a content Uri under the app's provider authority along with a
        // read grant, instead of a raw file path.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quanenor.catalog.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/Echo Master/ToyotaCorolla2018.pdf"));

        // Back returns to CreateCatalogActivity and finishes this screen.
        click(share, R.id.back);
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(CreateCatalogActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void pdfMakingMeasuresEachProductThenLoadsTheWelcomePage() {
        SharePDFActivity share = launch(SharePDFActivity.class);
        // A hidden WebView loads one product description at a time. When a page finishes, its URL
        // carries the measured height after "height=". The stored height is the reported height
        // plus 7: 23 becomes 30 for the first product and 41 becomes 48 for the second. Each
        // finish also loads the next product's description.
        WebView measure = share.getWebView();
        ShadowWebView shadow = shadowOf(measure);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Towing Mirror for every road."));
        shadow.getWebViewClient().onPageFinished(measure, "file:///android_asset/height=23");
        assertEquals(30, Common.search_product_from_retrofit_list.get(0).getProductDesHeight());
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("LED Light Bar for every road."));
        shadow.getWebViewClient().onPageFinished(measure, "file:///android_asset/height=41");
        assertEquals(48, Common.search_product_from_retrofit_list.get(1).getProductDesHeight());

        // After the last measurement, a separate welcome WebView is created and filled with the
        // title, the subcategories, today's date in MM-dd-yyyy format, and a style block
        // containing ".abc".
        idleUntil(() -> share.getWelcomeWebView() != null);
        String welcome = shadowOf(share.getWelcomeWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(welcome, welcome.contains("Toyota Corolla 2018<br/> Mirrors | Lights"));
        assertTrue(welcome, welcome.contains(new SimpleDateFormat("MM-dd-yyyy").format(new Date())));
        assertTrue(welcome, welcome.contains(".abc") && welcome.trim().endsWith("</html>"));
        // The product pages follow, grouped by category in the shop's order: Lights, then Mirrors.
        idleUntil(() -> shadow.getLastLoadDataWithBaseURL().data.contains("Page 1"));
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("LT-300") && !page.contains("MR-100"));
    }

    @Test
    public void filterRowsTickOnlyCheckedItems() {
        // Each item's checked flag decides whether its tick mark is visible.
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(new FilterItem("Mirrors", true), new FilterItem("Lights", false)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View checked = adapter.getView(0, null, parent);
        // The first row's view is passed as convertView for the second call, which tests rendering
        // when a view is supplied for reuse.
        View unchecked = adapter.getView(1, checked, parent);
        assertEquals("Mirrors", ((TextView) checked.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, checked.findViewById(R.id.ticked).getVisibility());
        assertEquals("Lights", ((TextView) unchecked.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, unchecked.findViewById(R.id.ticked).getVisibility());
    }

    @Test
    public void generateJsonGroupsByFirstCategory() throws Exception {
        // This product belongs to two categories, Lights (40) and Fog (50).
        Product both = product("LT-310", 110, "Fog Light", 40, "Lights");
        both.getCategories().add(new com.quanenor.catalog.Model.CategoriesModel(50, "Fog"));
        Common.search_product_from_retrofit_list.add(both);
        // generateJson places each product under its first category only. The result has two
        // groups: Mirrors and Lights. Lights now holds two products, and the new one comes second.
        Common.generateJson();
        JSONArray categories = Common.jsonObject1.getJSONArray("categories");
        assertEquals(2, categories.length());
        assertEquals("Mirrors", categories.getJSONObject(0).getString("name"));
        JSONArray lights = categories.getJSONObject(1).getJSONArray("products");
        assertEquals(2, lights.length());
        JSONObject fog = lights.getJSONObject(1);
        assertEquals("Fog Light", fog.getString("name"));
        assertEquals("Fog Light for every road.", fog.getString("description_catalog"));
        assertEquals("Lights", fog.getJSONArray("categories").getJSONObject(0).getString("name"));
        // The image URL is built from BASE_URL, the product id followed by "-large_default/", and
        // the part number with ".jpg". Here, 110 and LT-310 give "110-large_default/LT-310.jpg".
        assertEquals(Common.BASE_URL + "110-large_default/LT-310.jpg", fog.getString("image"));

    }
}
