/*
 * Describes one catalog product; Gson fills its fields from the JSON keys named in the
 * SerializedName annotations, and images and categories are held as lists. The cover image id
 * comes from scanning images for the first entry flagged as cover. The full constructors copy that
 * result into coverImageId, so the copy must run after images is assigned, and it does not change
 * when images later changes. Ids, price and the active flag stay as strings.
 */
package com.quanenor.catalog.Model

import com.google.gson.annotations.SerializedName

class Product {
    @SerializedName("id_product")
    var productId: String = ""
    @SerializedName("id_category_default")
    var categoryId: String = ""
    @SerializedName("reference")
    var reference: String = ""
    @SerializedName("name")
    var name: String = ""
    @SerializedName("description")
    var description: String = ""
    @SerializedName("description_short")
    var shortDescription: String = ""
    @SerializedName("description_catalog")
    var catalogDescription: String = ""
    @SerializedName("price")
    var price: String = ""
    @SerializedName("active")
    var active: String = ""
    @SerializedName("images")
    var images: ArrayList<ImagesModel> = arrayListOf()
    @SerializedName("categories")
    var categories: ArrayList<CategoriesModel> = arrayListOf()
    @SerializedName("url")
    var urlString: String = ""

    /**
     * Has no SerializedName annotation and starts at 0; nothing in this class sets it.
     */
    var productDesHeight = 0
    /**
     * Stays 0 after the no-argument constructor; the other constructors set it to theCoverImageId,
     * which gives -1 when no image is a cover.
     */
    var coverImageId: Int = 0


    constructor() {}

    constructor(
        id_product: String, id_category_default: String,
        reference: String,
        name: String,
        description: String,
        description_short: String,
        description_catalog: String,
        price: String,
        active: String,
        images: ArrayList<ImagesModel>,
        urlString: String
    ) {
        this.productId = id_product
        this.categoryId = id_category_default
        this.reference = reference
        this.name = name
        this.description = description
        this.shortDescription = description_short
        this.catalogDescription = description_catalog
        this.price = price
        this.active = active
        this.images = images
        this.urlString = urlString
        // Runs after images is set, so the scan sees the passed list; for example, images with ids
        // 5 (not cover), 9 and 12 (both cover) give 9.
        this.coverImageId = theCoverImageId
    }

    constructor(
        id_product: String,
        id_category_default: String,
        reference: String,
        name: String,
        description: String,
        description_short: String,
        description_catalog: String,
        price: String,
        active: String,
        images: ArrayList<ImagesModel>,
        urlString: String,
        categories: ArrayList<CategoriesModel>
    ) {
        this.productId = id_product
        this.categoryId = id_category_default
        this.reference = reference
        this.name = name
        this.description = description
        this.shortDescription = description_short
        this.catalogDescription = description_catalog
        this.price = price
        this.active = active
        this.images = images
        this.urlString = urlString
        this.coverImageId = theCoverImageId
        this.categories = categories
    }

    // Id of the first image flagged as cover, or -1 if none is
    val theCoverImageId: Int get() {
        // Takes the first match in list order, so a later cover image is ignored; an empty list
        // falls through to -1.
        for (imagesModel: ImagesModel in this.images) {
            if (imagesModel.isCoverImage) {
                return imagesModel.id
            }
        }
        return -1
    }
}
