package oblator

/**
 * One piece of equipment on loan (comodato) under the adhesion term termoadesaonumero.
 */
class classecontratoequipamentoscomodato (
    val idnumerorandomicochave: String,
    val termoadesaonumero: String,
    val descricaotipoequipamento: String,
    val serialequipamento: String,
    val valorequipamento: String
)
