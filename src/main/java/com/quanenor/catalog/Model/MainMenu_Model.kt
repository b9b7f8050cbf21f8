package com.quanenor.catalog.Model

class MainMenu_Model {
    var title1 = ""
    var tiltle2 = ""
    var title3 = ""

    /**
     * All three titles are stored as given; the no-arg form leaves them empty.
     */
    constructor(
        title1: String,
        tiltle2: String,
        title3: String
    ) {
        this.title1 = title1
        this.tiltle2 = tiltle2
        this.title3 = title3
    }

    constructor()
}
