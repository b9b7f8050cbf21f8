/*
 * Runs the app's home screen: a navigation drawer, a tappable banner and a list of featured
 * products, with shortcuts to create and saved catalogs. On creation it shows one shared progress
 * dialog and starts three loads at once. Lasting Firebase listeners fill the banner fields. A
 * one-time Firebase read yields a reference string that Retrofit posts to fetch the products. A
 * background AsyncTask downloads the category tree. Results are kept in static fields of Common
 * and read back from there, so the product list must be stored before setUpRecyclerView or
 * showProductDialog run. Banner listeners are kept in bannerListeners so onDestroy can detach
 * them.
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
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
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
import com.quanenor.catalog.Interface.FeaturedProductsInterface
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.CategoryModel
import com.quanenor.catalog.Model.FeaturedProductsRequestModel
import com.quanenor.catalog.Model.MainMenu_Model
import com.quanenor.catalog.Model.Product
import com.quanenor.catalog.Model.SavedCatalog_Model
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Serves as its own listener for drawer items and, through the `this` handed to ProductsAdapter,
 * for row clicks.
 */
class HomeNavigationView : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, RecyclerViewClickListener {
    internal var list = ArrayList<MainMenu_Model>()
    internal var db: DatabaseReference? = null
    /**
     * Gates AsyncTaskData.onPostExecute: getCatData runs only while this is 0.
     */
    internal var count = 0
    /**
     * Counts back presses made while the drawer is closed. Nothing in this class resets it, so
     * after the first warning every later press goes straight to the home screen.
     */
    internal var backButtonCount: Int = 0
    internal var adapter: ProductsAdapter? = null
    /**
     * Rebuilt along with retrofit on each getFeaturedProductsFrom call.
     */
    private var data: FeaturedProductsInterface? = null
    internal var pref: SharedPreferences? = null
    /**
     * Kept so sign-out can clear the whole Common.SP_NAME preferences file.
     */
    internal var editor: SharedPreferences.Editor? = null
    private var retrofit: Retrofit? = null

