/*
 * Holds a registration date string and a base64 image string for a document photo, both empty by
 * default.
 */
package dradevio.gigaflexinternet.com.enviarjsonwebservice.dtos_documentos

class classe_fotos_documentos {

    var dataregistro: String = ""
    var imagembase64: String = ""

    constructor(){

    }

    constructor(dataregistro:String,imagembase64:String){
        this.dataregistro = dataregistro
        this.imagembase64 = imagembase64
    }

}
