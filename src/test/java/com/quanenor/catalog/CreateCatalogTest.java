/*
 * Robolectric tests drive the catalogue-building screen through its make, model and year spinners
 * and its category dialog, then check what a search leaves in the shared Common fields and which
 * screen it starts. Every test begins with open(), which waits for the screen's downloads.
 * choose(), chooseVehicle() and tick() then act as the user would, and each waits until the app
 * has reacted before returning. A search's results are checked through
 * Common.search_product_from_retrofit_list, not through the started screen. Network loss is
 * simulated by clearing the active network, after which the buttons must answer with a toast
 * instead of acting.
 */
package com.quanenor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.CategoryModel;
import com.quanenor.catalog.Model.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each test gets the shop server's address in Common.BASE_URL and a freshly seeded database from
 * the AppTestBase constructor.
 */
public class CreateCatalogTest extends AppTestBase {
    /** The screen once its categories and makes have arrived. */
    private static CreateCatalogActivity open() {
        CreateCatalogActivity create = launch(CreateCatalogActivity.class);
        Spinner makes = create.findViewById(R.id.makes);
        // Four category names and a makes adapter show that both downloads started on creation
        // have been applied; the tests below rely on exactly these four categories.
        idleUntil(() -> create.getCategoryText().size() == 4 && makes.getAdapter() != null);
        // The models look-up that the makes answer starts ends before the user picks a make.
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one after another, so once this no-op has run, every
        // AsyncTask queued before it, the models look-up included, has finished its background
        // work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        idleUntil(done::get);
        // The results of those tasks are posted to the main looper, so idling delivers them before
        // the test goes on.
        idle();
        return create;
    }

    private static void choose(CreateCatalogActivity create, int spinnerId, String entry) {
        Spinner spinner = create.findViewById(spinnerId);
        int position = -1;
        // The loop scans every entry without stopping, so with duplicate entries the last match is
        // chosen; position stays -1 when nothing matches.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // This copy is never reassigned, because the lambda below can only capture an effectively
        // final variable.
        int chosen = position;
        spinner.setSelection(chosen);
        // Waits on the main looper until the spinner reports the chosen position, so its selection
        // listener has had a chance to run.
        idleUntil(() -> spinner.getSelectedItemPosition() == chosen);
    }

    private static void chooseVehicle(CreateCatalogActivity create, String make, String model, String year) {
        choose(create, R.id.makes, make);
        Spinner models = create.findViewById(R.id.models);
        // More than one entry means the chosen make's models have arrived; a make without models
        // shows only the single "No Model Available." entry, as choosingMakeModelAndYear checks.
        idleUntil(() -> models.getAdapter() != null && models.getAdapter().getCount() > 1);
        choose(create, R.id.models, model);
        choose(create, R.id.years, year);
        // The app writes Common.year when a year is picked, so this confirms that the whole
        // vehicle reached the shared state.
        idleUntil(() -> year.equals(Common.year));
    }

