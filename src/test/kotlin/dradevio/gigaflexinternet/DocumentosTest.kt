/*
 * Robolectric tests of the client documents flow. A client row's documents button leads to the
 * document list, whose refresh fills a recycler of dated thumbnails, and that list leads on to the
 * photo screen that captures and sends a picture. The tests open screens through the shared
 * helpers, with the credentials array spread into the extras. The last test drives both screens
 * with the service unreachable.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.graphics.Color
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentosTest {

    /**
     * Credentials plus client id and name extras, spread into abrir by the tests that open a
     * document screen directly instead of through the client list.
     */
    private val cliente = arrayOf(*credenciais, "idcliente" to "101", "nomecliente" to "Maria da Silva Santos")

    @Test
    fun listaAsFotosDoClienteMostraMaiorEChamaAFotografia() {
        val clientes = abrir(ListaClientes::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        clientes.findViewById<EditText>(R.id.txtbuscanomecliente).setText("Maria da Silva")
        clicar(clientes, R.id.BtnAtualizar)
        // The row is picked by its id text rather than its position, so the order of the search
        // results does not matter.
        linhaCom(clientes, R.id.RecicleViewListaClientes) { texto(it, R.id.txtidcliente) == "101" }
            .findViewById<View>(R.id.BtnFotosDocumentos).performClick()
        val docs = seguir(clientes, DocumentosClientes::class.java)

        clicar(docs, R.id.BtnAtualizar)
        miniatura(docs, R.id.RecicleDocumentos, R.id.txdataregdocumento, R.id.ImagemDoc, "10-01-2024")
        // Both dated thumbnails must be present, and clicking the second is followed by the
        // enlarged-view check.
        miniatura(docs, R.id.RecicleDocumentos, R.id.txdataregdocumento, R.id.ImagemDoc, "11-01-2024").performClick()
        ampliada()

        clicar(docs, R.id.btnEnviarDocumento)
        val foto = seguir(docs, DocumentoFotografar::class.java)
        assertEquals("101", foto.intent.getStringExtra("idcliente"))
        assertEquals("Cliente: Maria da Silva Santos", texto(foto.window.decorView, R.id.textnomecliente))
    }

    @Test
    fun fotografaOClienteEAListaMostraAFotoDeHoje() {
        val docs = abrir(DocumentosClientes::class.java, *cliente)
        clicar(docs, R.id.btnEnviarDocumento)
        val tela = seguir(docs, DocumentoFotografar::class.java)
        fotografarEEnviar(tela, Color.rgb(40, 60, 200), R.id.BtnEnviarFoto, "Documento recebido")

        clicar(docs, R.id.BtnAtualizar)
        // The expected date comes from veldetia.DataSistema() at run time, so the sent photo must
        // be listed under today's date in that same format.
        miniatura(docs, R.id.RecicleDocumentos, R.id.txdataregdocumento, R.id.ImagemDoc, veldetia.DataSistema())
    }

    @Test
    fun semFotoNaoEnvia() {
        val tela = abrir(DocumentoFotografar::class.java, *cliente)
        clicar(tela, R.id.BtnEnviarFoto)
        toast("Sem Toto a Enviar")
    }

    @Test
    fun servicoForaDoArAvisaEFechaOAguarde() {
        val docs = abrir(DocumentosClientes::class.java, *cliente)
        tocarForaDoAr(docs, R.id.BtnAtualizar)
        semAguarde()
        val tela = abrir(DocumentoFotografar::class.java, *cliente)
        fotografar(tela, Color.RED)
        tocarForaDoAr(tela, R.id.BtnEnviarFoto)
    }
}
