/*
 * Holds a team's id, name, linked user id and saved signature.
 */
package oblator

class ClasseEquipe (val idequipe:String,val nomeequipe :String,val idusuariounirede:String,var assinaturaequipesalvaempresa:String){

}
