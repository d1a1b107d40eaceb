/*
 * Drives the AssinaturaColher screen as a team opens it: drawing on the SignatureView, clearing,
 * saving, showing the team signature kept at the company, and a reply that is not JSON. Each test
 * opens its own activity through abrir with the shared operator credentials.
 */
package dradevio.gigaflexinternet

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import pacoterotinas.SignatureView

@RunWith(RobolectricTestRunner::class)
class AssinaturaTest {

    // A tela de assinatura como a equipe a abre.
    private fun assinaturaDaEquipe(idequipe: String) = abrir(AssinaturaColher::class.java, *credenciais,
        "assinaturacliente" to "", "documentonumero" to "", "nomedocumento" to "Equipe Assinar", "idequipe" to idequipe)

    @Test
    fun desenhaLimpaESalvaDevolvendoAAssinatura() {
        val tela = assinaturaDaEquipe("1")
        val area = tela.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as SignatureView
        // Waits until layout gives the area a size, since assinar touches fixed points up to x 200
        // and y 90.
        Hospedeiro.esperar { area.width > 0 }
        assinar(area)
        assertTrue(tinta(area.gerabase64()) > 0)
        shadowOf(tela).clickMenuItem(R.id.zerarassinatura)
        // After zerarassinatura the image must hold no dark pixel at all; the white background has
        // red 255, above the threshold of 100 that tinta counts.
        assertEquals(0, tinta(area.gerabase64()))
        assinar(area)
        shadowOf(tela).clickMenuItem(R.id.salvarassinatura)
        // Saving finishes the screen with RESULT_OK and puts the drawing under the extra
        // assinatura, the key colherAssinatura also reads.
        assertTrue(tela.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
        assertTrue(tinta(shadowOf(tela).resultIntent.getStringExtra("assinatura")!!) > 0)
    }

    @Test
    fun mostraAAssinaturaDaEquipeSalvaNaEmpresa() {
        val tela = assinaturaDaEquipe("1")
        shadowOf(tela).clickMenuItem(R.id.verassinaturasalva)
        Hospedeiro.esperar { ShadowDialog.getShownDialogs().any { it.findViewById<ImageView>(R.id.dialogimagem)?.background != null } }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.dialogimagem).background)
    }

    @Test
    fun respostaQueNaoEJsonAvisa() {
        assinaturaDaEquipe("1").retornoJsonBuscaAssinaturaEquipe("<html>Erro 500</html>")
        alerta("JSONException")
    }
}
