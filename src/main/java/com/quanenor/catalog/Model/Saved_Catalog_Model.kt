/*
 * Holds a saved catalog selection as strings: make, model and year, three category levels, a
 * product total and a date.
 */
package com.quanenor.catalog.Model

class Saved_Catalog_Model {
    /**
     * These fields have no initializers, so every constructor must assign all eight before it
     * returns.
     */
    var make:String
    var model:String
    var year: String
    var cat:  String
    var subCat:   String
    var subChildCat:   String
    var totalProducts: String
    var currDate:  String
    constructor(){
        make = ""
        model = ""
        year = ""
        cat = ""
        subCat = ""
        subChildCat = ""
        totalProducts = ""
        currDate = ""
    }
    constructor(make: String,model: String,year: String,cat:  String,subCat:  String,subChildCat: String,totalProducts: String,currDate: String){
        this.make = make
        this.model = model
        this.year = year
        this.cat = cat
        this.subCat = subCat
        this.subChildCat = subChildCat
        this.totalProducts = totalProducts
        this.currDate = currDate
    }
}
