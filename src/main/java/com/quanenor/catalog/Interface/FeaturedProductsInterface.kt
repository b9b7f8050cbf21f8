/*
 * Retrofit endpoint that posts a FeaturedProductsRequestModel as the body to the multiple lookup
 * path and returns a call for a product list.
 */
package com.quanenor.catalog.Interface

import com.quanenor.catalog.Model.FeaturedProductsRequestModel
import com.quanenor.catalog.Model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FeaturedProductsInterface {
    @POST("rest/v2/product/lookup/multiple")
    fun getData(@Body request: FeaturedProductsRequestModel): Call<ArrayList<Product>>
}
