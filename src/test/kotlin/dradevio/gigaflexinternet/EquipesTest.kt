/*
 * Robolectric tests of the team list and a team's signature. The list must show the teams in
 * order, each with a saved signature image, and its buttons open the team screen and the photo
 * screen. A signature drawn on the team screen must come back from the service unchanged. The
 * private equipes() helper opens the list with credentials and refreshes it, which both list tests
 * need before reading rows.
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
class EquipesTest {

    private fun equipes(): GestaoEquipes {
        val tela = abrir(GestaoEquipes::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        clicar(tela, R.id.BtnAtualizar)
        return tela
    }

    @Test
    fun listaEquipesEAbreAEquipeESuaFoto() {
        val tela = equipes()
        val primeira = linha(tela, R.id.RecicleViewListaEquipes, 0)
        assertEquals("Equipe Instalação Norte", texto(primeira, R.id.txtnomeequipe))
        assertEquals("Equipe Manutenção Sul", texto(linha(tela, R.id.RecicleViewListaEquipes, 1), R.id.txtnomeequipe))
        assertNotNull(primeira.findViewById<ImageView>(R.id.imgassinaturasalvaempresa).background)
        primeira.findViewById<View>(R.id.BtnEquipeChamar).performClick()
        assertEquals("Equipe Instalação Norte", seguir(tela, Equipe::class.java).intent.getStringExtra("nomeequipe"))
        primeira.findViewById<View>(R.id.BtnEquipeFotografar).performClick()
        assertEquals("1", seguir(tela, FotografarEquipe::class.java).intent.getStringExtra("idequipe"))
    }

    @Test
    fun equipeAssinaEEnviaASuaAssinatura() {
        val lista = equipes()
        linha(lista, R.id.RecicleViewListaEquipes, 1).findViewById<View>(R.id.BtnEquipeChamar).performClick()
        val tela = seguir(lista, Equipe::class.java)
        assertEquals("Equipe Manutenção Sul", texto(tela.window.decorView, R.id.txtnomeequipe))
        // Sending before a signature has been captured must raise the save-first alert. The real
        // send comes after the signature image appears.
        clicar(tela, R.id.BtnEnviarAssinaturaEquipeEmpresa)
        alerta("Clique na Tela e Salve antes de Enviar")
        val assinatura = colherAssinatura(tela, R.id.BtnAssinarEquipe)
        Hospedeiro.esperar { tela.findViewById<ImageView>(R.id.imgassinaturaasalvar).background != null }
        clicar(tela, R.id.BtnEnviarAssinaturaEquipeEmpresa)
        retorno("Assinatura da equipe recebida")
        // The base64 the service stores for team 2 must equal the value colherAssinatura returned,
        // so the round trip keeps the signature intact.
        assertEquals(assinatura, servico("Operacional_Buscaassinaturaequipebase64.php", "idequipe" to "2").getString("assinaturabase64"))
    }

    @Test
    fun falhasDoServicoFechamOAguardeEAvisam() {
        val tela = abrir(GestaoEquipes::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        // falhasDoServico gets the action that calls the service, the expected error text and the
        // screen's JSON callback, so the shared failure checks run against this screen.
        falhasDoServico({ clicar(tela, R.id.BtnAtualizar) }, "Erro ao Buscar Testemunhas", tela::retornoJsonEquipes)
    }
}
