/*
 * Robolectric tests for the search results screen, the PDF catalog it builds, the preview screen
 * that downloads and shares that PDF, and the screen that receives a PDF shared from another app.
 * Before each test, searched() prepares the search, and Common.user_email is set so that saved()
 * can read back what the screen stored. That read uses the node
 * "SavedCatalog/res-ults@example-com", which is the email with each '.' replaced by '-'. Tests
 * drive the screens by clicks, inspect dialogs through ShadowDialog and started screens through
 * shadowOf(...).getNextStartedActivity(), and use idleUntil to wait for asynchronous work. The PDF
 * test downloads the document from the address the server returned and checks its text with
 * PDFBox.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.SavedCatalog_Model;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchResultsTest extends AppTestBase {
    /**
     * The folder on external storage that receives downloaded and shared catalogs. Tests count its
     * files before and after an action to prove that nothing was written.
     */
    private static File catalogs() {
        return new File(Environment.getExternalStorageDirectory(), "Echo Master Catalogs");
    }

    @Before
    public void search() {
        // Common.user_email is set after searched(), so any email that searched() may set is
        // replaced by the address whose node saved() reads.
        searched();
        Common.user_email = "res.ults@example.com";
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the current user's SavedCatalog node once and returns its children as a list of
     * SavedCatalog_Model, typed as Object so callers cast it. The one-element array lets the
     * anonymous listener hand back its result, and idleUntil polls until onDataChange has filled
     * it. If onCancelled fires instead, value[0] stays null and the wait condition never becomes
     * true.
     */
    private static Object saved() {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("SavedCatalog/res-ults@example-com").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<SavedCatalog_Model> saved = new ArrayList<>();
                        // Each child becomes one model. An empty node still produces an empty,
                        // non-null list, so the wait ends either way.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            saved.add(child.getValue(SavedCatalog_Model.class));
                        }
                        value[0] = saved;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idleUntil(() -> value[0] != null);
        return value[0];
    }

    @Test
    public void resultsListTheSearch() {
        // The header joins make, model and year with " , " and joins the subcategories with " | ",
        // which gives "Toyota , Corolla , 2018 , Mirrors | Lights" for this search.
        SearchResultsActivity results = launch(SearchResultsActivity.class);
        assertEquals("We Have Found 2 Products.", ((TextView) results.findViewById(R.id.total_products_text)).getText().toString());
        assertEquals("Toyota , Corolla , 2018 , Mirrors | Lights", ((TextView) results.findViewById(R.id.search_text)).getText().toString());
        RecyclerView rows = results.findViewById(R.id.search_result_recyclerview);
        // The rows are laid out asynchronously, so the test waits until both children exist before
        // it reads the second one.
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("LED Light Bar", ((TextView) rows.getChildAt(1).findViewById(R.id.productTitleTextView)).getText().toString());
        rows.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("LED Light Bar", text(dialog, R.id.productNameTextView));
        assertEquals("Part# LT-300", text(dialog, R.id.productReferenceTextView));
        ImageView photo = dialog.findViewById(R.id.productImageView);
        // The product photo loads asynchronously. It counts as loaded only once the drawable is a
        // BitmapDrawable.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.productLearnMoreTextView).performClick();
        // "Learn more" opens the product's shop page for part LT-300 as the data of the next
        // started intent.
        assertEquals("https://shop.example/LT-300", shadowOf(results).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.productCloseButton).performClick();
        assertFalse(dialog.isShowing());
        click(results, R.id.searchResultsCloseImageView);
        assertTrue(results.isFinishing());
    }

    @Test
    public void createPdfSavesTheSearchAndPreviewsTheServersPdf() throws Exception {
        // Clearing the node first means the single entry asserted later must come from this run.
        FirebaseDatabase.getInstance().getReference("SavedCatalog/res-ults@example-com").removeValue();
        SearchResultsActivity results = launch(SearchResultsActivity.class);
        click(results, R.id.create_pdf_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the dialog, make, model and year are joined by commas without spaces, unlike the " ,
        // " used in the results header.
        assertEquals("Toyota,Corolla,2018", text(dialog, R.id.make_model_year));
        assertEquals("Mirrors | Lights", text(dialog, R.id.cat_subCat_subChildCat));
        assertEquals("# of Products 2", text(dialog, R.id.no_of_products));
        // Pressing share/review dismisses the dialog and starts PreviewPdfActivity with the PDF
        // address that the server under Common.BASE_URL returned.
        dialog.findViewById(R.id.share_review_btn).performClick();
        assertFalse(dialog.isShowing());

        Intent preview = started(results);
        assertEquals(PreviewPdfActivity.class.getName(), preview.getComponent().getClassName());
        String url = preview.getStringExtra("url");
        assertTrue(url, url.startsWith(Common.BASE_URL));
        // The real document at that address is downloaded and its text extracted. The checks then
        // confirm that the vehicle title, a category, a product line with its part number and a
        // catalog description all appear.
        try (InputStream in = new URL(url).openStream(); PDDocument pdf = PDDocument.load(in)) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Toyota Corolla 2018"));
            assertTrue(text, text.contains("Lights"));
            assertTrue(text, text.contains("Towing Mirror  Part# MR-100"));
            assertTrue(text, text.contains("LED Light Bar for every road."));
        }
        @SuppressWarnings("unchecked")
        List<SavedCatalog_Model> saved = (List<SavedCatalog_Model>) saved();
        assertEquals(1, saved.size());
        assertEquals("Corolla", saved.get(0).getModel());
        assertEquals("Mirrors | Lights", saved.get(0).getCategory());
        // The code holds the category ids joined by '|', in the same order as the names in the
        // category string.
        assertEquals("12|40", saved.get(0).getCode());
        // The saved date is today's date formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get(0).getDate());

        // With the PDF's address known, the button opens the preview with it at once.
        click(results, R.id.create_pdf_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_review_btn).performClick();
        // This intent is the second preview. Its url extra must equal the first one.
        Intent again = shadowOf(results).getNextStartedActivity();
        assertEquals(url, again.getStringExtra("url"));
    }

    @Test
    public void pdfErrors() {
        SearchResultsActivity results = launch(SearchResultsActivity.class);
        // onResponse is fed bodies directly. A JSON error shows responsemsg followed by a space
        // and responseCode, so the toast reads "Catalog busy 500". A body that is not JSON falls
        // back to the try-again text.
        results.onResponse(1, "{\"responseCode\":\"500\",\"responsemsg\":\"Catalog busy\"}");
        assertEquals("Catalog busy 500", toast());
        results.onResponse(1, "<html>");
        assertEquals(results.getString(R.string.try_again_later), toast());

        // Resetting the toasts means toastShows only sees the toast from the step that follows.
        ShadowToast.reset();
        // With the base address pointing at a path the server does not have, the request fails,
        // the try-again toast appears and no preview starts.
        Common.BASE_URL = shop.url() + "missing/";
        click(results, R.id.create_pdf_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_review_btn).performClick();
        toastShows(results.getString(R.string.try_again_later));
        assertNull(shadowOf(results).getNextStartedActivity());

        // An answer with no content.
        ShadowToast.reset();
        // An HTTP 204 with an empty body is treated as a failure as well, and the progress
        // indicator must still close.
        Common.BASE_URL = answering(204, "");
        click(results, R.id.create_pdf_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_review_btn).performClick();
        toastShows(results.getString(R.string.try_again_later));
        progressCloses();

        // The offline case runs last so that the lost network affects none of the earlier steps.
        noNetwork();
        click(results, R.id.create_pdf_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_review_btn).performClick();
        assertEquals("Establish an internet connection to continue", toast());
    }

    @Test
    public void aProductWithoutCategoryStillGetsThePdf() {
        // searched() leaves two products in the list, so the one added here is at index 2.
        // Clearing its categories checks that building the PDF still reaches the preview for a
        // product with no category.
        Common.search_product_from_retrofit_list.add(product("MT-400", 104, "Floor Mat", 21, "Floor Mats"));
        Common.search_product_from_retrofit_list.get(2).getCategories().clear();
        SearchResultsActivity results = launch(SearchResultsActivity.class);
        click(results, R.id.create_pdf_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_review_btn).performClick();
        assertEquals(PreviewPdfActivity.class.getName(), started(results).getComponent().getClassName());
    }

    /**
     * Builds PreviewPdfActivity directly with only the "url" extra and runs it through setup(), so
     * no search screen is involved.
     */
    private static PreviewPdfActivity preview(String url) {
        return Robolectric.buildActivity(PreviewPdfActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewPdfActivity.class).putExtra("url", url)).setup().get();
    }

    /** The preview's buttons: 0 back, 1 download and share. */
    private static View button(PreviewPdfActivity preview, int index) {
        // The buttons are found through the layout structure rather than by id: first the progress
        // bar's parent, then that parent's first child group. Any change to that nesting breaks
        // this lookup.
        return ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.progress_bar).getParent()).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void previewShowsThePdfInTheViewer() {
        PreviewPdfActivity preview = preview("http://127.0.0.1/catalog.pdf");
        WebView web = preview.findViewById(R.id.webview);
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=http%3A%2F%2F127.0.0.1%2Fcatalog.pdf",
                shadowOf(web).getLastLoadedUrl());
        View progress = preview.findViewById(R.id.progress_bar);
        // Calling the WebViewClient by hand shows the progress bar while the page loads and hides
        // it once loading finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://drive.google.com/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://drive.google.com/");
        assertEquals(View.GONE, progress.getVisibility());
        button(preview, 0).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void downloadAndShareNeedsTheStoragePermissions() throws Exception {
        // The served file is a PNG, and the download is compared byte for byte, so the content is
        // never checked for being a PDF.
        String url = shop.url() + "Ads/banner.png";
        PreviewPdfActivity preview = preview(url);
        File[] before = catalogs().listFiles();
        button(preview, 1).performClick();
        assertEquals("Permission denied", toast());
        // listFiles() returns null when the folder does not exist, so both the before and after
        // counts treat a missing folder as zero files.
        assertEquals(before == null ? 0 : before.length, catalogs().exists() ? catalogs().listFiles().length : 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        button(preview, 1).performClick();
        // Once the storage permissions are granted, the same click saves the file, shows where it
        // went and opens a share chooser.
        toastShows("File Saved To : File Manager/Echo Master Catalogs");
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(stream.getPath());
        assertEquals(catalogs(), file.getParentFile());
        // The file name is built from the vehicle and category text with the spaces removed,
        // followed by an underscore and digits, as the pattern requires.
        assertTrue(file.getName(), file.getName().matches("ToyotaCorolla2018Mirrors\\|Light_\\d+\\.pdf"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/Ads/banner.png").toPath()),
                Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aFailedDownloadSharesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // There are two ways to fail: a path the server does not serve, and a relative address
        // that cannot be fetched. Both must show the try-again toast, start nothing and leave the
        // folder count unchanged.
        for (String url : new String[]{shop.url() + "pdf/none.pdf", "catalog.pdf"}) {
            ShadowToast.reset();
            PreviewPdfActivity preview = preview(url);
            File[] before = catalogs().listFiles();
            button(preview, 1).performClick();
            toastShows(preview.getString(R.string.try_again_later));
            assertNull(shadowOf(preview).getNextStartedActivity());
            assertEquals(before == null ? 0 : before.length, catalogs().exists() ? catalogs().listFiles().length : 0);
        }
    }

    @Test
    public void receivingASharedPdf() throws Exception {
        File shared = File.createTempFile("shared", ".pdf");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            // The file only needs a PDF header line. Its bytes are compared again after the copy.
            out.write("%PDF-1.4 shared".getBytes("US-ASCII"));
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // Without the storage permission, ShareActivity first shows an explanation dialog.
        // Declining it finishes the screen and copies nothing.
        ShareActivity denied = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(denied.isFinishing());
        assertFalse(new File(catalogs(), shared.getName()).exists());

        // Allowed, then refused where the system asks no more.
        ShareActivity refused = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button, the test delivers a denial itself with request code 1122. The
        // screen must finish without saving.
        refused.onRequestPermissionsResult(1122, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already granted, the copy happens during setup(). The file keeps its
        // name in the catalogs folder and its bytes are unchanged.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertEquals("Pdf saved successfully", toast());
        assertTrue(share.isFinishing());
        assertEquals("%PDF-1.4 shared", new String(Files.readAllBytes(new File(catalogs(), shared.getName()).toPath()), "US-ASCII"));
    }
}
