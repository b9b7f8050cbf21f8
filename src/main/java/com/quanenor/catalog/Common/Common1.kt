/*
 * Groups products into JSON by the name of each product's last category, returning an object with
 * a "categories" array and an "m_m_y" string. Names are collected first, once each and in
 * first-seen order. The given list is then sorted in place by reference, so products inside each
 * group follow that order. For example, products with categories [A, B], [C, B] and [D] give
 * groups B and D, and each B product carries its own first category, A or C, as its single
 * sub-category.
 */
package com.quanenor.catalog.Common

import com.quanenor.catalog.Model.Product
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

class Common1 {
    fun generateJson(search_product_from_retrofit_list: ArrayList<Product>): JSONObject {
        val categoryNames = ArrayList<String>()
        for (product in search_product_from_retrofit_list) {
            if (product.categories != null && product.categories.size > 0) {
                // Only the last category's name is the group key, and the contains check keeps
                // each name once.
                if (!categoryNames.contains(product.categories[product.categories.size - 1].name)) {
                    categoryNames.add(product.categories[product.categories.size - 1].name)
                }
            }
        }
        // This sorts the caller's list itself, and it runs before grouping so each group lists its
        // products by reference.
        Collections.sort(search_product_from_retrofit_list, object : Comparator<Product> {
            override fun compare(pro1: Product, pro2: Product): Int {
                return pro1.reference.compareTo(pro2.reference)
            }
        })
        val mainCategoriesList = JSONArray()
        lateinit var jsonObject1: JSONObject
        try {
            for (s in categoryNames) {
                val mainCategoryObject = JSONObject()
                val mainCategoryProductList = JSONArray()
                for (product in search_product_from_retrofit_list) {
                    // A product with no category is in no group.
                    if (product.categories != null && product.categories.size > 0
                            && s == product.categories[product.categories.size - 1].name) {
                        val itemObject = JSONObject()
                        itemObject.put("name", product.name)
                        itemObject.put("description_short", product.shortDescription)
                        val subCategory = JSONObject()
                        subCategory.put("name", product.categories[0].name)
                        val subCategories = JSONArray()
                        subCategories.put(subCategory)
                        itemObject.put("categories", subCategories)
                        itemObject.put("description_catalog", product.catalogDescription)
                        // With cover image id 12 and reference R1, this gives Common.BASE_URL
                        // followed by 12-large_default/R1.jpg.
                        val imageURL = java.lang.String.format(Common.BASE_URL + "%s-large_default/%s.jpg", product.coverImageId, product.reference)
                        itemObject.put("image", imageURL)
                        itemObject.put("reference", product.reference)
                        mainCategoryProductList.put(itemObject)
                    }
                }
                mainCategoryObject.put("name", s)
                mainCategoryObject.put("products", mainCategoryProductList)
                mainCategoriesList.put(mainCategoryObject)
            }
            jsonObject1 = JSONObject()
            jsonObject1.put("categories", mainCategoriesList)
            // Common's makes, model and year are joined by single spaces, or the value is empty
            // when makes is null.
            jsonObject1.put("m_m_y", if (Common.makes != null) Common.makes + " " + Common.model + " " + Common.year else "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject1
    }
}
