/*
 * Lists the signed-in user's saved catalogs from the Firebase Realtime Database node
 * "SavedCatalog/<email with dots turned to dashes>", deletes one after a confirmation dialog, and
 * turns a tapped entry into a product request and then a PDF preview. onCreate shows the progress
 * dialog and starts a one-time load, which fills Common.firebaseDataList and builds the adapter;
 * row and view clicks then index that shared list by position. A tapped entry picks one of three
 * Retrofit calls, and each success stores products in Common.search_product_from_retrofit_list,
 * reorders them with groupData() and posts them through generatePDF(). The PDF reply comes back
 * through this activity's CustomResponseListener methods, and the single ProgressDialog pd is
 * shown and dismissed by every one of these steps.
 */
package com.quanenor.catalog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanenor.catalog.Adapter.SavedCatalogAdapter
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Common.Common1
import com.quanenor.catalog.Common.Communicator
import com.quanenor.catalog.Common.CustomResponseListener
import com.quanenor.catalog.Interface.Interface
import com.quanenor.catalog.Interface.InterfaceMultipleCategory
import com.quanenor.catalog.Interface.InterfaceMultipleMake
import com.quanenor.catalog.Interface.InterfaceMultipleMakeCategory
import com.quanenor.catalog.Interface.InterfaceMultipleMakeModel
import com.quanenor.catalog.Interface.InterfaceMultipleMakeModelYear
import com.quanenor.catalog.Interface.MultipleInterface
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.MultipleMakeModelYear
import com.quanenor.catalog.Model.MultipleRequestModel
import com.quanenor.catalog.Model.PDFResponse
import com.quanenor.catalog.Model.Product
import com.quanenor.catalog.Model.SavedCatalog_Model
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import cz.msebera.android.httpclient.entity.StringEntity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The activity is its own listener for adapter row and view clicks, for drawer items and for
 * Communicator responses, so each callback below runs against this instance's fields.
 */
