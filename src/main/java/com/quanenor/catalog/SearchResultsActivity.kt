/*
 * Shows the products held in Common.search_product_from_retrofit_list as a list under a heading
 * built from the chosen make, model, year and category. It opens a detail dialog for a tapped row
 * and lets the user ask for a PDF catalog of the whole result. onCreate wires the toolbar, drawer
 * and Firebase reference, then CallingMainFunc fills the screen from the shared Common values, so
 * those values must be set before this activity starts. The PDF dialog stores a SavedCatalog_Model
 * record under the user's email-derived key. It then either posts the products as JSON to the
 * server's pdf.php endpoint or, once a link is known, opens PreviewPdfActivity directly.
 * onResponse and onFailure get the post's outcome, close the progress dialog, and on a "200" code
 * keep the link in url for reuse.
 */
package com.quanenor.catalog

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.quanenor.catalog.Adapter.ProductsAdapter
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Common.Common1
import com.quanenor.catalog.Common.Communicator
import com.quanenor.catalog.Common.CustomResponseListener
import com.quanenor.catalog.Interface.InterfaceMultipleCategory
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.MainMenu_Model
import com.quanenor.catalog.Model.PDFResponse
import com.quanenor.catalog.Model.Product
import com.quanenor.catalog.Model.SavedCatalog_Model
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient

import cz.msebera.android.httpclient.entity.StringEntity

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Serves as the adapter's row listener, the drawer's menu listener and the Communicator's response
 * listener, so all three kinds of callback arrive in this one instance.
 */
