/*
 * Category mapped by Gson from id_category, id_parent, name and url, with an id of -1 by default.
 * The constructor stores its cover argument as the name.
 */
package com.quanenor.catalog.Model

import com.google.gson.annotations.SerializedName

class CategoriesModel {
    @SerializedName("id_category")
    var idCategory = -1

    @SerializedName("id_parent")
    var idParent = ""

    @SerializedName("name")
    var name = ""

    @SerializedName("url")
    var url = ""

    constructor(id: Int, cover: String) {
        idCategory = id
        name = cover
    }
}
