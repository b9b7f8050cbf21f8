/*
 * Retrofit endpoint that posts a MultipleMake body to the multiple-category compatible path for
 * shop 10 and returns products.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.MultipleMake
import com.quanenor.catalog.Model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InterfaceMultipleMake {
    @POST("rest/v2/product/compatible/category/multiple/shop/10")
    fun getData(@Body request: MultipleMake):Call<ArrayList<Product>>
}
