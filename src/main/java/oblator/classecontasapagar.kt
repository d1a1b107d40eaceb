/*
 * Holds one accounts-payable record. Every field, including dates and valor, is kept as a String,
 * so callers must parse any numbers or dates themselves.
 */
package oblator

class classecontasapagar (
        val operadorcp : String,
        val dataregistro : String,
        val iddocumento : String,
        val documentonumero : String,
        val datadocumento : String,
        val fornecedor : String,
        val grupo : String,
        val subgrupo : String,
        val veiculo : String,
        val anatelsise : String,
        val investimento : String,
        val pagamentolink : String,
        val observacao : String,
        val despesaveiculo : String,
        val valor : String
) {

}
