/*
 * Retrofit endpoint that puts an integer category id into the path, with shop 10 fixed, and posts
 * a RequestModel body for compatible products.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.Product
import com.quanenor.catalog.Model.RequestModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface Interface {
    @POST("rest/v2/product/compatible/category/{cat_id}/shop/10")
    fun getData(@Path("cat_id") cat_id: Int, @Body request: RequestModel):Call<ArrayList<Product>>
}
