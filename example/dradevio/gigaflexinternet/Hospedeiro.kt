package dradevio.gigaflexinternet

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import servicoempresa.ProxyHttps
import servicoempresa.ServicoEmpresa
import servicomapas.ServicoMapas

/**
 * What the phone does for the app, under Robolectric: the web services' stand-ins reached
 * through the JVM's proxy settings, install-time permissions, the launcher and the main looper.
 */
object Hospedeiro {

    private val servidor by lazy {
        val empresa = ServicoEmpresa.iniciar()
        ServicoMapas.registrar(empresa)
        val proxy = ProxyHttps.iniciar(empresa.address.port).toString()
        // Plain http goes to the proxy too, which refuses it: no request reaches the addresses the app names.
        for (esquema in listOf("http", "https")) {
            System.setProperty("$esquema.proxyHost", "127.0.0.1")
            System.setProperty("$esquema.proxyPort", proxy)
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(ProxyHttps.contextoSsl().socketFactory)
        empresa
    }

    fun ligarServicos() {
        servidor
    }

    // Permissoes "normal" do manifesto: o telefone as concede na instalacao.
    fun instalar() {
        ligarServicos()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
    }

    fun abrirLauncher(): Activity {
        instalar()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val classe = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(classe, intent).setup().get()
    }

    // Deixa o looper principal correr (e o relogio andar) ate a condicao valer.
    fun esperar(segundos: Long = 15, condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + segundos * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condicao()) return
            if (System.currentTimeMillis() > limite) throw AssertionError("a tela nao chegou ao estado esperado")
            Thread.sleep(10)
        }
    }

    fun salvarTela(activity: Activity, arquivo: File) {
        val tela = activity.window.decorView
        val bitmap = Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)
        tela.draw(Canvas(bitmap))
        arquivo.parentFile.mkdirs()
        arquivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
