/*
 * Robolectric tests of additive terms. The list for client 102 holds one term, and its buttons
 * open the report and the saved-image screen. The report for term 7001 shows the plan and two
 * witness CPFs, and is signed, saved and sent; the service must then return the same page. Both
 * screens also get the shared service-failure checks. The last test checks the per-row saved state
 * in the report's recycler.
 */
package dradevio.gigaflexinternet

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import oblator.Adapter_RelatorioTermoAditivo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TermoAditivoTest {

    @Test
    fun termosAditivosDoClienteAbremRelatorioEImagemSalva() {
        val tela = abrir(GestaoTermoAditivo::class.java, *credenciais, "idcliente" to "102")
        clicar(tela, R.id.BtnAtualizar)
        // single() fails the test unless exactly one term is listed for this client.
        val linha = linhas(tela, R.id.RecicleViewTermoAditivo).single()
        assertEquals("7002", texto(linha, R.id.txttermoaditivonumero))
        assertEquals("5003", texto(linha, R.id.txttermoadesaonumero))
        linha.findViewById<View>(R.id.BtnRelatorioTermoAditivo).performClick()
        val relatorio = seguir(tela, TermoAditivoRelatorio::class.java).intent
        assertEquals("7002", relatorio.getStringExtra("termoaditivonumero"))
        assertEquals("102", relatorio.getStringExtra("idcliente"))
        linha.findViewById<View>(R.id.BtnVerTermoAditivoSalvoEmpresa).performClick()
        val imagem = seguir(tela, ImagemBase64BuscarEmpresa::class.java).intent
        assertEquals("Termo Aditivo: 7002", imagem.getStringExtra("Titulo"))
        // The image screen receives, as extras, a title built from the term number and the
        // client's e-mail.
        assertEquals("ana.oliveira@example.com", imagem.getStringExtra("emailcliente"))
    }

    @Test
    fun termoAditivoComTestemunhasAssinadoSalvoEEnviado() {
        val tela = abrir(TermoAditivoRelatorio::class.java, *credenciais, "termoaditivonumero" to "7001", "idcliente" to "101")
        clicar(tela, R.id.BtnAtualizar)
        val linha = primeiraLinha(tela, R.id.RecicleviewTermoAditivo)
        assertEquals("Fibra 600 Mega", texto(linha, R.id.txtdescricaonomeplano))
        assertEquals("111.222.333-96", texto(linha, R.id.txtcpftestemunha1))
        assertEquals("222.333.444-05", texto(linha, R.id.txtcpftestemunha2))

        assinarSalvarEEnviar(tela, R.id.RecicleviewTermoAditivo, "Termo Aditivo Base64 Salvo", R.id.BtnEnviarTermoAditivoEmpresa, "Termo aditivo 7001 recebido")
        // The page base64 that the recycler's adapter keeps after signing is what the service must
        // hold for term 7001.
        val pagina = (tela.findViewById<RecyclerView>(R.id.RecicleviewTermoAditivo).adapter as Adapter_RelatorioTermoAditivo).termoaditivobase64
        assertEquals(pagina, servico("Operacional_buscarrmoaditivoclientebase64.php", "termoaditivonumero" to "7001").getString("imagembase64"))
    }

    @Test
    fun falhasDoServicoFechamOAguardeEAvisam() {
        val lista = abrir(GestaoTermoAditivo::class.java, *credenciais, "idcliente" to "102")
        // The list and the report are separate screens with their own JSON callbacks, so each one
        // goes through the failure checks.
        falhasDoServico({ clicar(lista, R.id.BtnAtualizar) }, "Erro ao Buscar Termo Aditivo", lista::retornoJsonTermoAditivo)
        val relatorio = abrir(TermoAditivoRelatorio::class.java, *credenciais, "termoaditivonumero" to "7001", "idcliente" to "101")
        falhasDoServico({ clicar(relatorio, R.id.BtnAtualizar) }, "Erro ao Buscar Termo Aditivo", relatorio::retornoJsonTermoAditivo)
    }

    @Test
    fun termoSalvoNumaLinhaNaoSaiPelaOutraELinhaRecicladaPerdeAAssinatura() {
        val tela = abrir(TermoAditivoRelatorio::class.java, *credenciais, "termoaditivonumero" to "7001", "idcliente" to "101")
        clicar(tela, R.id.BtnAtualizar)
        // duasLinhas receives the recycler, the saved message and the send button id: the same
        // arguments assinarSalvarEEnviar takes above, minus the expected reply.
        duasLinhas(tela, R.id.RecicleviewTermoAditivo, "Termo Aditivo Base64 Salvo", R.id.BtnEnviarTermoAditivoEmpresa)
    }
}
