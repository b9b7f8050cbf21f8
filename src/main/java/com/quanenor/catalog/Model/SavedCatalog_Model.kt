/*
 * Records a saved catalog entry's category, date, make, model, year, id and code as strings.
 */
package com.quanenor.catalog.Model

class SavedCatalog_Model {
    var category : String= ""
    var date : String= ""
    var make : String= ""
    var model : String= ""
    var year :  String= ""
    var id : String= ""
    var code : String= ""

    constructor(){
        category = ""
        date = ""
        make = ""
        model=""
        year= ""
        id= ""
        code = ""
    }

    /**
     * Takes make first, then category and date; model, year, id and code keep their empty
     * defaults.
     */
    constructor(make : String , category : String , date : String){
        this.category = category
        this.make = make
        this. date = date
    }
}