class SavedCatalogsActivity : AppCompatActivity(), RecyclerViewClickListener, NavigationView.OnNavigationItemSelectedListener, CustomResponseListener {
    internal var list = ArrayList<SavedCatalog_Model>()
    internal var auth: FirebaseAuth? = null
    internal var db: DatabaseReference? = null
    internal var pref: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null
    internal var adapter: SavedCatalogAdapter? = null
    /**
     * Set to this in onCreate and passed to the adapter with !!, so setUpRecyclerView must not run
     * before onCreate has set it.
     */
    internal var listener: RecyclerViewClickListener? = null
    /**
     * One non-cancelable dialog shared by loading, deleting and PDF steps; each async path must
     * dismiss it, or the screen stays blocked.
     */
    internal var pd: ProgressDialog? = null
    /**
     * Child counter used only by savedCatalogFunction(position); it starts at 0 and grows by one
     * for each child visited, and it is kept as a field, so its value carries over between calls.
     */
    internal var count = 0
    /**
     * Set with delCal when savedCatalogFunction(position) reaches the child at the asked position;
     * both must be set before the delete dialog is offered.
     */
    internal var id: String? = null
    internal var delCal: Boolean? = false
    var url = ""
    /**
     * Each service below is null until initRetrofit runs, and the request methods dereference them
     * with !!.
     */
    private var data: Interface? = null
    private var dataMultiple: MultipleInterface? = null
    private var dataMultipleCategory: InterfaceMultipleCategory? = null
    private var dataMultipleMake: InterfaceMultipleMake? = null
    private var dataMultipleMakeCategory: InterfaceMultipleMakeCategory? = null
    private var dataMultipleMakeModel: InterfaceMultipleMakeModel? = null
    private var dataMultipleMakeModelYear: InterfaceMultipleMakeModelYear? = null
    private var retrofit: Retrofit? = null
    /**
     * pd is built before savedCatalogFunction() because its callbacks dismiss it; initRetrofit
     * runs last, but row taps need the adapter, which only the load's main-thread callback builds,
     * so the services exist before any request method runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_catalog_navigationview)
        listener = this
        pd = ProgressDialog(this)
        pd!!.setCancelable(false)
        auth = FirebaseAuth.getInstance()
        pref = getSharedPreferences(Common.SP_NAME, Context.MODE_PRIVATE)
        // The editor is kept for sign-out, which clears and applies it; the apply here commits no
        // changes.
        editor = pref?.edit()
        editor?.apply()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setLogo(R.drawable.toolbar_logo)
        //NAVIGATION DRAWER
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle links the drawer to the toolbar's navigation button, and syncState() sets
        // that icon to match whether the drawer is open.
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Shown before the load starts and dismissed by whichever savedCatalogFunction() callback
        // runs.
        pd?.show()
        savedCatalogFunction()
        // Header view 0 holds the username field filled from Common.USERNAME.
        val view = navigationView.getHeaderView(0)
        val header_name_text = view.findViewById<TextView>(R.id.header_name_text)
        header_name_text.text = Common.USERNAME
        initRetrofit()
    }

    /**
     * Builds one Retrofit client on Common.BASE_URL with Gson conversion and creates every service
     * interface from it, so all requests share one base address.
     */
    fun initRetrofit() {
        retrofit = Retrofit.Builder()
                .baseUrl(Common.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        data = retrofit?.create(Interface::class.java)
        dataMultiple = retrofit?.create(MultipleInterface::class.java)
        dataMultipleCategory = retrofit?.create(InterfaceMultipleCategory::class.java)
        dataMultipleMake = retrofit?.create(InterfaceMultipleMake::class.java)
        dataMultipleMakeCategory = retrofit?.create(InterfaceMultipleMakeCategory::class.java)
        dataMultipleMakeModel = retrofit?.create(InterfaceMultipleMakeModel::class.java)
        dataMultipleMakeModelYear = retrofit?.create(InterfaceMultipleMakeModelYear::class.java)
    }

    /**
     * Runs only after a non-empty load; the adapter is handed Common.firebaseDataList, so click
     * positions it reports index that same shared list.
     */
    fun setUpRecyclerView() {
        val saved_catalog_recyclerview = findViewById<RecyclerView>(R.id.saved_catalog_recyclerview)
        saved_catalog_recyclerview.setHasFixedSize(true)
        saved_catalog_recyclerview.layoutManager = LinearLayoutManager(this)
        adapter = SavedCatalogAdapter(this, Common.firebaseDataList, listener!!)
        saved_catalog_recyclerview.adapter = adapter
    }

    /**
     * The position indexes Common.firebaseDataList, the list the adapter was built from.
     */
    override fun onRowClicked(position: Int) {
        Log.i("TAG", "Heheheh")
        // Cleared so no url is left over from an earlier PDF response.
        url = ""
        getDataAndMakeApiCall(position)
    }

    /**
     * The saved entry's fields pick one of three requests. Combinations not listed here, such as a
     * make without a year, or a make and model with the code blank, start no request and close the
     * dialog again.
     */
    private fun getDataAndMakeApiCall(position: Int) {
        pd?.setMessage("Loading")
        pd?.show()
        val model: SavedCatalog_Model = Common.firebaseDataList[position]
        // Blank fields become null so the branch checks below can test null; the category code
        // stays a string and is tested with isEmpty().
        Common.makes = if (model.make.isEmpty()) null else model.make
        Common.model = if (model.model.isEmpty()) null else model.model
        Common.year = if (model.year.isEmpty()) null else model.year
        Common.category = if (model.category.isEmpty()) null else model.category
        Common.categorycode = model.code

        // Example: make "A", model "B", year "2010" and code "7" take this branch; the same entry
        // with code "" takes the next; all three fields blank with code "7" takes the category
        // branch.
        if (Common.makes != null && Common.model != null && Common.year != null
                && Common.categorycode.isNotEmpty()) {
            Log.i("TAG", "Multiple Response")
            responseMultiple()
        } else if (Common.makes != null && Common.model != null && Common.year != null
                && Common.categorycode.isEmpty()) {
            Log.i("TAG", "Make Model Year Response")
            responseMakeModelYear()
        } else if (Common.makes == null && Common.model == null && Common.year == null
                && Common.categorycode.isNotEmpty()) {
            Log.i("TAG", "Category Response")
            responseCategory()
        } else {
            // No request starts, so the dialog shown above would otherwise stay open.
            pd?.dismiss()
        }
    }

    /**
     * Sends only the category code; the call's result feeds groupData() and generatePDF() like the
     * other two request methods.
     */
    fun responseCategory() {
        pd?.show()

        // make a new call and get products.
        dataMultipleCategory!!.getData(Common.categorycode).enqueue(
                object : Callback<ArrayList<Product>> {
                    override fun onResponse(call: Call<ArrayList<Product>>, response: Response<ArrayList<Product>>) {
                        Log.d("RetrofitResponse", "On Response.")
                        Log.d("RetrofitResponse", "status :" + response.code())
                        Log.d("RetrofitResponse", "reponse :" + response.body())
                        // A non-2xx response has a null body, which is told like a failed request.
                        val list = response.body() ?: return onFailure(call, HttpException(response))
                        // Each returned item is copied field by field into a new Product, in the
                        // same order as the constructor's twelve arguments.
                        val result = ArrayList<Product>()
                        for (i in list) {
                            val p = Product(i.productId, i.categoryId, i.reference, i.name,
                                    i.description, i.shortDescription, i.catalogDescription, i.price, i.active, i.images, i.urlString, i.categories)
                            result.add(p)
                            Log.d("RetrofitResponse", "id :" + p.name)
                        }
                        pd?.dismiss()
                        // This must be stored before groupData(), which reads and replaces this
                        // list. generatePDF() comes after, so the PDF is made of the grouped list.
                        Common.search_product_from_retrofit_list = result
                        pd?.dismiss()
                        groupData()
                        generatePDF()
                    }

                    // Also reached from onResponse when the body is null, so both failure kinds
                    // show the same toast.
                    override fun onFailure(call: Call<ArrayList<Product>>, t: Throwable) {
                        pd?.dismiss()
                        Toast.makeText(this@SavedCatalogsActivity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
                    }
                })

    }

    /**
     * Example: category ids [5, 3] and products with categoryId "3", "5", "9", "3" give the order
     * 5-product, 3-product, 3-product; the "9" product is dropped. categoryId must be numeric
     * text, because toInt() throws on anything else.
     */
    private fun groupData() {
        // keep only the products whose category is in the known category list, in that category order
        val tempList = ArrayList<Product>()
        for (catModel in Common.categoryModelArrayList) {
            for (prodModel in Common.search_product_from_retrofit_list) {
                if (prodModel.categoryId.toInt() == catModel.id) {
                    tempList.add(prodModel)
                }
            }
        }
        // clear() empties the list the caller just stored; tempList holds its own references, so
        // the products survive in the new list.
        Common.search_product_from_retrofit_list.clear()
        Common.search_product_from_retrofit_list = tempList
    }

    /**
     * Sends make, model and year in a request body with no category code.
     */
    fun responseMakeModelYear() {
        pd?.show()

        // create a new request.
        val model = MultipleMakeModelYear()
        model.make = Common.makes
        model.model = Common.model
        model.year = Common.year

        // make a new call and get products.
        dataMultipleMakeModelYear!!.getData(model).enqueue(
                object : Callback<ArrayList<Product>> {
                    override fun onResponse(call: Call<ArrayList<Product>>, response: Response<ArrayList<Product>>) {
                        Log.d("RetrofitResponse", "On Response.")
                        Log.d("RetrofitResponse", "status :" + response.code())
                        Log.d("RetrofitResponse", "reponse :" + response.body())
                        // As in responseCategory, a null body is handed to onFailure with an
                        // HttpException built from the response.
                        val list = response.body() ?: return onFailure(call, HttpException(response))
                        val result = ArrayList<Product>()
                        for (i in list) {
                            val p = Product(i.productId, i.categoryId, i.reference, i.name,
                                    i.description, i.shortDescription, i.catalogDescription, i.price, i.active, i.images, i.urlString, i.categories)
                            result.add(p)
                            Log.d("RetrofitResponse", "id :" + p.name)
                        }
                        pd?.dismiss()
                        // Stored before groupData(), which reads and replaces this list, and
                        // before generatePDF(), which sends the grouped result.
                        Common.search_product_from_retrofit_list = result
                        pd?.dismiss()
                        groupData()
                        generatePDF()
                    }

                    override fun onFailure(call: Call<ArrayList<Product>>, t: Throwable) {
                        pd?.dismiss()
                        Toast.makeText(this@SavedCatalogsActivity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Sends the category code as its own argument and make, model and year in the request body, so
     * the server filters by all four.
     */
    fun responseMultiple() {
        pd?.show()

        // create a new request.
        val model = MultipleRequestModel()
        model.make = Common.makes
        model.model = Common.model
        model.year = Common.year


        // make a new call and get products.
        dataMultiple!!.getData(Common.categorycode, model).enqueue(
                object : Callback<ArrayList<Product>> {
                    override fun onResponse(call: Call<ArrayList<Product>>, response: Response<ArrayList<Product>>) {
                        Log.d("RetrofitResponse", "On Response.")
                        Log.d("RetrofitResponse", "status :" + response.code())
                        Log.d("RetrofitResponse", "reponse :" + response.body())
                        // A null body goes to onFailure, the same as a failed request.
                        val list = response.body() ?: return onFailure(call, HttpException(response))
                        val result = ArrayList<Product>()
                        for (i in list) {
                            val p = Product(i.productId, i.categoryId, i.reference, i.name,
                                    i.description, i.shortDescription, i.catalogDescription, i.price, i.active, i.images, i.urlString, i.categories)
                            result.add(p)
                            Log.d("RetrofitResponse", "id :" + p.name)
                        }
                        pd?.dismiss()
                        // Must be set before groupData() and generatePDF() run, in that order.
                        Common.search_product_from_retrofit_list = result
                        pd?.dismiss()
                        groupData()
                        generatePDF()
                    }

                    override fun onFailure(call: Call<ArrayList<Product>>, t: Throwable) {
                        pd?.dismiss()
                        Toast.makeText(this@SavedCatalogsActivity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
                    }
                })

    }

    /**
     * The clicked view is ignored; the index picks the entry whose id was filled from its snapshot
     * key during the load.
     */
    override fun onViewClicked(v: View?, i: Int) {
        deleteCatalog(Common.firebaseDataList[i].id, i)
    }

    /**
     * Reads every child once; the child whose running count equals position is set aside as id,
     * and all others are kept in order. Example: children k1, k2, k3 with count 0 and position 1
     * give id k2 and list [k1, k3].
     */
    fun savedCatalogFunction(position: Int) {
        val firebaseDataList = ArrayList<SavedCatalog_Model>()
        db = FirebaseDatabase.getInstance().getReference("SavedCatalog").child(convertEmailToString(Common.user_email))
        db?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    val current = snapshot.getValue(SavedCatalog_Model::class.java)
                    if (count == position) {
                        id = snapshot.key
                        delCal = true
                    } else {
                        // Every child except the one set aside must map to a SavedCatalog_Model,
                        // or the !! throws.
                        firebaseDataList.add(current!!)
                    }
                    count++
                }

                // The delete dialog opens only when the asked position was reached, so an
                // out-of-range position shows nothing.
                if (id != null && delCal == true) deleteCatalog(id, position, firebaseDataList)
            }

            // On cancel, no dialog opens and nothing is shown.
            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    /**
     * Asks for confirmation; YES removes the child under key, and NO closes the dialog with no
     * change.
     */
    private fun deleteCatalog(key: String, index: Int) {
        db = FirebaseDatabase.getInstance().getReference("SavedCatalog").child(convertEmailToString(Common.user_email))
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Delete Catalog")
        dialog.setMessage("Are you sure you want to delete saved catalog ?")
        dialog.setPositiveButton("YES") { di, i ->
            pd?.setMessage("Deleting...")
            pd?.show()
            db?.child(key)?.removeValue()?.addOnSuccessListener {
                pd?.dismiss()
                showToast("Successfully deleted saved catalog")
                // The local entry is removed only after the server confirms, so the list keeps
                // matching the database; index must still point at the same entry when the delete
                // succeeds.
                Common.firebaseDataList.removeAt(index)
                adapter?.notifyDataSetChanged()
            }?.addOnFailureListener {
                pd?.dismiss()
                showToast(getString(R.string.try_again_later))
            }
        }
        dialog.setNegativeButton("NO") { di, i -> }
        dialog.show()
    }

    /**
     * Like the other overload, but on success the adapter gets the position and the list of the
     * remaining entries through modifyListMethod instead of a removal from
     * Common.firebaseDataList.
     */
    private fun deleteCatalog(catalogId: String?, position: Int, modelList: ArrayList<SavedCatalog_Model>) {
        db = FirebaseDatabase.getInstance().getReference("SavedCatalog").child(convertEmailToString(Common.user_email))
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Delete Catalog")
        dialog.setMessage("Are you sure you want to delete saved catalog ?")
        dialog.setPositiveButton("YES") { di, i ->
            pd?.setMessage("Deleting...")
            pd?.show()
            // catalogId must be non-null here; savedCatalogFunction(position) checks it before
            // calling.
            db?.child(catalogId!!)?.removeValue()?.addOnSuccessListener {
                pd?.dismiss()
                showToast("Successfully deleted saved catalog")
                Log.d("SavedCatalogTest", "on successful delete list size :" + modelList.size)
                adapter?.modifyListMethod(position, modelList)
            }?.addOnFailureListener {
                Log.d("SavedCatalogTest", "on fealure delete list size :" + modelList.size)
                pd?.dismiss()
                showToast(getString(R.string.try_again_later))
            }
        }
        dialog.setNegativeButton("NO") { di, i -> }
        dialog.show()
    }

    /**
     * Makes a database key from an email: every "." becomes "-", since Realtime Database keys
     * cannot contain dots, so "x.y" gives "x-y". A null email gives an empty result.
     */
    fun convertEmailToString(email: String?): String {
        var email = email
        email = if (email == null && email != "null") "" else {
            email!!.replace(".", "-")
        }
        return email
    }

    /**
     * Each drawer item opens its screen, and the saved-catalog item does nothing because this
     * screen is already open; the drawer closes in every case, and returning true marks the item
     * as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        if (id == R.id.nav_home) {
            startActivity(Intent(this, HomeNavigationView::class.java))
        } else if (id == R.id.nav_create_catalog) {
            startActivity(Intent(this, CreateCatalogActivity::class.java))
        } else if (id == R.id.nav_save_catalog) {
        } else if (id == R.id.nav_my_account) {
            startActivity(Intent(this, MyAccountActivity::class.java))
        } else if (id == R.id.nav_sign_out) {
            // Sign-out ends the Firebase session and clears every stored preference in
            // Common.SP_NAME before the login screen opens.
            auth?.signOut()
            editor?.clear()
            editor?.apply()
            startActivity(Intent(this, LoginActivity::class.java))
        }
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Loads every saved catalog for the signed-in user once and shows it in the list. The progress
     * dialog shown in onCreate is dismissed on the empty, non-empty and cancelled paths.
     */
    fun savedCatalogFunction() {
        val firebaseDataList = ArrayList<SavedCatalog_Model>()
        Log.d("SavedCatalogsActivity", "saved user email :" + Common.user_email)
        db = FirebaseDatabase.getInstance().getReference("SavedCatalog").child(convertEmailToString(Common.user_email))
        db?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.d("SavedCatalogsActivity", "on Data Change")
                for (snapshot in dataSnapshot.children) {
                    Log.d("SavedCatalogsActivity", "for loop")
                    val current = snapshot.getValue(SavedCatalog_Model::class.java)
                    // The snapshot key becomes the entry's id, which onViewClicked later passes to
                    // deleteCatalog.
                    current?.id = snapshot.key.toString()
                    Log.i("TAG", current?.id)
                    firebaseDataList.add(current!!)
                }
                if (firebaseDataList.size == 0) {
                    pd?.dismiss()
                    Log.d("SavedCatalogsActivity", "list is null.")
                    showToast("you do not have any saved catalog")
                } else {
                    Log.d("SavedCatalogsActivity", "list :" + firebaseDataList.size)
                    pd?.dismiss()
                    // The old shared list is emptied and then replaced, so the adapter built next
                    // sees only this load's entries.
                    Common.firebaseDataList.clear()
                    Common.firebaseDataList = firebaseDataList
                    setUpRecyclerView()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                pd?.dismiss()
                showToast(getString(R.string.try_again_later))
            }
        })
    }

    /**
     * Finds the toast's standard message TextView and colors its text teal_blue before showing it.
     */
    fun showToast(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        val view = toast.view.findViewById<TextView>(android.R.id.message)
        view.setTextColor(resources.getColor(R.color.teal_blue))
        toast.show()
    }

    /**
     * Posts the JSON built from the grouped products to vendor/pdf.php with request code 1; the
     * reply arrives in onResponse or onFailure below because this activity is passed as the
     * listener.
     */
    fun generatePDF() {
        pd?.show()
        Communicator().post(1, this, Common.BASE_URL + "vendor/pdf.php",
                StringEntity(Common1().generateJson(Common.search_product_from_retrofit_list).toString()), this)
    }

    /**
     * The request code is not checked. The reply must parse as a PDFResponse whose responseCode is
     * the string "200"; a parse error ends in the catch with the same toast as a non-200 code.
     */
    override fun onResponse(requestCode: Int, response: String) {
        pd?.dismiss()
        try {
            val gson = Gson()
            val pdfResponse = gson.fromJson(response, PDFResponse::class.java)
            if (pdfResponse.responseCode == "200") {
                // Kept in url, the address of the last PDF.
                url = pdfResponse.responsemsg
                val intent = Intent(this, PreviewPdfActivity::class.java)
                // PreviewPdfActivity gets the PDF address under the extra key "url".
                intent.putExtra("url", pdfResponse.responsemsg)
                startActivity(intent)
            } else {
                Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Any transport failure of the PDF post closes the dialog and shows the retry toast; the
     * status code is not used.
     */
    override fun onFailure(statusCode: Int, error: Throwable) {
        pd?.dismiss()
        Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_LONG).show()
    }

}
