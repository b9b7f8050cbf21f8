/*
 * Drives a screen where the user narrows a product search by vehicle make, model and year and by
 * product categories, then runs one of three Retrofit searches and opens SearchResultsActivity
 * with the results. On creation it starts two plain HTTP downloads at once: the category tree
 * fills parallel lists that the category dialog reads, and the make list fills the first spinner.
 * Picking a make downloads that make's models, and picking a model reveals the year spinner. The
 * picks live in shared Common fields, and the search button chooses the request from which of them
 * are set. Results replace the shared product list, which groupData reorders by category before
 * the next screen starts. The count field must be set before each AsyncTaskData is built, because
 * the task reads it then to choose its parser.
 */
package com.quanenor.catalog

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanenor.catalog.Adapter.SelectCategoryAdapter
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Common.Common.SP_NAME
import com.quanenor.catalog.Common.Common.USERNAME
import com.quanenor.catalog.Common.Common.all_cat_boolean
import com.quanenor.catalog.Common.Common.category
import com.quanenor.catalog.Common.Common.categoryModelArrayList
import com.quanenor.catalog.Common.Common.categorycode
import com.quanenor.catalog.Common.Common.make_list
import com.quanenor.catalog.Common.Common.makes
import com.quanenor.catalog.Common.Common.makes_array
import com.quanenor.catalog.Common.Common.model
import com.quanenor.catalog.Common.Common.model_array
import com.quanenor.catalog.Common.Common.search_product_from_retrofit_list
import com.quanenor.catalog.Common.Common.year
import com.quanenor.catalog.Interface.Interface
import com.quanenor.catalog.Interface.InterfaceMultipleCategory
import com.quanenor.catalog.Interface.InterfaceMultipleMake
import com.quanenor.catalog.Interface.InterfaceMultipleMakeCategory
import com.quanenor.catalog.Interface.InterfaceMultipleMakeModel
import com.quanenor.catalog.Interface.InterfaceMultipleMakeModelYear
import com.quanenor.catalog.Interface.MultipleInterface
import com.quanenor.catalog.Interface.RecyclerViewCheckListener
import com.quanenor.catalog.Model.CategoryModel
import com.quanenor.catalog.Model.Make_Model
import com.quanenor.catalog.Model.MultipleMakeModelYear
import com.quanenor.catalog.Model.MultipleRequestModel
import com.quanenor.catalog.Model.Product
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The activity also serves as the navigation drawer's item listener and as the check listener that
 * SelectCategoryAdapter calls when a category row is toggled.
 */
class CreateCatalogActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    RecyclerViewCheckListener {


