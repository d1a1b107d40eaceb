/*
 * Holds one witness record; only the signature field can be reassigned.
 */
package oblator

class classetestemunhas(
        val idtestemunha: String,
        val nometestemunha: String,
        val cpftestemunha: String,
        var assinaturatetemunhasalvaempresa: String
)
