/*
 * Retrofit endpoint that posts a MultipleMakeModelYear body to the "any" category compatible path
 * for shop 10 and returns products.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.MultipleMakeModelYear
import com.quanenor.catalog.Model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InterfaceMultipleMakeModelYear {
    @POST("rest/v2/product/compatible/category/any/shop/10")
    fun getData(@Body request: MultipleMakeModelYear):Call<ArrayList<Product>>
}
