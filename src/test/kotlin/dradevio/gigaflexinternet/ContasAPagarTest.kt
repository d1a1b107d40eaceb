/*
 * Covers accounts payable: finding documents by number, opening a document's photos, enlarging a
 * thumbnail, photographing and sending a new one, and how service failures close the waiting
 * dialog and warn. abrirDocumento chains the search, the row lookup and the row's photo button
 * into the DocumentoContasAPagar screen; other tests open screens directly with abrir.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContasAPagarTest {

    private fun buscar(lista: Activity, documento: String) {
        lista.findViewById<EditText>(R.id.txtbuscadocumento).setText(documento)
        clicar(lista, R.id.BtnAtualizarcp)
    }

    // Na lista de contas a pagar, o operador abre as fotos do documento.
    private fun abrirDocumento(lista: Activity, documento: String): Activity {
        buscar(lista, documento)
        // linhaCom scrolls through the rows until the document number matches, so the document
        // need not be on screen.
        linhaCom(lista, R.id.RecicleViewListaCp) { texto(it, R.id.txtdocumentonumero) == documento }
            .findViewById<View>(R.id.BtnFotosDocumentosCP).performClick()
        return seguir(lista, DocumentoContasAPagar::class.java)
    }

    private fun abrirLista() = abrir(ListaContasAPagar::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)

    @Test
    fun buscaDocumentosPeloNumero() {
        val lista = abrirLista()
        // First an empty field, which draws the three-character warning, then the prefix NF, which
        // must list both NF-1001 and NF-1002.
        clicar(lista, R.id.BtnAtualizarcp)
        alerta("Informe o Documento com pelo Menos Treis Digitos")
        buscar(lista, "NF")
        for (nf in listOf("NF-1001", "NF-1002")) linhaCom(lista, R.id.RecicleViewListaCp) { texto(it, R.id.txtdocumentonumero) == nf }
    }

    @Test
    fun fotosDoDocumentoMostraMaiorEChamaAFotografia() {
        val doc = abrirDocumento(abrirLista(), "NF-1001")
        clicar(doc, R.id.BtnAtualizar)
        miniatura(doc, R.id.RecicleVotosDocumentosCp, R.id.txdataregdocumentocp, R.id.ImagemDocCp, "05-03-2024").performClick()
        ampliada()

        clicar(doc, R.id.btnEnviarDocumento)
        val foto = seguir(doc, DocumentoFotografarCp::class.java)
        // The photo screen receives the document's id 1 and shows its number after the prefix
        // Documento:.
        assertEquals("1", foto.intent.getStringExtra("iddocumento"))
        assertEquals("Documento: NF-1001", texto(foto.window.decorView, R.id.textdocumentonumero))
    }

    @Test
    fun operadorLogadoFotografaODocumentoEAListaMostraAFotoDeHoje() {
        val menu = entrar()
        shadowOf(menu).clickMenuItem(R.id.listacontasapagar)
        val doc = abrirDocumento(seguir(menu, ListaContasAPagar::class.java), "NF-1002")
        clicar(doc, R.id.btnEnviarDocumento)
        val tela = seguir(doc, DocumentoFotografarCp::class.java)
        fotografarEEnviar(tela, Color.rgb(220, 180, 20), R.id.BtnEnviarFoto, "Documento recebido")
        // Logging in through the menu leaves 7 in the global idusuariouniredePublicologado.
        assertEquals("7", idusuariouniredePublicologado)

        clicar(doc, R.id.BtnAtualizar)
        // After a refresh a thumbnail dated with today's veldetia.DataSistema must appear, which
        // shows the sent photo was stored.
        miniatura(doc, R.id.RecicleVotosDocumentosCp, R.id.txdataregdocumentocp, R.id.ImagemDocCp, veldetia.DataSistema())
    }

    @Test
    fun semFotoNaoEnvia() {
        val tela = abrir(DocumentoFotografarCp::class.java, *credenciais, "iddocumento" to "1", "documentonumero" to "NF-1001")
        clicar(tela, R.id.BtnEnviarFoto)
        toast("Sem Toto a Enviar")
    }

    @Test
    fun falhasDoServicoAvisamEFechamOAguarde() {
        val lista = abrirLista()
        // Service down, then a page that is not JSON on the list search; each ends in an alert and
        // no Aguarde stays open.
        falhasDoServico({ buscar(lista, "NF") }, "Erro ao Buscar", lista::retornoJsonDocumentos)

        val doc = abrir(DocumentoContasAPagar::class.java, *credenciais, "iddocumento" to "1", "documentonumero" to "NF-1001")
        tocarForaDoAr(doc, R.id.BtnAtualizar)
        semAguarde()
        val foto = abrir(DocumentoFotografarCp::class.java, *credenciais, "iddocumento" to "1", "documentonumero" to "NF-1001")
        // A photo is taken first, otherwise the send button stops at the no-photo toast and never
        // opens a connection.
        fotografar(foto, Color.RED)
        tocarForaDoAr(foto, R.id.BtnEnviarFoto)
    }
}