    internal var progressDialog: ProgressDialog? = null
    internal var auth = FirebaseAuth.getInstance()
    /**
     * Each pair holds a reference and the exact listener object returned by addValueEventListener.
     * removeEventListener needs that same object to detach it.
     */
    private val bannerListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main__menu_navigationview)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        pref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        editor = pref?.edit()
        editor?.apply()
        // Overwritten with the same five ids on every creation of this activity.
        Common.id_array = arrayOf("224", "225", "226", "227", "256")
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage("loading")
        // Shown before any load starts. The featured-products response or its failure and the
        // saved-catalog paths dismiss it.
        progressDialog?.show()

        toolbar.setLogo(R.drawable.toolbar_logo)
        auth = FirebaseAuth.getInstance()
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val headerView = navigationView.getHeaderView(0)

        val headerName = headerView.findViewById<TextView>(R.id.header_name_text)
        // Read once here, so the header keeps the name Common held when the activity was created.
        headerName.setText(Common.USERNAME)

        val createCatalogBtn = findViewById<TextView>(R.id.create_catalog_btn)
        createCatalogBtn.setOnClickListener {
            // The network check guards only this button. The drawer's create-catalog entry starts
            // the same activity without it.
            if (Utils.support.isNetworkAvailable(this@HomeNavigationView)) {
                val intent = Intent(this@HomeNavigationView, CreateCatalogActivity::class.java)
                startActivity(intent)
            } else {
                Utils.support.showToast(this@HomeNavigationView, "Establish an internet connection to continue")
            }
        }

        val savedCatalogBtn = findViewById<TextView>(R.id.saved_catalog_btn)
        savedCatalogBtn!!.setOnClickListener {
            progressDialog?.show()
            // Catches only exceptions thrown while the read is being started. Errors inside the
            // later Firebase callback are handled by that callback's own onCancelled.
            try {
                savedCatalogFunction()
            } catch (e: Exception) {
                progressDialog?.dismiss()
                showToast("You do not have any saved catalogs")
            }
        }

        val feature = findViewById<ImageView>(R.id.feature)
        feature!!.setOnClickListener {
            val intent = Intent(this@HomeNavigationView, FullAdActivity::class.java)
            startActivity(intent)
        }
        // The banner listeners and the featured-products chain run independently, and both finish
        // in asynchronous callbacks.
        getFeaturedImage()
        getFeaturedProductsString()

        val apiKey = Common.BASE_URL + "rest/v2/product/categories/10"
        // THREAD_POOL_EXECUTOR lets this download run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        CategoryTaskData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiKey)
    }

    /**
     * Collects only second-level categories: for
     * {"categories":{"2":{"children":{"5":{"name":"A","id_category":5}}}}} it yields one model,
     * A/5. A missing "children" key, or a missing name or id_category, throws JSONException, which
     * CategoryTaskData catches. An empty string returns before anything is parsed.
     */
    private fun getAllCategories(s: String) {
        if ("" == s) {
            return
        }

        val allCategoriesList = ArrayList<CategoryModel>()

        val jsonObject = JSONObject(s)

        val categoriesObject = jsonObject.getJSONObject("categories")

        val iterator = categoriesObject.keys()
        while (iterator.hasNext()) {

            val tempJsonObject = categoriesObject.getJSONObject(iterator.next())

            // A top-level entry whose "children" is anything other than an object, such as an
            // array, adds nothing.
            if (tempJsonObject.get("children") is JSONObject) {
                val categoriesJson = tempJsonObject.getJSONObject("children")

                val catIter = categoriesJson.keys()
                while (catIter.hasNext()) {

                    val categoryModel = CategoryModel()

                    val childObj = categoriesJson.getJSONObject(catIter.next())
                    categoryModel.name = childObj.getString("name")

                    categoryModel.id = childObj.getInt("id_category")
                    allCategoriesList.add(categoryModel)
                }
            }
        }

        // Assigned only after the whole parse succeeds, so a JSONException partway through leaves
        // the previous list in place.
        Common.categoryModelArrayList = allCategoriesList

        for (model in allCategoriesList) {
            Log.i("Category", model.name + " " + model.id)
        }
    }

    /**
     * The FeaturedProducts node is read once and is expected to hold a single string. That string
     * is passed unchanged as the request's references field.
     */
    private fun getFeaturedProductsString() {
        db = FirebaseDatabase.getInstance().getReference("FeaturedProducts")
        db?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.i("TAG", dataSnapshot.value as String)
                getFeaturedProductsFrom(dataSnapshot.value as String)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                progressDialog?.dismiss()
                showToast(getString(R.string.try_again_later))
            }
        })
    }

    /**
     * Posts a FeaturedProductsRequestModel through Retrofit with Gson conversion. Retrofit
     * delivers callbacks on Android's main thread, so the success path can dismiss the dialog and
     * build views directly.
     */
    private fun getFeaturedProductsFrom(ref: String) {
        retrofit = Retrofit.Builder()
                .baseUrl(Common.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        data = retrofit?.create(FeaturedProductsInterface::class.java)
        // The dialog is usually already showing from onCreate. Calling show again just keeps it
        // up.
        progressDialog?.show()

        val model = FeaturedProductsRequestModel()
        model.shop = 10
        model.references = ref
        model.compact = 1

        data!!.getData(model).enqueue(object : Callback<ArrayList<Product>> {
            override fun onResponse(call: Call<ArrayList<Product>>?, response: Response<ArrayList<Product>>?) {

                // body() is null for a non-2xx response, which is told like a failed request.
                if (response!!.body() == null) {
                    onFailure(call, null)
                    return
                }
                // Stored before setUpRecyclerView, which reads this field with !!.
                Common.featured_products_list = response.body()

                progressDialog?.dismiss()

                setUpRecyclerView()
            }

            override fun onFailure(call: Call<ArrayList<Product>>?, t: Throwable?) {
                progressDialog?.dismiss()
                showToast(getString(R.string.try_again_later))
            }
        })
    }

    /**
     * Builds a new adapter on each call, replacing the previous one. Positions reported back to
     * onRowClicked index Common.featured_products_list.
     */
    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.main_menu_recyclerview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.main_menu_recyclerview).layoutManager = LinearLayoutManager(this)

        adapter = ProductsAdapter(this, Common.featured_products_list!!, this)
        findViewById<RecyclerView>(R.id.main_menu_recyclerview).adapter = adapter
    }

    /**
     * Resolves Ads/<name> in Firebase Storage to a download URL and stores it in Common.image1
     * before loading the banner. Failures are ignored, so the banner keeps whatever it showed
     * before.
     */
    fun downloadImage(name: String) {
        val mStorageRef = FirebaseStorage.getInstance()
        val storageRef = mStorageRef.reference
        val pathRef = storageRef.child("Ads/$name")
        pathRef.downloadUrl.addOnSuccessListener { uri ->
            Common.image1 = uri.toString()
            loadImage()
        }.addOnFailureListener { }
    }

    /**
     * Resolves the same kind of path but only stores the URL in Common.image2. Nothing in this
     * class displays it.
     */
    fun downloadImageUrl(name: String) {
        val mStorageRef = FirebaseStorage.getInstance()
        val storageRef = mStorageRef.reference
        val pathRef = storageRef.child("Ads/$name")
        pathRef.downloadUrl.addOnSuccessListener { uri -> Common.image2 = uri.toString() }.addOnFailureListener { }
    }

    /**
     * Attaches three lasting listeners, on image1, image2 and url. Their onCancelled handlers are
     * empty, so a denied or failed read changes nothing.
     */
    fun getFeaturedImage() {
        val db = FirebaseDatabase.getInstance().getReference("image1")
        // addValueEventListener stays attached and fires again on every change to the node, until
        // onDestroy removes it. Each change fetches a new download URL and reloads the banner.
        bannerListeners.add(Pair(db, db.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.i("TAG", dataSnapshot.value as String?)
                downloadImage(dataSnapshot.value as String)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })))

        val db2 = FirebaseDatabase.getInstance().getReference("image2")
        bannerListeners.add(Pair(db2, db2.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.i("TAG", dataSnapshot.value as String?)
                downloadImageUrl(dataSnapshot.value as String)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })))

        val db3 = FirebaseDatabase.getInstance().getReference("url")
        bannerListeners.add(Pair(db3, db3.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.i("TAG", dataSnapshot.value as String?)
                // Each change to the url node overwrites Common.url.
                Common.url = dataSnapshot.value as String
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })))
    }

    /**
     * Listeners are detached before super.onDestroy. Without this they would keep firing after the
     * activity is gone, and loadImage would start Glide loads against a destroyed activity.
     */
    override fun onDestroy() {
        for ((reference, listener) in bannerListeners) {
            reference.removeEventListener(listener)
        }
        super.onDestroy()
    }

    /**
     * Loads whatever URL Common.image1 holds at call time into the banner view.
     */
    fun loadImage() {
        Glide.with(this).asBitmap()
                .load(Common.image1).into(findViewById<ImageView>(R.id.feature))
    }

    /**
     * Uses the user's email, turned into a key, as a child of SavedCatalog and reads it once. Each
     * child becomes one SavedCatalog_Model. A non-empty list is published to
     * Common.firebaseDataList before SavedCatalogsActivity starts, and an empty result shows a
     * toast instead. firebaseData is local, so every call starts from an empty list.
     */
    fun savedCatalogFunction() {
        val firebaseData = ArrayList<SavedCatalog_Model>()
        Log.i("TAG", "saved user email :" + Common.user_email)
        // A null email, or the literal text "null", gives an empty key, which is handled as having
        // no saved catalogs.
        val node = convertEmailToString(Common.user_email)
        if (node.length == 0) {
            progressDialog?.dismiss()
            showToast("you do not have any saved catalog")
        } else {
            db = FirebaseDatabase.getInstance().getReference("SavedCatalog").child(node)
            db?.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d("SavedCatalogsActivity", "on Data Change")
                    for (snapshot in dataSnapshot.children) {
                        Log.d("SavedCatalogsActivity", "for loop")
                        val data = snapshot.getValue(SavedCatalog_Model::class.java)
                        firebaseData.add(data!!)
                    }
                    if (firebaseData.size == 0) {
                        progressDialog?.dismiss()
                        Log.d("SavedCatalogsActivity", "list is null.")
                        showToast("you do not have any saved catalog")
                    } else {
                        Log.d("SavedCatalogsActivity", "list :" + firebaseData.size)
                        progressDialog?.dismiss()
                        Common.firebaseDataList = firebaseData
                        val intent = Intent(this@HomeNavigationView, SavedCatalogsActivity::class.java)
                        startActivity(intent)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    progressDialog?.dismiss()
                    showToast(getString(R.string.try_again_later))
                }
            })
        }
    }

    fun convertEmailToString(email: String?): String {
        val node: String
        if (email == null || email == "null") {
            node = ""
        } else {
            node = email.replace(".", "-")
        }
        return node
    }

    /**
     * position comes from the adapter and indexes Common.featured_products_list directly.
     */
    private fun showProductDialog(position: Int) {

        // check list for products
        val product = Common.featured_products_list!![position] ?: return

        val dialog = Dialog(this)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.product_dialog)
        dialog.setCanceledOnTouchOutside(false)

        val nameTextView = dialog.findViewById<TextView>(R.id.productNameTextView)
        val partNumTextView = dialog.findViewById<TextView>(R.id.productReferenceTextView)
        val learnMoreTextView = dialog.findViewById<TextView>(R.id.productLearnMoreTextView)

        nameTextView?.text = product.name
        partNumTextView?.text = "Part# " + product.reference
        // Hands product.urlString to whichever installed app handles ACTION_VIEW for it.
        learnMoreTextView?.setOnClickListener {
            val urlString = product.urlString
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(urlString)
            startActivity(intent)
        }

        val imageView = dialog.findViewById<ImageView>(R.id.productImageView)
        if (imageView != null) {
            // For a cover image id of 12 and a reference of AB-1, this builds BASE_URL +
            // "12-large_default/AB-1.jpg".
            val IMAGE_URL = Common.BASE_URL + product.theCoverImageId + "-large_default/" + product.reference + ".jpg"
            Glide.with(this@HomeNavigationView)
                    .asBitmap()
                    .load(IMAGE_URL)
                    .into(imageView)
        }

        val closeButton = dialog.findViewById<ImageView>(R.id.productCloseButton)
        closeButton?.setOnClickListener { dialog.dismiss() }

        dialog.show()
        val window = dialog.window
        // setLayout is applied after show so the full-screen size holds for the displayed window.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onRowClicked(position: Int) {
        showProductDialog(position)
    }

    /**
     * An open drawer is closed first. Otherwise the first press only warns, and later presses
     * start the home screen with FLAG_ACTIVITY_NEW_TASK, which leaves this activity in its task
     * rather than finishing it.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (backButtonCount >= 1) {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                showToast("Press the back again to close the application")
                backButtonCount++
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main__menu_navigationview, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items from the inflated options menu get no handling here beyond the default.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewClicked(v: View?, position: Int) {

    }

    /**
     * Downloads the category JSON off the main thread, then parses it in onPostExecute, which runs
     * on the main thread. Because the class is inner, it holds a reference to the activity until
     * the task ends.
     */
    inner class CategoryTaskData : AsyncTask<String, String, String>() {
        internal var data = ""

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        override fun doInBackground(vararg params: String): String {
            try {
                val url = URL(params[0])
                val http = url.openConnection() as HttpURLConnection
                val `is` = http.inputStream
                val reader = BufferedReader(InputStreamReader(`is`))
                var line: String? = reader.readLine()
                while (line != null) {
                    // readLine strips line breaks, so the lines are joined without them. That does
                    // not change the meaning of JSON.
                    data += line
                    line = reader.readLine()
                    Log.d("CatData", "new line :$line")
                }
                reader.close()
            } catch (ex: MalformedURLException) {
                Log.d("CatData", "exception :$ex")
                ex.printStackTrace()
            } catch (ex: IOException) {
                Log.d("CatData", "exception :$ex")
                ex.printStackTrace()
            }

            Log.d("CatData", "Data :" + data)
            return data
        }

        override fun onPostExecute(rawData: String) {
            super.onPostExecute(rawData)
            // Text that is not the expected JSON, such as a download cut short, changes nothing.
            try {
                getAllCategories(rawData)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Performs the same download as CategoryTaskData, but sends the text to getCatData, and only
     * while count is 0.
     */
    inner class AsyncTaskData : AsyncTask<String, String, String>() {
        internal var data = ""

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("CatData", "pre execute function.")
        }

        override fun doInBackground(vararg params: String): String {
            try {
                val url = URL(params[0])
                val http = url.openConnection() as HttpURLConnection
                val `is` = http.inputStream
                val reader = BufferedReader(InputStreamReader(`is`))
                var line: String? = reader.readLine()
                while (line != null) {
                    data += line
                    line = reader.readLine()
                    Log.d("CatData", "new line :$line")
                }
            } catch (ex: MalformedURLException) {
                Log.d("CatData", "exception :$ex")
                ex.printStackTrace()
            } catch (ex: IOException) {
                Log.d("CatData", "exception :$ex")
                ex.printStackTrace()
            }

            Log.d("CatData", "Data :" + data)
            return data
        }

        override fun onPostExecute(rawData: String) {
            super.onPostExecute(rawData)

            if (count == 0) {
                getCatData(rawData)
            }
        }

    }

    /**
     * Returning true marks the item as selected. The drawer is closed for every item, including
     * home, which does nothing else.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        when (id) {
            R.id.nav_home -> {

            }
            R.id.nav_create_catalog -> {
                startActivity(Intent(this, CreateCatalogActivity::class.java))
            }
            R.id.nav_save_catalog -> {
                savedCatalogFunction()
            }

            R.id.nav_my_account -> {
                startActivity(Intent(this, MyAccountActivity::class.java))
            }
            R.id.nav_sign_out -> {

                // Signs out of FirebaseAuth and empties the preferences file before opening
                // LoginActivity. This activity is not finished.
                auth.signOut()
                editor?.clear()
                editor?.apply()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Expects a JSON array of objects, each with productId, shortDescription, reference, image,
     * description and url. A missing key or malformed text throws JSONException, which is caught
     * here and leaves Common.featured_products_list and the progress dialog as they were.
     */
    fun getCatData(rawData: String) {
        val productsList = ArrayList<Product>()
        try {

            Log.d("CatData", "String:$rawData")

            val jsonArray = JSONArray(rawData)

            val len = jsonArray.length()
            for (itr in 0 until len) {
                val tempObject = jsonArray.getJSONObject(itr)

                tempObject.getString("productId")
                tempObject.getString("shortDescription")
                tempObject.getString("reference")
                tempObject.getString("image")
                tempObject.getString("description")
                tempObject.getString("url")
            }

            Common.featured_products_list = productsList

            progressDialog?.dismiss()

            setUpRecyclerView()
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

    }

    /**
     * Shows a long toast, then recolors its message text through the toast's own view using the
     * single-argument getColor.
     */
    fun showToast(msg: String) {
        val mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG)

        val toastMsg = mToast.view.findViewById<TextView>(android.R.id.message)
        toastMsg.setTextColor(resources.getColor(R.color.teal_blue))
        mToast.show()
    }
}
