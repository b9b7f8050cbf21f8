/*
 * Image mapped by Gson from id_image and cover. Its id defaults to -1 and its cover flag to false.
 */
package com.quanenor.catalog.Model

import com.google.gson.annotations.SerializedName

class ImagesModel {
    constructor()

    @SerializedName("id_image")
    var id = -1

    @SerializedName("cover")
    var isCoverImage = false

    constructor(id: Int, cover: Boolean) {
        this.id = id
        isCoverImage = cover
    }
}