    /** Opens the categories dialog and ticks the named rows. */
    private static Dialog tick(CreateCatalogActivity create, String... names) {
        // Clicking the label opens the dialog only when a network exists, as categoriesDialog
        // shows, so callers must not have cut it off first.
        click(create, R.id.select_categories);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.category_view);
        // All four rows must be bound before they are read, because RecyclerView creates row views
        // only after layout.
        idleUntil(() -> rows.getChildCount() == 4);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            // This only ticks rows and never unticks them, so rows ticked earlier stay ticked.
            // With no names the dialog just opens, which is how selectAll is reached.
            if (java.util.Arrays.asList(names).contains(name)) {
                ((CheckBox) row.findViewById(R.id.status)).setChecked(true);
            }
        }
        // The dialog is returned still open, so the caller chooses whether to apply the ticks with
        // showResultsButton or drop them with closeCategoriesButton.
        return dialog;
    }

    /**
     * Returns the references of the last search's products, in the order the app stored them.
     */
    private static List<String> references() {
        List<String> references = new ArrayList<>();
        for (Product product : Common.search_product_from_retrofit_list) {
            references.add(product.getReference());
        }
        return references;
    }

    @Test
    public void openingFillsCategoriesAndMakes() {
        Common.USERNAME = "Ann Lee";
        CreateCatalogActivity create = open();
        assertEquals("[Mirrors, Lights, Floor Mats, Seat Covers]", create.getCategoryText().toString());
        // The codes line up by position with the names: Mirrors is 12, Lights 40, Floor Mats 21
        // and Seat Covers 22.
        assertEquals("[12, 40, 21, 22]", create.getCategoryCode().toString());
        // A 0 at a position means that category is not selected; all four start unselected.
        assertEquals("[0, 0, 0, 0]", create.getSelectedCategoryCode().toString());
        List<String> names = new ArrayList<>();
        for (CategoryModel category : Common.categoryModelArrayList) {
            names.add(category.getName());
        }
        // The screen's names match the shared category list, in the same order.
        assertEquals(create.getCategoryText(), names);
        Spinner makes = create.findViewById(R.id.makes);
        // Entry 0 is the prompt, so the real makes start at position 1.
        assertEquals("Select Make", makes.getAdapter().getItem(0));
        assertEquals("Acme", makes.getAdapter().getItem(3));
        // No loading dialog may stay open once both downloads are in.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        NavigationView nav = create.findViewById(R.id.nav_view);
        assertEquals("Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name_text)).getText().toString());
    }

    @Test
    public void choosingMakeModelAndYear() {
        CreateCatalogActivity create = open();
        choose(create, R.id.makes, "Acme");
        Spinner models = create.findViewById(R.id.models);
        idleUntil(() -> models.getAdapter() != null);
        // Acme has no models and gets a single placeholder entry, yet the model row is still
        // shown.
        assertEquals(1, models.getAdapter().getCount());
        assertEquals("No Model Available.", models.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, create.findViewById(R.id.model_layout).getVisibility());

        choose(create, R.id.makes, "Toyota");
        // Switching the make replaces the models; three entries are the prompt plus two Toyota
        // models.
        idleUntil(() -> models.getAdapter().getCount() == 3);
        assertEquals("Select Model", models.getAdapter().getItem(0));
        assertEquals("Camry", models.getAdapter().getItem(2));
        assertEquals("Toyota", Common.makes);
        // The year row stays hidden until a model is picked.
        assertEquals(View.GONE, create.findViewById(R.id.year_layout).getVisibility());
        choose(create, R.id.models, "Camry");
        idleUntil(() -> "Camry".equals(Common.model));
        assertEquals(View.VISIBLE, create.findViewById(R.id.year_layout).getVisibility());
        Spinner years = create.findViewById(R.id.years);
        // The years adapter puts a prompt before every entry of Common.years_string, so position 1
        // holds its first year.
        assertEquals(Common.years_string.length + 1, years.getAdapter().getCount());
        assertEquals(Common.years_string[0], years.getAdapter().getItem(1));
        choose(create, R.id.years, "2017");
        idleUntil(() -> "2017".equals(Common.year));
    }

    @Test
    public void categoriesDialog() {
        CreateCatalogActivity create = open();
        TextView label = create.findViewById(R.id.select_categories);
        Dialog dialog = tick(create, "Mirrors", "Lights");
        // Ticking a row writes straight into the shared CategoryModel list: Mirrors at 0 is on,
        // while Floor Mats at 2 is untouched.
        assertTrue(Common.categoryModelArrayList.get(0).getStatus());
        assertFalse(Common.categoryModelArrayList.get(2).getStatus());
        dialog.findViewById(R.id.showResultsButton).performClick();
        assertFalse(dialog.isShowing());
        // Applying the ticks joins the names with " | " and their codes with "|", in list order.
        assertEquals("Mirrors | Lights", label.getText().toString());
        assertEquals("12|40", create.getMultiplecategoriesID());
        assertEquals("[12, 40, 0, 0]", create.getSelectedCategoryCode().toString());

        dialog = tick(create, "Seat Covers");
        RecyclerView rows = dialog.findViewById(R.id.category_view);
        // The dialog reopens with the applied ticks still shown: Lights, in row 1, is checked.
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.status)).isChecked());
        dialog.findViewById(R.id.closeCategoriesButton).performClick();
        assertFalse(dialog.isShowing());
        // Closing drops the Seat Covers tick, so the label and codes keep the last applied choice.
        assertEquals("12|40", create.getMultiplecategoriesID());
        assertEquals("Mirrors | Lights", label.getText().toString());

        dialog = tick(create);
        // Select all applies at once, without showResultsButton, and gives all four names and
        // codes.
        dialog.findViewById(R.id.selectAllButton).performClick();
        assertEquals("Mirrors | Lights | Floor Mats | Seat Covers", label.getText().toString());
        assertEquals("12|40|21|22", create.getMultiplecategoriesID());

        noNetwork();
        // The number of shown dialogs is kept to prove that no new dialog opens without a network.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(create, R.id.select_categories);
        assertEquals("Establish an internet connection to continue", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void resetClearsTheChoice() {
        CreateCatalogActivity create = open();
        chooseVehicle(create, "Toyota", "Corolla", "2018");
        tick(create, "Lights").findViewById(R.id.showResultsButton).performClick();
        click(create, R.id.reset_filter_btn);
        // Lets the spinner callbacks set off by the reset run before the state is read.
        idle();
        assertEquals(0, ((Spinner) create.findViewById(R.id.makes)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) create.findViewById(R.id.models)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) create.findViewById(R.id.years)).getSelectedItemPosition());
        assertEquals(View.GONE, create.findViewById(R.id.model_layout).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.year_layout).getVisibility());
        // The reset sets the shared search fields to null, not to empty strings.
        assertNull(Common.makes);
        assertNull(Common.model);
        assertNull(Common.year);
        assertNull(Common.category);
        assertEquals("", create.getMultiplecategoriesID());
        assertEquals("[0, 0, 0, 0]", create.getSelectedCategoryCode().toString());
        // Lights, ticked above, is unticked in the shared list too, so the dialog would reopen
        // with nothing ticked.
        assertFalse(Common.categoryModelArrayList.get(1).getStatus());
        assertEquals("", ((TextView) create.findViewById(R.id.select_categories)).getText().toString());
    }

    @Test
    public void vehicleAndCategoriesSearch() {
        CreateCatalogActivity create = open();
        chooseVehicle(create, "Toyota", "Corolla", "2018");
        tick(create, "Lights", "Mirrors").findViewById(R.id.showResultsButton).performClick();
        click(create, R.id.search_products_btn);
        // started() waits for the intent. Robolectric opens no screen for it, so the results are
        // read from Common.
        assertEquals(SearchResultsActivity.class.getName(), started(create).getComponent().getClassName());
        // The found products come back in list order, Mirrors before Lights, even though tick()
        // was given the names in the other order.
        assertEquals("[MR-100, LT-300]", references().toString());
        // The applied label and codes are copied into the Common fields.
        assertEquals("Mirrors | Lights", Common.category);
        assertEquals("12|40", Common.categorycode);
    }

    @Test
    public void vehicleAloneSearchKeepsKnownCategoriesInOrder() {
        CreateCatalogActivity create = open();
        chooseVehicle(create, "Toyota", "Corolla", "2018");
        // A category the shop no longer lists: its products are left out.
        Common.categoryModelArrayList.remove(2);
        // With no category ticked, the search covers the vehicle across the remaining categories
        // and keeps their list order.
        click(create, R.id.search_products_btn);
        assertEquals(SearchResultsActivity.class.getName(), started(create).getComponent().getClassName());
        assertEquals("[MR-100, LT-300]", references().toString());
    }

    @Test
    public void categoriesAloneSearch() {
        CreateCatalogActivity create = open();
        // A category search needs no vehicle.
        tick(create, "Seat Covers", "Floor Mats").findViewById(R.id.showResultsButton).performClick();
        click(create, R.id.search_products_btn);
        assertEquals(SearchResultsActivity.class.getName(), started(create).getComponent().getClassName());
        assertEquals("[MT-400, SC-500]", references().toString());
    }

    @Test
    public void failedDownloadsCloseTheLoadingDialog() {
        // Text cut short: neither the categories nor the makes parse.
        Common.BASE_URL = answering(200, "{\"categories\": {\"2\": {");
        // The activity itself is not needed; the test only requires that the loading dialog closes
        // after both parses fail.
        launch(CreateCatalogActivity.class);
        progressCloses();

        Common.BASE_URL = shop.url();
        // The screen is opened against the working server first, so the makes exist, and only
        // afterwards are requests pointed at missing/.
        CreateCatalogActivity create = open();
        Common.BASE_URL = shop.url() + "missing/";
        choose(create, R.id.makes, "Toyota");
        // Common.makes being set shows the pick was handled; the models request it starts fails
        // and must still close its dialog.
        idleUntil(() -> "Toyota".equals(Common.makes));
        progressCloses();
    }

    @Test
    public void otherChoicesAndEmptyResults() {
        CreateCatalogActivity create = open();
        choose(create, R.id.makes, "Ford");
        // A make alone, with no model, year or category, is not enough to search.
        click(create, R.id.search_products_btn);
        assertEquals("Insufficient data selected", toast());

        // chooseVehicle picks Ford again, which is already selected, and then the model and year.
        chooseVehicle(create, "Ford", "F-150", "2010");
        tick(create, "Lights").findViewById(R.id.showResultsButton).performClick();
        click(create, R.id.search_products_btn);
        // Ford F-150 2010 in Lights finds nothing, so the app shows a dialog holding a btn_d
        // button, which the test waits for.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_d) != null);
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        none.findViewById(R.id.btn_d).performClick();
        assertFalse(none.isShowing());
        // Dismissing that dialog starts no screen.
        assertNull(shadowOf(create).getNextStartedActivity());

        noNetwork();
        click(create, R.id.search_products_btn);
        assertEquals("Establish an internet connection to continue", toast());
    }
}
