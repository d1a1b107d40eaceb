/*
 * Checks the client list: searching by name, the rows and the screens each row button starts, the
 * warning for a short name and how service failures reach the operator. buscar types the name and
 * presses BtnAtualizar, and linhas waits for the RecyclerView to be laid out before the rows are
 * read.
 */
package dradevio.gigaflexinternet

import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientesTest {

    private fun listaClientes() = abrir(ListaClientes::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)

    private fun buscar(tela: ListaClientes, nome: String) {
        tela.findViewById<EditText>(R.id.txtbuscanomecliente).setText(nome)
        clicar(tela, R.id.BtnAtualizar)
    }

    @Test
    fun buscaPorNomeEAsLinhasAbremDocumentosContratosEAditivos() {
        val tela = listaClientes()
        buscar(tela, "maria")
        val linhas = linhas(tela, R.id.RecicleViewListaClientes)
        // Both clients whose names contain maria, in the order the list shows them; the order is
        // part of the check.
        assertEquals(listOf("Maria da Silva Santos", "Ana Maria Oliveira"), linhas.map { texto(it, R.id.txtnomecliente) })
        assertEquals("Rua das Flores 120 Apto 12", texto(linhas[0], R.id.txtenderecocliente))

        linhas[0].findViewById<android.view.View>(R.id.BtnFotosDocumentos).performClick()
        assertEquals("Maria da Silva Santos", seguir(tela, DocumentosClientes::class.java).intent.getStringExtra("nomecliente"))
        linhas[0].findViewById<android.view.View>(R.id.BtnTermoAdesao).performClick()
        // Row 0 carries idcliente 101 and row 1 carries 102, so each button passes its own row's
        // client to the next screen.
        assertEquals("101", seguir(tela, GestaoContratos::class.java).intent.getStringExtra("idcliente"))
        linhas[1].findViewById<android.view.View>(R.id.BtnTermoAditivo).performClick()
        assertEquals("102", seguir(tela, GestaoTermoAditivo::class.java).intent.getStringExtra("idcliente"))
        clicar(tela, R.id.BtnTestenunhas)
        assertEquals(OPERADOR, seguir(tela, GestaoTestemunhas::class.java).intent.getStringExtra("username"))
    }

    @Test
    fun nomeVazioPedeONome() {
        val tela = listaClientes()
        // An empty name field draws the minimum-length warning.
        clicar(tela, R.id.BtnAtualizar)
        alerta("Informe o Nome com pelo Menos Treis Digitos")
    }

    @Test
    fun servicoRecusandoForaDoArOuSemJsonAvisaOOperador() {
        // A wrong password makes the service refuse the operator, which shows as an alert.
        val recusada = abrir(ListaClientes::class.java, "username" to OPERADOR, "password" to "errada", "nomeoperador" to NOMEOPERADOR)
        buscar(recusada, "maria")
        alerta("Usuário ou senha inválidos")

        val tela = listaClientes()
        falhasDoServico({ buscar(tela, "maria") }, "Erro ao Buscar Contratos", tela::retornoJsonClientes)
    }
}
