/*
 * Plain holder for a selection status, name and id, which default to false, empty and 0.
 */
package com.quanenor.catalog.Model

class CategoryModel{
    var status = false
    var name = ""
    var id = 0
}
