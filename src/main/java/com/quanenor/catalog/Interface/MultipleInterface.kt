/*
 * Retrofit endpoint that puts a string category id into the compatible path, with shop 10 fixed,
 * and posts a MultipleRequestModel body.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.MultipleRequestModel
import com.quanenor.catalog.Model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface MultipleInterface {
    @POST("rest/v2/product/compatible/category/{cat_id}/shop/10")
    fun getData(@Path("cat_id") cat_id: String, @Body request: MultipleRequestModel):Call<ArrayList<Product>>
}
