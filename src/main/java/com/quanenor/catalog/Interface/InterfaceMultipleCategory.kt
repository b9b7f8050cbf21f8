/*
 * Retrofit endpoints: getData fetches a category's products by a string id with shop 10 fixed in
 * the path, and getPDF posts a JSON object to pdf.php and returns a PDFResponse call.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.PDFResponse
import com.quanenor.catalog.Model.Product
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface InterfaceMultipleCategory {
    @GET("rest/v2/product/lookup/category/{cat_id}/shop/10")
    fun getData(@Path("cat_id") cat_id: String):Call<ArrayList<Product>>

    @POST("pdf.php")
    fun getPDF(@Body jsonObject: JSONObject):Call<PDFResponse>
}
