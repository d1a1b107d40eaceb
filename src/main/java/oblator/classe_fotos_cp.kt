/*
 * Holds a photo's registration date and Base64 image; both fields default to empty.
 */
package oblator

class classe_fotos_cp (var dataregistro : String = "" , var imagembase64:String = ""){

}