    /**
     * Built once in initRetrofit during onCreate, and every service below comes from it, so the
     * response methods, which dereference their service with !!, can only run after onCreate.
     */
    private var retrofit: Retrofit? = null
    private var data: Interface? = null
    /**
     * Only this service, dataMultipleCategory and dataMultipleMakeModelYear are called here; they
     * back responseMultiple, responseCategory and responseMakeModelYear.
     */
    private var dataMultiple: MultipleInterface? = null
    private var dataMultipleCategory: InterfaceMultipleCategory? = null
    private var dataMultipleMake: InterfaceMultipleMake? = null
    private var dataMultipleMakeCategory: InterfaceMultipleMakeCategory? = null
    private var dataMultipleMakeModel: InterfaceMultipleMakeModel? = null
    private var dataMultipleMakeModelYear: InterfaceMultipleMakeModelYear? = null
    /**
     * Opened in onCreate; the editor is kept so that signing out can clear every stored
     * preference.
     */
    internal var pref: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null
    /**
     * Routing tag for AsyncTaskData: 0 sends the reply to getAllMakes and 100 to getAllModels.
     * getAllMakes sets it to 1 afterwards, so its follow-up request is only logged.
     */
    internal var count = 0
    internal var auth: FirebaseAuth? = null
    /**
     * One non-cancelable loading dialog is reused for every request; the parsers, the Retrofit
     * callbacks and no_products_available dismiss it.
     */
    internal var pd: ProgressDialog? = null
    /**
     * Category IDs joined with "|", such as "4|9". An empty string means no category is chosen,
     * and that decides which search the button runs.
     */
    var multiplecategoriesID = ""
    /**
     * CategoryText, CategoryCode and SelectedCategoryCode are appended together in
     * getAllCategories, so index i refers to the same category in all three and in
     * categoryModelArrayList.
     */
    var CategoryText = ArrayList<String>()
    var CategoryCode = ArrayList<Int>()
    /**
     * Holds the category's code while it is selected and 0 while it is not, so the dialog can
     * restore earlier picks when it reopens.
     */
    var SelectedCategoryCode = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_catalog_navigation)
        auth = FirebaseAuth.getInstance()
        initRetrofit()
        pref = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()
        // The dialog is shown before the downloads start and closes when the make list is parsed,
        // when the cached path skips the download, or when parsing fails.
        pd = ProgressDialog(this)
        pd?.setMessage("loading")
        pd?.setCancelable(false)
        pd?.show()
        // Runs on the thread pool so the category download goes alongside the make download,
        // rather than waiting behind other tasks on AsyncTask's default serial executor.
        CategoryTaskData().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            Common.BASE_URL + "rest/v2/product/categories/10"
        )

        // When the flag is true, the make and model lists cached in Common from an earlier load
        // are put straight into the spinners and nothing is downloaded.
        if (all_cat_boolean == false) {
            val url = Common.BASE_URL + "rest/v2/vehicle/makes"
            // Reset before the task is built, because AsyncTaskData captures count at construction
            // and 0 routes its reply to getAllMakes.
            count = 0
            AsyncTaskData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
        } else {
            pd?.dismiss()
            if (makes_array != null) {
                val spinner = findViewById<Spinner>(R.id.makes)
                addArrayInSpinner(spinner, makes_array!!)
            }
            if (model_array != null) {
                val spinner = findViewById<Spinner>(R.id.models)
                addArrayInSpinner(spinner, model_array!!)
            }
        }

        val spinner = findViewById<Spinner>(R.id.makes)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override
            fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                // Until getAllMakes has filled make_list there is nothing to look up. Position 0
                // is the "Select Make" prompt, which Spinner also reports when its adapter is
                // first set, so that case does nothing.
                if (make_list == null) {
                    return
                } else if (position != 0) {
                    makes = parent.getItemAtPosition(position).toString()
                    // A model of the make chosen before is no model of this one.
                    model = null
                    // make_list has no prompt entry, so spinner position p maps to make_list[p -
                    // 1]; for example, position 3 reads make_list[2] and compares its name with
                    // makes_array[3]. making_id stays empty when the names differ.
                    var making_id = ""
                    for (i in make_list!!.indices) {
                        if (make_list!![position - 1].make_name == makes_array!![position]) {
                            making_id = make_list!![position - 1].make_id
                        }
                    }
                    pd?.show()
                    // Set before the task is made so onPostExecute hands the models response to
                    // getAllModels.
                    count = 100
                    val url = Common.BASE_URL + "rest/v2/vehicle/models/" + making_id
                    Log.i("TAG", url)
                    val asyncTaskData = AsyncTaskData()
                    // Uses the default serial executor, so this request waits for any earlier task
                    // started with execute() to finish first.
                    asyncTaskData.execute(url)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        val spinner1 = findViewById<Spinner>(R.id.models)
        spinner1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override
            fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                // Position 0 holds either "Select Model" or "No Model Available.", so neither can
                // become the model or reveal the year row.
                if (position != 0) {
                    model = parent.getItemAtPosition(position).toString()
                    val year_layout = findViewById<LinearLayout>(R.id.year_layout)
                    year_layout.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        val spinner2 = findViewById<Spinner>(R.id.years)
        spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override
            fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                // Position 0 is the year prompt, so year stays null until a real year is picked,
                // and the search button treats that as an incomplete vehicle.
                if (position != 0) {
                    year = parent.getItemAtPosition(position).toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // The reset, search and category buttons are wired here; their handlers read the spinner
        // state and the category lists that the downloads fill.
        setOnClickListeners()

        //----------------End of Filter Configurations-------------------//

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setLogo(R.drawable.toolbar_logo)

        // The toggle links the toolbar's home button to the drawer; syncState sets the hamburger
        // icon to match whether the drawer is open.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // Header view 0 of the navigation drawer shows the stored user name.
        navigationView.getHeaderView(0).findViewById<TextView>(R.id.header_name_text).setText(USERNAME)
        // These are shared Common fields, so a choice left from an earlier visit is cleared here.
        // Otherwise it could pass the null checks in the search button before the user picks
        // anything.
        makes = null
        model = null
        year = null
    }

    /**
     * Called by SelectCategoryAdapter when row i is checked or unchecked. Only the row's status
     * changes here; the selection strings are rebuilt when the dialog's show button is pressed.
     */
    override fun onViewClicked(v: View?, status: Boolean, i: Int) {
        categoryModelArrayList[i].status = status
    }

    /**
     * Registers the handlers for the reset button, the search button and the category field, which
     * opens the category dialog.
     */
    private fun setOnClickListeners() {
        findViewById<TextView>(R.id.reset_filter_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // A spinner is reset only once it has content. setSelection with animate true
                // moves it back to the prompt at position 0, and the listeners ignore that
                // position.
                if (makes_array != null) {
                    findViewById<Spinner>(R.id.makes).setSelection(0, true)
                }
                if (model_array != null) {
                    findViewById<Spinner>(R.id.models).setSelection(0, true)
                    val modellayout = findViewById<LinearLayout>(R.id.model_layout)
                    modellayout.visibility = View.GONE
                }
                findViewById<Spinner>(R.id.years).setSelection(0, true)
                makes = null
                model = null
                year = null
                category = null
                categorycode = null
                val year_layout = findViewById<LinearLayout>(R.id.year_layout)
                year_layout.visibility = View.GONE

                // Every category is unselected in both places: its code is set to 0 and its row
                // status to false, so a reopened dialog shows no checks.
                for (i in SelectedCategoryCode.indices) {
                    SelectedCategoryCode[i] = 0
                    categoryModelArrayList[i].status = false
                }
                multiplecategoriesID = ""
                val tv = findViewById<TextView>(R.id.select_categories)
                tv.text = ""
            }
        })

        // Only one network request is sent per tap, and which one depends on the filters that are
        // set.
        findViewById<TextView>(R.id.search_products_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (Utils.support.isNetworkAvailable(this@CreateCatalogActivity)) {
                    val category_text = findViewById<TextView>(R.id.select_categories)
                    // The shown category names and the joined ID string are copied into Common
                    // before the request starts.
                    category = category_text.text.toString()
                    categorycode = multiplecategoriesID

                    // All of make, model and year plus categories runs the combined search; all
                    // three vehicle fields with no category runs the vehicle search; categories
                    // with no vehicle field runs the category search. Any other mix, such as make
                    // and model without a year, only shows the toast.
                    if (makes != null && model != null && year != null && !multiplecategoriesID.isEmpty()) {
                        Log.i("TAG", "Multiple Response")
                        responseMultiple()
                    } else if (makes != null && model != null && year != null && multiplecategoriesID.isEmpty()
                    ) {
                        Log.i("TAG", "Make Model Year Response")
                        responseMakeModelYear()
                    } else if (makes == null && model == null && year == null && !multiplecategoriesID.isEmpty()
                    ) {
                        Log.i("TAG", "Category Response")
                        responseCategory()
                    } else {
                        showToast("Insufficient data selected")
                    }

                } else {
                    Utils.support.showToast(this@CreateCatalogActivity, "Establish an internet connection to continue")

                }

            }
        })

        // The category dialog opens only while the device is online.
        findViewById<TextView>(R.id.select_categories).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Utils.support.isNetworkAvailable(this@CreateCatalogActivity)) {
                    ShowFilters()
                } else {
                    Utils.support.showToast(this@CreateCatalogActivity, "Establish an internet connection to continue")


                }
            }
        })

    }

    /**
     * Each lookup is null-checked because findViewById on the dialog returns null when the
     * inflated layout lacks that ID.
     */
    private fun setDialogOnClickListeners(dialog: Dialog) {
        val closeButton = dialog.findViewById<ImageView>(R.id.closeCategoriesButton)
        if (closeButton != null) closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        val selectAllButton = dialog.findViewById<Button>(R.id.selectAllButton)
        // Select-all marks every row and builds both strings in row order. For rows named "A" and
        // "B" with codes 4 and 9, the field shows "A | B" and multiplecategoriesID becomes "4|9".
        if (selectAllButton != null) selectAllButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val sb = StringBuilder()
                val selectedIDs = StringBuilder()
                // The loop runs over categoryModelArrayList's indices but reads CategoryText,
                // CategoryCode and SelectedCategoryCode at the same index, so it depends on all
                // four lists having matching lengths.
                if (CategoryText.size > 0) {
                    for (i in categoryModelArrayList.indices) {
                        categoryModelArrayList[i].status = true
                        if (sb.toString().isEmpty()) {
                            sb.append(CategoryText[i])
                        } else {
                            sb.append(" | ").append(CategoryText[i])
                        }
                        if (selectedIDs.toString().isEmpty()) {
                            selectedIDs.append(CategoryCode[i])
                        } else {
                            selectedIDs.append("|").append(CategoryCode[i])
                        }
                        SelectedCategoryCode[i] = CategoryCode[i]
                    }
                }
                Log.i("TAG", selectedIDs.toString())
                // With no categories loaded, the field is blanked and the ID string becomes empty,
                // so a later search treats it as no category chosen.
                if (sb.toString().isNotEmpty()) {
                    val tv = findViewById<TextView>(R.id.select_categories)
                    tv.text = sb.toString()
                } else {
                    val tv = findViewById<TextView>(R.id.select_categories)
                    tv.text = ""
                }
                multiplecategoriesID = selectedIDs.toString()
                dialog.dismiss()
            }
        })
        val showButton = dialog.findViewById<Button>(R.id.showResultsButton)
        // Rebuilds the selection from each row's status. Checked rows add their name and code, and
        // unchecked rows reset their slot to 0, so SelectedCategoryCode matches what was confirmed
        // in the dialog.
        if (showButton != null) showButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val sb = StringBuilder()
                val selectedIDs = StringBuilder()
                for (i in categoryModelArrayList.indices) {
                    if (categoryModelArrayList[i].status) {
                        if (sb.toString().isEmpty()) {
                            sb.append(CategoryText[i])
                        } else {
                            sb.append(" | ").append(CategoryText[i])
                        }
                        if (selectedIDs.toString().isEmpty()) {
                            selectedIDs.append(CategoryCode[i])
                        } else {
                            selectedIDs.append("|").append(CategoryCode[i])
                        }
                        SelectedCategoryCode[i] = CategoryCode[i]
                    } else {
                        SelectedCategoryCode[i] = 0
                    }
                }
                Log.i("TAG", selectedIDs.toString())
                if (sb.toString().isNotEmpty()) {
                    val tv = findViewById<TextView>(R.id.select_categories)
                    tv.text = sb.toString()
                } else {
                    val tv = findViewById<TextView>(R.id.select_categories)
                    tv.text = ""
                }
                multiplecategoriesID = selectedIDs.toString()
                dialog.dismiss()
            }
        })

    }

    /**
     * Each time, a new dialog is built over the same shared categoryModelArrayList, so checks made
     * through onViewClicked stay on the rows even if the dialog is closed without confirming.
     */
    private fun ShowFilters() {
        val dialog = Dialog(this)

        // requestWindowFeature must be called before setContentView, otherwise Android throws an
        // exception; the transparent background lets the layout draw its own shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.select_categories_dialoge)
        dialog.setCanceledOnTouchOutside(false)
        setDialogOnClickListeners(dialog)
        // Rows whose slot holds a code are marked checked again, so the adapter shows the last
        // confirmed selection.
        if (SelectedCategoryCode.size > 0) {
            for (i in categoryModelArrayList.indices) {
                if (SelectedCategoryCode[i] != 0) {
                    categoryModelArrayList[i].status = true
                }
            }
        }
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.category_view)
        recyclerView.setHasFixedSize(true)
        val adapter = SelectCategoryAdapter(this, categoryModelArrayList, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The window size is set after show(), and it makes the dialog fill the screen instead of
        // wrapping its content.
        dialog.show()
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adapter.notifyDataSetChanged()
    }

    /**
     * When cached data was used, the loading dialog is closed here as well as in onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (all_cat_boolean == true) {
            pd?.dismiss()
            pd?.dismiss()
        }
    }

    /**
     * Reorders the results into category order. For each category in list order, the matching
     * products are appended. With categories [7, 3] and products whose category IDs are 3, 7 and
     * 5, the result is [the 7, the 3]. The product with 5 is dropped because no listed category
     * matches it, and a category ID listed twice adds its products twice.
     */
    private fun groupData() {
        val temp_products = ArrayList<Product>()
        for (model in categoryModelArrayList) {
            for (product in search_product_from_retrofit_list) {
                if (product.categoryId.toInt() == model.id) {
                    temp_products.add(product)
                }
            }
        }
        // The old list is emptied and the field then points at the reordered list;
        // SearchResultsActivity is started only after this.
        search_product_from_retrofit_list.clear()
        search_product_from_retrofit_list = temp_products
        for (product in search_product_from_retrofit_list) {
            Log.i(
                "Product", product.reference
            )
        }
    }

    /**
     * Sends the joined category IDs, such as "4|9", and on success fills the shared product list
     * and opens the results screen.
     */
    fun responseCategory() {
        pd?.show()
        dataMultipleCategory!!.getData(multiplecategoriesID)
            .enqueue(object : Callback<ArrayList<Product>> {
                override fun onResponse(
                    call: Call<ArrayList<Product>>,
                    response: Response<ArrayList<Product>>
                ) {
                    Log.d("RetrofitResponse", "On Response.")
                    Log.d("RetrofitResponse", "status :" + response.code())
                    Log.d("RetrofitResponse", "reponse :" + response.body())
                    // Retrofit gives a null body for an unsuccessful HTTP status, so an error
                    // reply ends in the no-products dialog, just like an empty list.
                    val products = response.body()
                    val newproductlist = ArrayList<Product>()
                    if (products != null) {
                        for (pro in products) {
                            // Each product is copied field by field into a new Product, so the
                            // stored list holds the same values as the reply in the same order.
                            val p = Product(
                                pro.productId,
                                pro.categoryId,
                                pro.reference,
                                pro.name,
                                pro.description,
                                pro.shortDescription,
                                pro.catalogDescription,
                                pro.price,
                                pro.active,
                                pro.images,
                                pro.urlString,
                                pro.categories
                            )
                            Log.i(
                                "TAG",
                                pro.categories[0].name + " " + pro.categoryId
                            )
                            newproductlist.add(p)
                            Log.d("RetrofitResponse", "id :" + pro.name)
                        }
                    }
                    pd?.dismiss()
                    // Only a non-empty result replaces the shared list and opens
                    // SearchResultsActivity; otherwise the earlier list stays and the no-products
                    // dialog appears.
                    if (newproductlist.size != 0) {
                        search_product_from_retrofit_list = newproductlist
                        groupData()
                        startActivity(
                            Intent(
                                this@CreateCatalogActivity,
                                SearchResultsActivity::class.java
                            )
                        )
                    } else {
                        no_products_available()
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<Product>>,
                    t: Throwable
                ) {
                    // A network or conversion failure shows the same dialog as an empty result;
                    // no_products_available also closes the loading dialog.
                    Log.d("RetrofitResponse", "On Failure " + t.message)
                    no_products_available()
                }
            })

    }

    /**
     * Posts the selected make, model and year as one request object, and at this point all three
     * are non-null because of the search button's checks.
     */
    fun responseMakeModelYear() {
        pd?.show()
        val requestModel = MultipleMakeModelYear()
        requestModel.make = makes
        requestModel.model = model
        requestModel.year = year
        dataMultipleMakeModelYear!!.getData(requestModel)
            .enqueue(object : Callback<ArrayList<Product>> {
                override fun onResponse(
                    call: Call<ArrayList<Product>>,
                    response: Response<ArrayList<Product>>
                ) {
                    Log.d("RetrofitResponse", "On Response.")
                    Log.d("RetrofitResponse", "status :" + response.code())
                    Log.d("RetrofitResponse", "reponse :" + response.body())
                    val products = response.body()
                    val newproductlist = ArrayList<Product>()
                    if (products != null) {
                        for (pro in products) {
                            val p = Product(
                                pro.productId,
                                pro.categoryId,
                                pro.reference,
                                pro.name,
                                pro.description,
                                pro.shortDescription,
                                pro.catalogDescription,
                                pro.price,
                                pro.active,
                                pro.images,
                                pro.urlString,
                                pro.categories
                            )
                            Log.i(
                                "TAG",
                                pro.categories[0].idCategory.toString() + " " + pro.categories[0].name
                            )
                            newproductlist.add(p)
                            Log.d("RetrofitResponse", "id :" + pro.name)
                        }
                    }
                    pd?.dismiss()
                    // Assigned before the size check, so an empty reply still replaces the earlier
                    // results, although no results screen opens.
                    search_product_from_retrofit_list = newproductlist
                    if (newproductlist.size != 0) {
                        search_product_from_retrofit_list = newproductlist
                        groupData()
                        startActivity(
                            Intent(
                                this@CreateCatalogActivity,
                                SearchResultsActivity::class.java
                            )
                        )
                    } else {
                        no_products_available()
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<Product>>,
                    t: Throwable
                ) {
                    Log.d("RetrofitResponse", "On Failure " + t.message)
                    no_products_available()
                }
            })
    }

    /**
     * Combines both filters: the joined category IDs and a request object carrying make, model and
     * year.
     */
    fun responseMultiple() {
        pd?.show()
        val requestModel = MultipleRequestModel()
        requestModel.make = makes
        requestModel.model = model
        requestModel.year = year
        dataMultiple!!.getData(multiplecategoriesID, requestModel)
            .enqueue(object : Callback<ArrayList<Product>> {
                override fun onResponse(
                    call: Call<ArrayList<Product>>,
                    response: Response<ArrayList<Product>>
                ) {
                    Log.d("RetrofitResponse", "On Response.")
                    Log.d("RetrofitResponse", "status :" + response.code())
                    Log.d("RetrofitResponse", "reponse :" + response.body())
                    val products = response.body()
                    val newproductlist = ArrayList<Product>()
                    if (products != null) {
                        for (pro in products) {
                            val p = Product(
                                pro.productId,
                                pro.categoryId,
                                pro.reference,
                                pro.name,
                                pro.description,
                                pro.shortDescription,
                                pro.catalogDescription,
                                pro.price,
                                pro.active,
                                pro.images,
                                pro.urlString,
                                pro.categories
                            )
                            Log.i(
                                "TAG",
                                pro.categories[0].idCategory.toString() + " " + pro.categories[0].name
                            )
                            newproductlist.add(p)
                            Log.d("RetrofitResponse", "id :" + pro.name)
                        }
                    }
                    // Same handling as the vehicle search: the list is stored even when empty, and
                    // only a non-empty list opens the results.
                    pd?.dismiss()
                    search_product_from_retrofit_list = newproductlist
                    if (newproductlist.size != 0) {
                        search_product_from_retrofit_list = newproductlist
                        groupData()
                        startActivity(
                            Intent(
                                this@CreateCatalogActivity,
                                SearchResultsActivity::class.java
                            )
                        )
                    } else {
                        no_products_available()
                    }
                }

                override fun onFailure(
                    call: Call<ArrayList<Product>>,
                    t: Throwable
                ) {
                    Log.d("RetrofitResponse", "On Failure " + t.message)
                    no_products_available()
                }
            })
    }

    /**
     * Every failed or empty search ends here, so dismissing the loading dialog first keeps it from
     * staying over this dialog.
     */
    internal fun no_products_available() {
        pd?.dismiss()
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.no_product_available_dialog)
        dialog.setCanceledOnTouchOutside(false)
        // The only control, btn_d, closes the dialog, and touching outside it does not.
        val criteriatv = dialog.findViewById<TextView>(R.id.btn_d)
        criteriatv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Expects {"categories": {key: {"children": {key: {"name", "id_category"}}}}} and collects
     * only the second-level children. A top-level entry whose children value is not an object adds
     * nothing. An empty string means the download failed, since the task returns "" when it cannot
     * connect.
     */
    private fun getAllCategories(response: String) {
        if (response == "") {
            pd?.dismiss()
            return
        }
        val modelArrayList = ArrayList<CategoryModel>()
        // A missing key or bad JSON throws JSONException out of this method, and
        // CategoryTaskData.onPostExecute catches it.
        val categoriesobject = JSONObject(response).getJSONObject("categories")
        val iterator = categoriesobject.keys()
        while (iterator.hasNext()) {
            val value = categoriesobject.getJSONObject(iterator.next())
            if (value.get("children") is JSONObject) {
                val tmp = value.getJSONObject("children")
                val keys = tmp.keys()
                while (keys.hasNext()) {
                    val objectCategories = CategoryModel()
                    val obj = tmp.getJSONObject(keys.next())
                    objectCategories.name = obj.getString("name")
                    objectCategories.id = obj.getInt("id_category")
                    // The same child is appended to all four lists in one step, which keeps their
                    // indices aligned; SelectedCategoryCode starts at 0, meaning unselected.
                    modelArrayList.add(objectCategories)
                    CategoryCode.add(obj.getInt("id_category"))
                    CategoryText.add(obj.getString("name"))
                    SelectedCategoryCode.add(0)
                }
            }
        }
        // The whole category list is swapped at once, but the three parallel lists are appended,
        // so each further call adds to them.
        categoryModelArrayList = modelArrayList
        for (model in modelArrayList) {
            Log.i("Category", model.name + " " + model.id)
        }

    }

    /**
     * The exact text "[]" means the make has no models, and the spinner gets one entry at position
     * 0, which the model listener ignores. Otherwise the names follow a "Select Model" prompt. On
     * a JSON error only the loading dialog closes and the spinner keeps its old items.
     */
    fun getAllModels(response: String) {
        Log.d("CatData", "String :" + response)
        val models = ArrayList<String>()
        if (response == "[]") {
            models.add("No Model Available.")
            model_array = models
            val models_spinner = findViewById<Spinner>(R.id.models)
            addArrayInSpinner(models_spinner, models)
            pd?.dismiss()
        } else {
            models.add("Select Model")
            try {
                val `object` = JSONArray(response)
                val objectSize = `object`.length()
                for (i in 0 until objectSize) {
                    val obj = `object`.getJSONObject(i)
                    models.add(obj.getString("name"))
                }
                val models_spinner = findViewById<Spinner>(R.id.models)
                addArrayInSpinner(models_spinner, models)
                pd?.dismiss()
                // Saved into Common so that a later visit with all_cat_boolean true can refill the
                // spinner without downloading.
                model_array = models
            } catch (e: JSONException) {
                Log.d("CatData", "Exception :" + e)
                e.printStackTrace()
                pd?.dismiss()
            }

        }
    }


    /**
     * Builds two lists: spinner names with the "Select Make" prompt at index 0, and make_list
     * without it. That is why the make listener reads make_list[position - 1].
     */
    private fun getAllMakes(response: String) {
        val m_list = ArrayList<Make_Model>()
        val makes = ArrayList<String>()
        makes.add("Select Make")
        try {
            val `object` = JSONArray(response)
            val objectSize = `object`.length()
            for (i in 0 until objectSize) {
                val obj = `object`.getJSONObject(i)
                val id = obj.getString("id_make")
                val name = obj.getString("name")
                makes.add(name)
                m_list.add(Make_Model(id, name))
            }
            // Both lists go into Common, where the make listener reads them and the cached path in
            // onCreate reuses them.
            make_list = m_list
            makes_array = makes
            val makes_spinner = findViewById<Spinner>(R.id.makes)
            addArrayInSpinner(makes_spinner, makes)
            pd?.dismiss()
            // Set to 1 before the next task is built, so the reply to this request goes to neither
            // parser and is only logged. m_list[0] assumes the reply had at least one make.
            count = 1
            val url = Common.BASE_URL + "rest/v2/vehicle/models/" + m_list[0].make_id + "/year/2019"
            AsyncTaskData().execute(url)
        } catch (e: JSONException) {
            Log.d("Make", "Exception :" + e)
            Log.d("CatData", "Exception :" + e)
            e.printStackTrace()
            pd?.dismiss()
        }

    }

    /**
     * Every spinner gets a plain ArrayAdapter over the given list. Only when the target is the
     * models spinner, found by comparing it with the view whose ID is models, is its row made
     * visible.
     */
    fun addArrayInSpinner(s: Spinner, response: ArrayList<String>) {
        val modelAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            response
        )
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        s.adapter = modelAdapter
        if (s == findViewById<View>(R.id.models)) {
            val model_layout = findViewById<LinearLayout>(R.id.model_layout)
            model_layout.visibility = View.VISIBLE
        }
    }

    /**
     * The Gson converter turns JSON reply bodies into lists of Product and serialises request
     * objects such as MultipleMakeModelYear into JSON bodies.
     */
    fun initRetrofit() {
        retrofit = Retrofit.Builder().baseUrl(Common.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
        data = retrofit?.create(Interface::class.java)
        dataMultiple = retrofit?.create(MultipleInterface::class.java)
        dataMultipleCategory = retrofit?.create(InterfaceMultipleCategory::class.java)
        dataMultipleMake = retrofit?.create(InterfaceMultipleMake::class.java)
        dataMultipleMakeCategory =
            retrofit?.create(InterfaceMultipleMakeCategory::class.java)
        dataMultipleMakeModel = retrofit?.create(InterfaceMultipleMakeModel::class.java)
        dataMultipleMakeModelYear =
            retrofit?.create(InterfaceMultipleMakeModelYear::class.java)
    }


    /**
     * Every item ends by closing the drawer and returning true, which marks the item as selected.
     * The create-catalog item opens nothing because this screen is already showing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.nav_home) {
            startActivity(Intent(this, HomeNavigationView::class.java))
        } else if (id == R.id.nav_create_catalog) {

        } else if (id == R.id.nav_save_catalog) {
            startActivity(Intent(this, SavedCatalogsActivity::class.java))
        } else if (id == R.id.nav_my_account) {
            startActivity(Intent(this, MyAccountActivity::class.java))
        } else if (id == R.id.nav_sign_out) {
            // Signing out also clears every stored preference before the login screen opens.
            auth?.signOut()
            editor?.clear()
            editor?.apply()
            startActivity(Intent(this, LoginActivity::class.java))
        }
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onRowClicked(position: Int) {

    }

    /**
     * Uses LENGTH_LONG, unlike the Utils.support toast used for the offline message.
     */
    fun showToast(msg: String){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    //-----------------------------Async Class for getting Makes and Models---------------------------//

    inner class AsyncTaskData : AsyncTask<String, String, String>() {

        /**
         * Collects the reply text. readLine strips line endings, so lines are joined with nothing
         * between them, which still parses as JSON.
         */
        internal var data = ""
        // The count when the task is made, just after the caller set it.
        private val route = count

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")

        }

        /**
         * Runs on a worker thread. HttpURLConnection's inputStream throws IOException on an HTTP
         * error status, and then the method returns whatever was read before the exception, which
         * is "" if the connection failed outright.
         */
        override fun doInBackground(vararg url: String): String {
            Log.d("CatData", "do in background.")
            try {
                val link = URL(url[0])
                val httpurlconnection = link.openConnection() as HttpURLConnection
                val inputStream = httpurlconnection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                var line = bufferedReader.readLine()
                while (line != null) {
                    data += line
                    line = bufferedReader.readLine()
                    Log.d("CatData", "new line :" + line)
                }
                bufferedReader.close()
            } catch (mue: MalformedURLException) {
                Log.d("CatData", "exception :" + mue)
                mue.printStackTrace()
            } catch (ie: IOException) {
                Log.d("CatData", "exception :" + ie)
                ie.printStackTrace()
            }
            Log.d("CatData", "Data :" + data)
            return data
        }

        /**
         * Runs on the main thread, so the parsers it calls can update the spinners and the dialog
         * directly.
         */
        override fun onPostExecute(string: String) {
            super.onPostExecute(string)
            Log.i("TAG", string)
            // The count taken when the task was made decides which parser gets the text, so a
            // later request does not reroute this one: 0 goes to getAllMakes, 100 to getAllModels,
            // and any other value only logs it.
            if (route == 0) {
                getAllMakes(string)
            } else if (route == 100) {
                getAllModels(string)
            }
        }
    }

    //-----------------------------Async Class for getting Makes and Models---------------------------//

    //-----------------------------Async Class for getting Categories---------------------------//

    inner class CategoryTaskData : AsyncTask<String, String, String>() {

        /**
         * Accumulates the category JSON the same way AsyncTaskData does, and returns "" when the
         * download fails, which getAllCategories takes as nothing loaded.
         */
        internal var data = ""

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        /**
         * Reads only the first URL passed to executeOnExecutor in onCreate.
         */
        override fun doInBackground(vararg sub_categories: String): String {
            try {
                val link = URL(sub_categories[0])
                val httpurlconnection = link.openConnection() as HttpURLConnection
                val inputStream = httpurlconnection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                var line = bufferedReader.readLine()
                while (line != null) {
                    data += line
                    line = bufferedReader.readLine()
                    Log.d("CatData", "new line :" + line)
                }
                bufferedReader.close()
            } catch (mue: MalformedURLException) {
                Log.d("CatData", "exception :" + mue)
                mue.printStackTrace()
            } catch (ie: IOException) {
                Log.d("CatData", "exception :" + ie)
                ie.printStackTrace()
            }
            Log.d("CatData", "Data :" + data)
            return data
        }
        override fun onPostExecute(string: String) {
            super.onPostExecute(string)
            // Text that is not the expected JSON, such as a download cut short, changes nothing.
            try {
                getAllCategories(string)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

}