class SearchResultsActivity : AppCompatActivity(), RecyclerViewClickListener,
    NavigationView.OnNavigationItemSelectedListener, CustomResponseListener {
    internal var pref: SharedPreferences? = null
    /**
     * Cleared on sign out, which wipes the whole preference file named by Common.SP_NAME, not only
     * this screen's values.
     */
    internal var editor: SharedPreferences.Editor? = null
    internal var list = ArrayList<MainMenu_Model>()
    /**
     * Stays 0 until CallingMainFunc counts the result list; both the on-screen count and the PDF
     * dialog read it.
     */
    internal var total_products = 0
    internal var auth: FirebaseAuth? = null
    /**
     * Points at the "SavedCatalog" root; records go two levels down, first under the converted
     * email, then under a push key.
     */
    internal var db: DatabaseReference? = null
    private var adapter: ProductsAdapter? = null
    internal var filteredList: ArrayList<Product> = arrayListOf<Product>()
    /**
     * Filled by funCurrentDate during onCreate as year, month and day joined with dashes; it is
     * read only when the share button is tapped.
     */
    internal var str_currentDate: String = ""
    private  var dataMultipleCategory : InterfaceMultipleCategory?= null
    /**
     * Kept only on this activity instance, so a newly created activity asks the server for the PDF
     * again.
     */
    var url : String = ""
    /**
     * Built at the end of onCreate; responseMultiple shows it and both response callbacks dismiss
     * it, and the ?. calls skip it while it is null.
     */
    internal var pd: ProgressDialog? = null
    internal fun getAdapter(): ProductsAdapter? {
        return adapter
    }

    internal  fun setAdapter(adapter: ProductsAdapter?) {
        this.adapter = adapter
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results_navigationview)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        db = FirebaseDatabase.getInstance().getReference("SavedCatalog")
        // Other code that reads Common.filtered_List sees the search products from this point on.
        Common.filtered_List = Common.search_products_list
        auth = FirebaseAuth.getInstance()
        pref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()
        toolbar.setLogo(R.drawable.toolbar_logo)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Runs before pd exists, which is fine because pd is only used after a later button tap.
        CallingMainFunc()
        funCurrentDate()

        /////               set profile data in nav view
        val headerView = navigationView.getHeaderView(0)
        val text_headerName = headerView.findViewById<TextView>(R.id.header_name_text)
        text_headerName.text = Common.USERNAME
        pd = ProgressDialog(this)
        pd!!.setMessage("creating PDF...")
        pd!!.setCancelable(false)
    }

    /**
     * Uses the device's default time zone and locale, since neither Calendar.getInstance nor the
     * SimpleDateFormat is given one.
     */
    internal fun funCurrentDate() {
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")
        str_currentDate = df.format(c.time)
    }

    fun CallingMainFunc() {
        val closeImageButton = findViewById<ImageView>(R.id.searchResultsCloseImageView);
        closeImageButton?.setOnClickListener {
            finish()
        }

        total_products = Common.search_product_from_retrofit_list.size
        val total_product_text = findViewById<TextView>(R.id.total_products_text)
        total_product_text.text = "We Have Found " + total_products + " Products."

        val create_pdf_btn = findViewById<TextView>(R.id.create_pdf_btn)
        create_pdf_btn.setOnClickListener { Custom_Dialog() }
        // Each non-null part is appended with " , " between parts; with makes null, model "M",
        // year "2010" and category null, the heading reads "M , 2010". An empty makes string
        // counts as empty, so the next part gets no leading separator.
        var heading = Common.makes
        if (heading == null) {
            heading = ""
        }
        if (Common.model != null) {
            if (heading.isEmpty()) {
                heading = Common.model
            } else {
                heading = heading + " , " + Common.model
            }
        }
        if (Common.year != null) {
            if (heading.isEmpty()) {
                heading = Common.year
            } else {
                heading = heading + " , " + Common.year
            }
        }
        if(Common.category != null) {
            if(heading.isEmpty()) {
                heading = Common.category
            } else {
                heading = heading + " , " + Common.category
            }
        }
        val search_text = findViewById<TextView>(R.id.search_text)
        search_text.text = heading
        // Selecting the view is what lets a marquee ellipsize scroll a long heading, if the layout
        // sets one.
        search_text.isSelected = true

        findViewById<RecyclerView>(R.id.search_result_recyclerview).setHasFixedSize(true)
        val mRecyclerView = findViewById<RecyclerView>(R.id.search_result_recyclerview)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        // The adapter is given this activity as its click listener, and its rows follow the same
        // list that showProductDialog indexes by position.
        adapter = ProductsAdapter(this, Common.search_product_from_retrofit_list, this)
        mRecyclerView.setAdapter(adapter)
    }

    private fun filter(text: String) {
        //looping through existing elements
        for (s in Common.search_product_from_retrofit_list) {
            //if the existing elements contains the search input
            if (s.reference.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredList.add(s)
            }
        }
        //calling a method of the adapter class and passing the filtered list
        if (filteredList != null) Common.filtered_list_retrofit_response_list = filteredList else Common.filtered_list_retrofit_response_list =
                Common.search_product_from_retrofit_list
        adapter?.filterList(filteredList)
    }

    override fun onRowClicked(position: Int) {
        showProductDialog(position)
    }

    /**
     * get(position) throws if the position is outside the shared list, so that list must not
     * shrink while the adapter still shows old rows.
     */
    private fun showProductDialog(position: Int) {
        val product = Common.search_product_from_retrofit_list.get(position)
        if (product != null) {
            val dialog = Dialog(this)
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Android needs window features requested before setContentView, so this order must
            // stay.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.product_dialog)
            dialog.setCanceledOnTouchOutside(false)
            val productNameTextView = dialog.findViewById<TextView>(R.id.productNameTextView)
            val productReferenceTextView = dialog.findViewById<TextView>(R.id.productReferenceTextView)
            val productLearnMoreTextView = dialog.findViewById<TextView>(R.id.productLearnMoreTextView)
            productNameTextView?.text = product.name
            productReferenceTextView?.text = "Part# " + product.reference
            // startActivity throws ActivityNotFoundException when no installed app can view the
            // product's URL.
            productLearnMoreTextView?.setOnClickListener(View.OnClickListener {
                val url = product.urlString
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            })
            val productImageView = dialog.findViewById<ImageView>(R.id.productImageView)
            if (productImageView != null) {
                // With cover image id 12 and reference "AB1" this loads BASE_URL +
                // "12-large_default/AB1.jpg".
                val imageUrl: String = Common.BASE_URL+product.theCoverImageId + "-large_default/" + product.reference + ".jpg"
                Glide.with(this).asBitmap().load(imageUrl).into(productImageView)
            }
            val productCloseButton = dialog.findViewById<ImageView>(R.id.productCloseButton)
            productCloseButton?.setOnClickListener(View.OnClickListener { dialog.dismiss() })
            dialog.show()
            // The full-screen size is set after show so it overrides the size the dialog window
            // took when shown.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    internal fun Custom_Dialog() {
        val dialog = Dialog(this)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.create_pdf_dialog)
        dialog.setCanceledOnTouchOutside(false)

        val card_title = dialog.findViewById<TextView>(R.id.make_model_year)
        val card_title2 = dialog.findViewById<TextView>(R.id.cat_subCat_subChildCat)
        val no_of_products = dialog.findViewById<TextView>(R.id.no_of_products)
        // The present parts joined with "," and no spaces, e.g. "A,M,2010". The category goes in
        // the second title line.
        val card_title_str = listOfNotNull(Common.makes, Common.model, Common.year).joinToString(",")
        // Common.category may be null, and setText(null) leaves the second title line empty.
        val card_title2_str = Common.category
        card_title2.setText(card_title2_str)
        card_title.setText(card_title_str)
        // Uses the count taken in CallingMainFunc, which is the same list that responseMultiple
        // sends.
        no_of_products.setText("# of Products " + total_products)

        val share_review_btn = dialog.findViewById<TextView>(R.id.share_review_btn)
        share_review_btn.setOnClickListener(View.OnClickListener {


            ///////   create pdf
            if (Utils.support.isNetworkAvailable(this)) {
                // Fields are set only for non-null selections, so absent parts keep the model's
                // defaults; code is copied even when it is null.
                val savedCatalog = SavedCatalog_Model()
                if (Common.makes != null) {
                    savedCatalog.make = Common.makes
                }
                if (Common.model != null) {
                    savedCatalog.model = Common.model
                }
                if (Common.year != null) {
                    savedCatalog.year = Common.year
                }
                if (Common.category != null) {
                    savedCatalog.category = Common.category
                }
                savedCatalog.code = Common.categorycode

                //////   set current date here //////
                savedCatalog.date = str_currentDate
                // Shares the save date through Common so other screens can read it.
                Common.current_date = str_currentDate


                ///////   insert to firebase     ////
                val key = db?.push()?.key
                if (key != null) {
                    db?.child(convertEmailToString(Common.user_email))?.child(key)?.setValue(savedCatalog)
                }

                //////    dismiss dialog   ////
                dialog.dismiss()

                // url stays empty until onResponse records a successful PDF link; until then the
                // PDF is asked of the server, and onResponse opens the preview with it.
                if(url.equals("")) {
                    // The dialog is already gone, so only the progress dialog stays on screen
                    // while the server builds the PDF.
                    responseMultiple()
                } else {
                    val i = Intent(this, PreviewPdfActivity::class.java)
                    i.putExtra("url",url)
                    startActivity(i)
                }

            } else {
                Utils.support.showToast(this, "Establish an internet connection to continue")
            }
        })
        val closeButton = dialog.findViewById<ImageView>(R.id.createPDFCloseButton)
        closeButton?.setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Firebase keys cannot hold '.', so each dot becomes '-', e.g. "x.y" gives "x-y"; a null email
     * or the literal text "null" gives an empty string.
     */
    fun convertEmailToString(email: String?): String {
        return if (email != null && email != "null") email.replace(".", "-")  else ""
    }

    /**
     * Every menu choice starts another screen without finishing this one, and the drawer closes in
     * all cases; returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_home) {
            val i = Intent(this, HomeNavigationView::class.java)
            startActivity(i)
        } else if (item.itemId == R.id.nav_create_catalog) {

            val i = Intent(this, CreateCatalogActivity::class.java)
            startActivity(i)

        } else if (item.itemId == R.id.nav_save_catalog) {

            val i = Intent(this, SavedCatalogsActivity::class.java)
            startActivity(i)

        } else if (item.itemId == R.id.nav_my_account) {

            val i = Intent(this, MyAccountActivity::class.java)
            startActivity(i)

        } else if (item.itemId == R.id.nav_sign_out) {

            // The Firebase session and the stored preferences are both cleared before the login
            // screen opens.
            auth?.signOut()
            editor?.clear()
            editor?.apply()
            val i = Intent(this, LoginActivity::class.java)
            startActivity(i)

        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Both timeouts are 100000 ms, or 100 seconds, which gives the server time to render a large
     * catalog.
     */
    fun responseMultiple() {
        val client = AsyncHttpClient()
        client.setTimeout(100000)
        client.setResponseTimeout(100000)
        var entity: StringEntity? = null
        try {
            val gSon = Common1().generateJson(Common.search_product_from_retrofit_list).toString()
            entity = StringEntity(gSon.trim())
        } catch (e: Exception) {
            // When building the JSON fails, the post still goes out with an empty body instead of
            // being skipped.
            entity = StringEntity("", "")
        }
        pd?.show()
        // Request code 1 with this activity as listener sends the outcome to onResponse or
        // onFailure.
        Communicator().post(1, this, Common.BASE_URL + "vendor/pdf.php", entity, this)
    }


    /**
     * requestCode is not checked, since responseMultiple is the only request sent from here.
     */
    override fun onResponse(requestCode: Int, response: String) {
        pd?.dismiss()
        try {
            val gson = Gson()
            val pdfResponse = gson.fromJson(response, PDFResponse::class.java)
            // responseCode is compared as the text "200"; any other code shows the server's
            // message together with that code.
            if (pdfResponse.responseCode.equals("200")) {
                // A null responsemsg throws here, and the catch turns that, like a body that fails
                // to parse, into the try-again toast.
                url = pdfResponse.responsemsg!!
                val i = Intent(this, PreviewPdfActivity::class.java)
                i.putExtra("url", pdfResponse.responsemsg)
                startActivity(i)
            } else {
                Toast.makeText(this, pdfResponse.responsemsg + " " + pdfResponse.responseCode, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Closes the progress dialog so the screen does not stay blocked, and shows the same message
     * as a response that cannot be parsed.
     */
    override fun onFailure(statusCode: Int, error: Throwable) {
        pd?.dismiss()
        Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
    }

    override fun onViewClicked(v: View?, position: Int) {

    }

}
