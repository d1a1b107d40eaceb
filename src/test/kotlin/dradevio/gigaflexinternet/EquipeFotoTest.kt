/*
 * Robolectric tests of photographing a team. From the team list the test reaches the photo screen,
 * sends a green picture and fetches it back, expecting the matching image in a dialog. Other tests
 * cover sending with no photo, and a service that is down or answers with non-JSON text.
 */
package dradevio.gigaflexinternet

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EquipeFotoTest {

    @Test
    fun fotografaEnviaEBuscaAFotoDaEquipe() {
        val equipes = abrir(GestaoEquipes::class.java, *credenciais, "nomeoperador" to NOMEOPERADOR)
        clicar(equipes, R.id.BtnAtualizar)
        linhaCom(equipes, R.id.RecicleViewListaEquipes) { texto(it, R.id.txtidequipe) == "2" }
            .findViewById<View>(R.id.BtnEquipeFotografar).performClick()
        val tela = seguir(equipes, FotografarEquipe::class.java)

        fotografarEEnviar(tela, Color.rgb(30, 160, 40), R.id.BtnEnviarFotoEquipe, "Foto da equipe recebida")

        clicar(tela, R.id.BtnBuscarFotoEquipeWebService)
        // Collects the image-view background bitmaps of the dialogs still showing and keeps the
        // last one, so an older dialog left open is not mistaken for the new picture.
        fun imagem() = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .mapNotNull { it.findViewById<ImageView>(R.id.dialogimagem)?.background as BitmapDrawable? }.lastOrNull()
        Hospedeiro.esperar { imagem() != null }
        val salva = imagem()!!.bitmap
        val meio = salva.getPixel(salva.width / 2, salva.height / 2)
        // The sent colour was rgb(30, 160, 40), and the centre pixel is checked against ranges
        // (green above 130, red below 60, blue below 70), so a small shift in the stored value
        // still passes.
        assertTrue("a foto salva e a enviada", Color.green(meio) > 130 && Color.red(meio) < 60 && Color.blue(meio) < 70)
    }

    @Test
    fun semFotoNaoEnvia() {
        val tela = abrir(FotografarEquipe::class.java, *credenciais, "idequipe" to "1",
            "nomeequipe" to "Equipe Instalação Norte", "idusuariounirede" to "7")
        clicar(tela, R.id.BtnEnviarFotoEquipe)
        toast("Sem Toto a Enviar")
    }

    @Test
    fun servicoForaDoArOuSemJsonAvisa() {
        val tela = abrir(FotografarEquipe::class.java, *credenciais, "idequipe" to "1",
            "nomeequipe" to "Equipe Instalação Norte", "idusuariounirede" to "7")
        fotografar(tela, Color.RED)
        tocarForaDoAr(tela, R.id.BtnEnviarFotoEquipe)
        // Feeds the JSON callback an HTML error page directly, which the screen must report with a
        // JSONException alert.
        tela.retornoJsonBuscaFotoEquipe("<html>Erro 500</html>")
        alerta("JSONException")
    }
}
