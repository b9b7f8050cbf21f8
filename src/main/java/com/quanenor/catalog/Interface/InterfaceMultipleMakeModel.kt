/*
 * Retrofit endpoint that posts a MultipleMakeModel body to the multiple-category compatible path
 * for shop 10 and returns a product list.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.MultipleMakeModel
import com.quanenor.catalog.Model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InterfaceMultipleMakeModel {
    @POST("rest/v2/product/compatible/category/multiple/shop/10")
    fun getData(@Body request: MultipleMakeModel):Call<ArrayList<Product>>
}
