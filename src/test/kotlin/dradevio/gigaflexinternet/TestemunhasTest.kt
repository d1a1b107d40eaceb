/*
 * Robolectric tests of the witness list and a witness's signature. The list must show three
 * witnesses in order, the first with a saved signature. Its call button opens the witness screen
 * with the CPF and signature. Signing as the third witness and sending must leave a saved
 * signature on that row when the list is loaded again.
 */
package dradevio.gigaflexinternet

import android.view.View
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestemunhasTest {

    private fun testemunhas(): GestaoTestemunhas {
        val tela = abrir(GestaoTestemunhas::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        clicar(tela, R.id.BtnAtualizar)
        return tela
    }

    /**
     * Reads the saved-signature image background of a list row. A non-null value is what the tests
     * take as a signature being shown.
     */
    private fun assinaturaNaLinha(linha: View) = linha.findViewById<ImageView>(R.id.imgassinaturasalvaempresa).background

    @Test
    fun listaTestemunhasComAssinaturaSalvaEAbreATestemunha() {
        val tela = testemunhas()
        // Rows 0 to 2 are read by position, so the expected names depend on the order the service
        // returns them in.
        val nomes = (0..2).map { texto(linha(tela, R.id.RecicleViewListaTestemunhas, it), R.id.txtnometestemunha) }
        assertEquals(listOf("Pedro Henrique Lima", "Juliana Costa Ribeiro", "Roberto Gonçalves"), nomes)
        val primeira = linha(tela, R.id.RecicleViewListaTestemunhas, 0)
        assertNotNull(assinaturaNaLinha(primeira))
        primeira.findViewById<View>(R.id.BtntestemunhaChamar).performClick()
        val testemunha = seguir(tela, Testemunha::class.java)
        assertEquals("111.222.333-96", texto(testemunha.window.decorView, R.id.txtcpftestemunha))
        assertNotNull(testemunha.findViewById<ImageView>(R.id.imgassinaturasalvaempresa).background)
    }

    @Test
    fun testemunhaAssinaEEnviaASuaAssinatura() {
        val lista = testemunhas()
        linha(lista, R.id.RecicleViewListaTestemunhas, 2).findViewById<View>(R.id.BtntestemunhaChamar).performClick()
        val tela = seguir(lista, Testemunha::class.java)
        assertEquals("Roberto Gonçalves", texto(tela.window.decorView, R.id.txtnometestemunha))
        colherAssinatura(tela, R.id.BtnAssinarTestemunha)
        Hospedeiro.esperar { tela.findViewById<ImageView>(R.id.imgassinaturaasalvar).background != null }
        clicar(tela, R.id.BtnEnviarAssinaturaTestemunaaEmpresa)
        retorno("Assinatura da testemunha recebida")
        // testemunhas() opens and refreshes a fresh list screen, so the signature on row 2 must
        // come from the service and not from the screen used to sign.
        assertNotNull(assinaturaNaLinha(linha(testemunhas(), R.id.RecicleViewListaTestemunhas, 2)))
    }

    @Test
    fun falhasDoServicoFechamOAguardeEAvisam() {
        val tela = abrir(GestaoTestemunhas::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        falhasDoServico({ clicar(tela, R.id.BtnAtualizar) }, "Erro ao Buscar Testemunhas", tela::retornoJsonTestemunhas)
    }
}
