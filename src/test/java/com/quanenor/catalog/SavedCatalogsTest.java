/*
 * Robolectric tests run the saved-catalogue list against one user's database node. They check that
 * rows show what was saved, that deleting asks before removing the entry from the database, and
 * that tapping a row re-runs its search and opens the resulting PDF. user() sets the signed-in
 * user, clears that user's node and replaces the shared category list before each test. save()
 * then pushes entries, and their push keys keep them in save order. The screen fills
 * Common.firebaseDataList from the node, and a search from a row fills
 * Common.search_product_from_retrofit_list, which the tests read back.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.CategoryModel;
import com.quanenor.catalog.Model.Product;
import com.quanenor.catalog.Model.SavedCatalog_Model;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SavedCatalogsTest extends AppTestBase {
    private final DatabaseReference node = FirebaseDatabase.getInstance().getReference("SavedCatalog/sa-ved@example-com");

    @Before
    public void user() {
        Common.user_email = "sa.ved@example.com";
        Common.USERNAME = "Sam Ved";
        // Cleared so that entries saved by an earlier test do not appear.
        node.removeValue();
        // The categories the home screen downloaded, in the shop's order; Lights (40) is no longer listed.
        Common.categoryModelArrayList = new ArrayList<>();
        // The ids come in the order 21, 12, 22 and leave out 40, so a saved Lights choice names a
        // category the app no longer lists.
        int[] ids = {21, 12, 22};
        for (int id : ids) {
            CategoryModel category = new CategoryModel();
            category.setId(id);
            // These names differ from the saved ones, so row titles such as Mirrors show they come
            // from the saved entry and not from this list.
            category.setName("c" + id);
            Common.categoryModelArrayList.add(category);
        }
    }

    private void save(String make, String model, String year, String category, String code, String date) {
        SavedCatalog_Model saved = new SavedCatalog_Model();
        saved.setMake(make);
        saved.setModel(model);
        saved.setYear(year);
        saved.setCategory(category);
        saved.setCode(code);
        saved.setDate(date);
        // push() gives each entry a new key that sorts by creation time, so entries come back in
        // the order they were saved.
        node.push().setValue(saved);
    }

    private static RecyclerView rows(SavedCatalogsActivity screen, int count) {
        RecyclerView rows = screen.findViewById(R.id.saved_catalog_recyclerview);
        // Exactly count rows must be bound, so the same helper also waits for a deletion to show.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == count);
        return rows;
    }

    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSavedSearches() {
        SavedCatalogsActivity empty = launch(SavedCatalogsActivity.class);
        // With nothing saved, the screen only shows a toast.
        toastShows("you do not have any saved catalog");
        NavigationView nav = empty.findViewById(R.id.nav_view);
        assertEquals("Sam Ved", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name_text)).getText().toString());

        save("Toyota", "", "2018", "Mirrors", "12", "2019-05-01");
        save("", "", "", "Floor Mats | Seat Covers", "21|22", "2019-06-02");
        SavedCatalogsActivity screen = launch(SavedCatalogsActivity.class);
        RecyclerView rows = rows(screen, 2);
        assertEquals("Mirrors", text(rows, 0, R.id.savedCatalogTitleTextView));
        // The subtitle joins the make and year with ", " and leaves out the empty model.
        assertEquals("Toyota, 2018", text(rows, 0, R.id.savedCatalogSubTitleTextView));
        assertEquals("2019-05-01", text(rows, 0, R.id.savedCatalogDateTextView));
        // A row with no make, model or year gets an empty subtitle.
        assertEquals("", text(rows, 1, R.id.savedCatalogSubTitleTextView));
        // The keys ascend along the list, so the list is in save order.
        assertTrue(Common.firebaseDataList.get(0).getId().compareTo(Common.firebaseDataList.get(1).getId()) < 0);
    }

    @Test
    public void deleteAsksFirst() {
        save("Ford", "F-150", "2019", "Mirrors", "12", "2019-05-01");
        save("Toyota", "Camry", "2018", "Floor Mats", "21", "2019-05-02");
        SavedCatalogsActivity screen = launch(SavedCatalogsActivity.class);
        RecyclerView rows = rows(screen, 2);
        String firstKey = Common.firebaseDataList.get(0).getId();

        rows.getChildAt(0).findViewById(R.id.delete_catalog).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete saved catalog ?", shadowOf(ask).getMessage().toString());
        // Cancelling leaves both entries in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, Common.firebaseDataList.size());

        rows.getChildAt(0).findViewById(R.id.delete_catalog).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the entry and shows a toast.
        toastShows("Successfully deleted saved catalog");
        rows(screen, 1);
        // The list shrinks to the other row, Floor Mats.
        assertEquals("Floor Mats", text(rows, 0, R.id.savedCatalogTitleTextView));
        SavedCatalogsActivity again = launch(SavedCatalogsActivity.class);
        rows(again, 1);
        // A new screen reads the node again, and a different remaining key proves the entry left
        // the database and not only the list.
        assertTrue(!Common.firebaseDataList.get(0).getId().equals(firstKey));
    }

    /**
     * The references are joined into one string so they can be compared with the expected lists.
     */
    private static String references() {
        List<String> references = new ArrayList<>();
        for (Product product : Common.search_product_from_retrofit_list) {
            references.add(product.getReference());
        }
        return references.toString();
    }

    @Test
    public void rowReopensTheSearchAsItsPdf() throws Exception {
        // Row 0 saves the codes 40|12, out of list order and with 40 unknown; row 1 saves a
        // vehicle without categories; row 2 saves only Floor Mats.
        save("Toyota", "Corolla", "2018", "Mirrors | Lights", "40|12", "2019-05-01");
        save("Toyota", "Corolla", "2016", "", "", "2019-05-02");
        save("", "", "", "Floor Mats", "21", "2019-05-03");
        SavedCatalogsActivity screen = launch(SavedCatalogsActivity.class);
        RecyclerView rows = rows(screen, 3);
        // Products of unknown categories are left out (the PDF's JSON then sorts the list by reference).
        String[] expected = {"[MR-100]", "[MR-100, MT-400]", "[MT-400]"};
        // Row 0 keeps only MR-100 because 40 is unknown, while row 1 finds two products for the
        // 2016 Corolla.
        for (int row = 0; row < 3; row++) {
            rows.getChildAt(row).performClick();
            // Each row starts the PDF preview, and the consumed intent carries the PDF's address
            // in its url extra.
            Intent preview = started(screen);
            assertEquals(PreviewPdfActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(expected[row], references());
            // The PDF is fetched from that address, and its text must show "Part#" with the
            // reference of every product found.
            try (InputStream in = new URL(preview.getStringExtra("url")).openStream(); PDDocument pdf = PDDocument.load(in)) {
                String text = new PDFTextStripper().getText(pdf);
                for (Product product : Common.search_product_from_retrofit_list) {
                    assertTrue(text, text.contains("Part# " + product.getReference()));
                }
            }
        }
        // All three intents were consumed above, so null proves that no row started a second
        // screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRowThatFitsNoRequestClosesItsDialog() {
        // A make with no model or year, plus a category, is a choice that builds no request.
        save("Ford", "", "", "Mirrors", "12", "2019-05-01");
        SavedCatalogsActivity screen = launch(SavedCatalogsActivity.class);
        rows(screen, 1).getChildAt(0).performClick();
        // The loading dialog must still close, and no screen opens.
        progressCloses();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
