/*
 * Exercises a client's contract screens: the contract list and its row buttons, the adhesion term
 * and loyalty contract reports with their nested equipment and benefit lists, signing, saving and
 * sending a page, showing a page stored at the company and mailing it, and service failures.
 * contratos and relatorio open a screen with the operator's credentials and press BtnAtualizar to
 * load it. The helpers of the same package then wait for rows to appear. After a send, servico
 * asks the company service directly and compares the image it stored with the page the adapter
 * kept.
 */
package dradevio.gigaflexinternet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import oblator.Adapter_ContratoPermanencia
import oblator.Adapter_Contrato_Banda_Larga

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContratosTest {

    private fun contratos(idcliente: String): GestaoContratos {
        val tela = abrir(GestaoContratos::class.java, *credenciais, "idcliente" to idcliente)
        clicar(tela, R.id.BtnAtualizar)
        return tela
    }

    /**
     * Every report opens for client 101; the term number picks the page.
     */
    private fun relatorio(classe: Class<out Activity>, termo: String): Activity {
        val tela = abrir(classe, *credenciais, "termoadesaonumero" to termo, "idcliente" to "101")
        clicar(tela, R.id.BtnAtualizar)
        return tela
    }

    @Test
    fun contratosDoClienteAbremRelatoriosEImagensSalvas() {
        val tela = contratos("101")
        val linhas = linhas(tela, R.id.RecicleViewContrato)
        assertEquals(listOf("5001", "5002"), linhas.map { texto(it, R.id.txttermoadesaonumero) })
        // Each call clicks a button on the first row and opens the screen that click started,
        // returning that screen's intent for the checks.
        fun abrirPela(botao: Int, classe: Class<out Activity>): Intent {
            linhas[0].findViewById<View>(botao).performClick()
            return seguir(tela, classe).intent
        }
        assertEquals("5001", abrirPela(R.id.BtnRelatorioTermoAdesao, ContratoRelatorioBandaLarga::class.java).getStringExtra("termoadesaonumero"))
        assertEquals("101", abrirPela(R.id.BtnFidelidade, ContratoFidelidadeRelatorio::class.java).getStringExtra("idcliente"))
        // Both image buttons open ImagemBase64BuscarEmpresa; only the Titulo extra tells the
        // adhesion term from the loyalty contract.
        assertEquals("Termo de Adesão: 5001", abrirPela(R.id.BtnVerRelatorioImg, ImagemBase64BuscarEmpresa::class.java).getStringExtra("Titulo"))
        assertEquals("Contrato Permanência ao Contrato: 5001",
            abrirPela(R.id.BtnVerRelatorioFidelidadeImg, ImagemBase64BuscarEmpresa::class.java).getStringExtra("Titulo"))
    }

    @Test
    fun termoDeAdesaoComEquipamentosAssinadoSalvoEEnviado() {
        val tela = relatorio(ContratoRelatorioBandaLarga::class.java, "5001")
        val linha = primeiraLinha(tela, R.id.RecicleviewTermoAdesaoCBL)
        // The page row must take the full width of its list rather than wrap its content.
        assertEquals(tela.findViewById<View>(R.id.RecicleviewTermoAdesaoCBL).width, linha.width)
        assertEquals("Maria da Silva Santos", texto(linha, R.id.txtnomecliente))
        assertEquals("EQUIPAMENTOS EM COMODATO: SIM (X)    NAO ( )", texto(linha, R.id.txttextoequipamentosemcomodato))
        val equipamentos = linha.findViewById<RecyclerView>(R.id.RecicleViewEquipamentosComodato)
        // The equipment list is a RecyclerView inside the row with its own layout pass, so its two
        // children are awaited before reading.
        Hospedeiro.esperar { equipamentos.childCount == 2 }
        assertEquals("ZTEG12345678", texto(equipamentos.getChildAt(0), R.id.txtserialequipamento))
        assertNotNull(linha.findViewById<ImageView>(R.id.ImgAssinaturaEmpresa).background)

        // The alert text is the one the row click shows after saving, and the reply text is what
        // the service returns for term 5001.
        assinarSalvarEEnviar(tela, R.id.RecicleviewTermoAdesaoCBL, "Operação Realizada Com Sucesso.", R.id.BtnEnviarEmpresa, "Termo de adesão 5001 recebido")
        // relatoriobase64local holds the page the row saved; the service must now return exactly
        // that string for term 5001.
        val pagina = (tela.findViewById<RecyclerView>(R.id.RecicleviewTermoAdesaoCBL).adapter as Adapter_Contrato_Banda_Larga).relatoriobase64local
        assertEquals(pagina, servico("Operacional_buscarrmoadesaoclientebase64.php", "termoadesaonumero" to "5001").getString("imagembase64"))
    }

    @Test
    fun paginaSemAssinaturaNaoSalvaNemEnvia() {
        val tela = relatorio(ContratoRelatorioBandaLarga::class.java, "5002")
        val linha = primeiraLinha(tela, R.id.RecicleviewTermoAdesaoCBL)
        assertEquals("EQUIPAMENTOS EM COMODATO: SIM ( )    NAO (X)", texto(linha, R.id.txttextoequipamentosemcomodato))
        // Term 5002 has no client signature, so clicking the row refuses to save, and the send
        // button then asks for a save first.
        linha.performClick()
        alerta("Ainda Não Assinado Pelo Cliente.")
        linha.findViewById<View>(R.id.BtnEnviarEmpresa).performClick()
        alerta("Clique na Tela e Salve antes de Enviaar")
    }

    @Test
    fun contratoDePermanenciaComVantagensAssinadoSalvoEEnviado() {
        val tela = relatorio(ContratoFidelidadeRelatorio::class.java, "5001")
        val linha = primeiraLinha(tela, R.id.RecicleviewContratoPermanencia)
        // The contract text names the client and the adhesion term it refers to.
        assertTrue(texto(linha, R.id.ImgPeloPresenteInstrumento).contains("Maria da Silva Santos devidamente qualificado no termo de adesão no. 5001"))
        val vantagens = linha.findViewById<RecyclerView>(R.id.RecicleOutrasVantagens)
        Hospedeiro.esperar { vantagens.childCount == 2 }
        assertEquals("Desconto na instalação", texto(vantagens.getChildAt(0), R.id.txtdescricaobeneficio))
        // The final value shows exactly the string 49.95, with no formatting added.
        assertEquals("49.95", texto(vantagens.getChildAt(1), R.id.txtvalorfinal))

        assinarSalvarEEnviar(tela, R.id.RecicleviewContratoPermanencia, "Operação Realizada Com Sucesso.", R.id.BtnEnviarFidelidadeEmpresa,
            "Contrato de permanência 5001 recebido")
        val pagina = (tela.findViewById<RecyclerView>(R.id.RecicleviewContratoPermanencia).adapter as Adapter_ContratoPermanencia).relatoriobase64local
        assertEquals(pagina, servico("Operacional_buscacontratopermanenciabase64.php", "termoadesaonumero" to "5001").getString("imagembase64"))
    }

    @Test
    fun documentoSalvoNaEmpresaAbreEVaiPorEmailAoCliente() {
        // Stores a page for term 5003 at the company first, as a data URL, so client 102's
        // contract has a saved image to show.
        servico("Operacional_recebertermoadesaoclientebase64.php", "termoadesaonumero" to "5003",
            "termoadesaobase64" to "data:image/png;base64," + imagemBase64())
        val tela = contratos("102")
        primeiraLinha(tela, R.id.RecicleViewContrato).findViewById<View>(R.id.BtnVerRelatorioImg).performClick()
        val imagem = seguir(tela, ImagemBase64BuscarEmpresa::class.java)
        Hospedeiro.esperar { imagem.findViewById<ImageView>(R.id.ImgRelatorioOsSalvo).background != null }
        clicar(imagem, R.id.BtnEnviarEmailCliente)
        val email = shadowOf(imagem).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        // The mail goes to the client's address, with the term number in the subject and a
        // greeting that names the client at the start of the HTML body.
        assertArrayEquals(arrayOf("ana.oliveira@example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Termo de Adesão: 5003", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT)!!.startsWith("Caro(a) Cliente Ana Maria Oliveira"))
    }

    @Test
    fun semDocumentoSalvoAvisaENaoHaEmail() {
        val tela = contratos("103")
        primeiraLinha(tela, R.id.RecicleViewContrato).findViewById<View>(R.id.BtnVerRelatorioFidelidadeImg).performClick()
        val imagem = seguir(tela, ImagemBase64BuscarEmpresa::class.java)
        alerta("Nenhum documento salvo na empresa")
        clicar(imagem, R.id.BtnEnviarEmailCliente)
        alerta("Sem Documento a Enviar")
        // With no document loaded, the e-mail button only alerts and starts no activity.
        assertNull(shadowOf(imagem).nextStartedActivity)
    }

    @Test
    fun falhasDoServicoFechamOAguardeEAvisamEmCadaTela() {
        val contratos = abrir(GestaoContratos::class.java, *credenciais, "idcliente" to "101")
        // The same failure routine runs on each of the three screens, since each has its own
        // retornoJsonContrato.
        falhasDoServico({ clicar(contratos, R.id.BtnAtualizar) }, "Erro ao Buscar Contratos", contratos::retornoJsonContrato)
        val adesao = abrir(ContratoRelatorioBandaLarga::class.java, *credenciais, "termoadesaonumero" to "5001", "idcliente" to "101")
        falhasDoServico({ clicar(adesao, R.id.BtnAtualizar) }, "Erro ao Buscar Contratos", adesao::retornoJsonContrato)
        val fidelidade = abrir(ContratoFidelidadeRelatorio::class.java, *credenciais, "termoadesaonumero" to "5001", "idcliente" to "101")
        falhasDoServico({ clicar(fidelidade, R.id.BtnAtualizar) }, "Erro ao Buscar Contratos", fidelidade::retornoJsonContrato)
    }

    @Test
    fun paginaSalvaNumaLinhaNaoSaiPelaOutraELinhaRecicladaPerdeAAssinatura() {
        // Runs once per report adapter, since each adapter keeps its own saved page and binds its
        // own rows.
        duasLinhas(relatorio(ContratoRelatorioBandaLarga::class.java, "5001"), R.id.RecicleviewTermoAdesaoCBL,
            "Operação Realizada Com Sucesso.", R.id.BtnEnviarEmpresa)
        duasLinhas(relatorio(ContratoFidelidadeRelatorio::class.java, "5001"), R.id.RecicleviewContratoPermanencia,
            "Operação Realizada Com Sucesso.", R.id.BtnEnviarFidelidadeEmpresa)
    }
}
