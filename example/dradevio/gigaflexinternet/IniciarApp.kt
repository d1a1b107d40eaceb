package dradevio.gigaflexinternet

import android.os.Looper

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start of the app with Robolectric as the phone: opens the launcher activity of the
 * manifest and writes its screen to target/inicio.png.
 */
@RunWith(RobolectricTestRunner::class)
class IniciarApp {
    @Test
    fun iniciar() {
        val tela = Hospedeiro.abrirLauncher()
        shadowOf(Looper.getMainLooper()).idle()
        Hospedeiro.salvarTela(tela, File("target/inicio.png"))
        println("Tela inicial (${tela.javaClass.simpleName}) salva em target/inicio.png")
    }
}
