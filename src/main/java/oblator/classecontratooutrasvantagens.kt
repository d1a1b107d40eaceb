package oblator

/**
 * One other benefit of the loyalty contract under the adhesion term termoadesaonumero.
 */
class classecontratooutrasvantagens (
    val idnumerorandomicochave: String,
    val termoadesaonumero: String,
    val descricaobeneficio: String,
    val valororiginal: String,
    val valorbeneficio: String,
    val valorfinal: String
)
