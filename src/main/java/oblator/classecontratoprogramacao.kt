package oblator

/**
 * Header data of a client's contracts (element 0 of the web service reply): notary records and
 * the company's signature in base64.
 */
class classecontratoprogramacao (
    val idcliente: String,
    val registrocontratocartorio: String,
    val registrocomodatocartorio: String,
    val assinaturaempresa: String
)
