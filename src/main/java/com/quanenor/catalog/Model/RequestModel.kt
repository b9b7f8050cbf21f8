/*
 * Holds a make, model and year as strings, set together through the three-argument constructor or
 * left as empty strings.
 */
package com.quanenor.catalog.Model

class RequestModel {
    var make :  String =  ""
    var model : String = ""
    var year :String = ""
    constructor(){
        make = ""
        model = ""
        year = ""
    }

    constructor(make : String,model  : String,year : String){
        this.make= make
        this. model = model
        this.year = year
    }

}
