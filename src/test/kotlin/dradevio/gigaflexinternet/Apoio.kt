package dradevio.gigaflexinternet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Operador do dado do servico da empresa (stubs/servico/dados.json).
const val OPERADOR = "carlos"
const val SENHA = "carlos123"
const val NOMEOPERADOR = "Carlos Andrade"

val credenciais = arrayOf("username" to OPERADOR, "password" to SENHA)

fun <T : Activity> abrir(classe: Class<T>, vararg extras: Pair<String, String>): T {
    Hospedeiro.instalar()
    val intent = Intent(RuntimeEnvironment.getApplication(), classe)
    extras.forEach { intent.putExtra(it.first, it.second) }
    return Robolectric.buildActivity(classe, intent).setup().get()
}

// Abre a tela que a anterior iniciou, com o intent que ela montou.
fun seguir(origem: Activity, esperada: Class<out Activity>): Activity {
    val intent = shadowOf(origem).nextStartedActivity ?: throw AssertionError("nenhuma tela iniciada")
    assertEquals(esperada.name, intent.component!!.className)
    return Robolectric.buildActivity(esperada, intent).setup().get()
}

// Operador entra pela tela de login e chega ao menu.
fun entrar(): ClienteGigaflexMenu {
    val login = Hospedeiro.abrirLauncher()
    login.findViewById<EditText>(R.id.username).setText(OPERADOR)
    login.findViewById<EditText>(R.id.password).setText(SENHA)
    login.findViewById<View>(R.id.btnlogin).performClick()
    Hospedeiro.esperar { shadowOf(login).peekNextStartedActivity() != null }
    return seguir(login, ClienteGigaflexMenu::class.java) as ClienteGigaflexMenu
}

fun clicar(tela: Activity, id: Int) = tela.findViewById<View>(id).performClick()

fun linhas(tela: Activity, id: Int): List<View> {
    val lista = tela.findViewById<RecyclerView>(id)
    Hospedeiro.esperar { lista.adapter != null && !lista.isLayoutRequested }
    return (0 until lista.childCount).map { lista.getChildAt(it) }
}

fun texto(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

private fun textosDosDialogos(id: Int) =
    ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

// Espera um alerta (meualert) cuja mensagem contenha o trecho.
fun alerta(trecho: String) = Hospedeiro.esperar { textosDosDialogos(android.R.id.message).any { trecho in it } }

// Espera o dialogo de retorno do servico (meudialogfragment) com o trecho.
fun retorno(trecho: String) = Hospedeiro.esperar { textosDosDialogos(R.id.txtmensagemmeudialog).any { trecho in it } }

fun toast(texto: String) = Hospedeiro.esperar { ShadowToast.showedToast(texto) }

// O dedo do cliente sobre a area de assinatura.
fun assinar(area: View) {
    val t = SystemClock.uptimeMillis()
    fun tocar(acao: Int, x: Float, y: Float) = area.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0))
    tocar(MotionEvent.ACTION_DOWN, 20f, 40f)
    tocar(MotionEvent.ACTION_MOVE, 80f, 90f)
    tocar(MotionEvent.ACTION_MOVE, 140f, 30f)
    tocar(MotionEvent.ACTION_UP, 200f, 80f)
}

// Quantos pixels escuros (tinta) ha na imagem em base64.
fun tinta(base64: String): Int {
    val bytes = Base64.decode(base64, Base64.NO_WRAP)
    val imagem = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    var escuros = 0
    for (x in 0 until imagem.width) for (y in 0 until imagem.height)
        if (Color.red(imagem.getPixel(x, y)) < 100) escuros++
    return escuros
}

// O cliente assina na tela de assinatura que a tela abriu; o resultado volta a ela.
fun colherAssinatura(tela: Activity, botao: Int): String {
    clicar(tela, botao)
    val pedido = shadowOf(tela).nextStartedActivityForResult
    @Suppress("UNCHECKED_CAST")
    val classe = Class.forName(pedido.intent.component!!.className) as Class<Activity>
    val coleta = Robolectric.buildActivity(classe, pedido.intent).setup().get()
    val area = coleta.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    Hospedeiro.esperar { area.width > 0 }
    assinar(area)
    shadowOf(coleta).clickMenuItem(R.id.salvarassinatura)
    val resultado = shadowOf(coleta).resultIntent
    shadowOf(tela).receiveResult(pedido.intent, shadowOf(coleta).resultCode, resultado)
    return resultado.getStringExtra("assinatura")!!
}

// O cliente assina a pagina; o toque a salva como imagem e o botao a envia a empresa.
fun assinarSalvarEEnviar(tela: Activity, lista: Int, salva: String, enviar: Int, recebida: String) {
    colherAssinatura(tela, R.id.BtnAssinarCliente)
    val linha = primeiraLinha(tela, lista) { it.findViewById<ImageView>(R.id.ImgAssinaturaCliente).background != null }
    linha.performClick()
    alerta(salva)
    linha.findViewById<View>(enviar).performClick()
    retorno(recebida)
}

// Espera que a primeira linha da lista satisfaca a condicao e a devolve.
fun primeiraLinha(tela: Activity, id: Int, condicao: (View) -> Boolean = { true }): View {
    val lista = tela.findViewById<RecyclerView>(id)
    Hospedeiro.esperar { lista.adapter != null && !lista.isLayoutRequested && lista.getChildAt(0)?.let(condicao) == true }
    return lista.getChildAt(0)
}

// O que o servico da empresa responde agora, pelo mesmo proxy que o app usa.
fun servico(script: String, vararg campos: Pair<String, String>): JSONObject {
    Hospedeiro.ligarServicos()
    val corpo = JSONObject().put("username", OPERADOR).put("password", SENHA)
    campos.forEach { corpo.put(it.first, it.second) }
    val http = URL("https://203.0.113.10/testes/android/$script").openConnection() as HttpURLConnection
    http.requestMethod = "POST"
    http.doOutput = true
    http.outputStream.use { it.write(corpo.toString().toByteArray()) }
    val resposta = http.inputStream.bufferedReader().use { it.readText() }
    return if (resposta.startsWith("[")) JSONArray(resposta).getJSONObject(0) else JSONObject(resposta)
}

// Uma imagem pequena de verdade, em base64, como as que o app envia.
fun imagemBase64(): String {
    val imagem = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
    imagem.eraseColor(Color.BLUE)
    val saida = java.io.ByteArrayOutputStream()
    imagem.compress(Bitmap.CompressFormat.PNG, 100, saida)
    return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP)
}

// Rola a lista ate a linha, como o operador faz, e a devolve.
fun linha(tela: Activity, id: Int, posicao: Int): View {
    val lista = tela.findViewById<RecyclerView>(id)
    Hospedeiro.esperar { (lista.adapter?.itemCount ?: 0) > posicao }
    lista.scrollToPosition(posicao)
    Hospedeiro.esperar { lista.findViewHolderForAdapterPosition(posicao) != null }
    return lista.findViewHolderForAdapterPosition(posicao)!!.itemView
}

// O usuario permite a camera, toca em fotografar e o app de camera devolve a foto.
fun fotografar(tela: Activity, cor: Int) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    clicar(tela, R.id.BtnFotografar)
    val pedido = shadowOf(tela).nextStartedActivityForResult ?: throw AssertionError("a camera nao foi chamada")
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.action)
    val foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(cor) }
    shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().putExtra("data", foto))
    assertNotNull(tela.findViewById<ImageView>(R.id.ImgFotografia).background)
}

// O operador fotografa e envia; a foto enviada sai da tela.
fun fotografarEEnviar(tela: Activity, cor: Int, enviar: Int, recebida: String) {
    fotografar(tela, cor)
    clicar(tela, enviar)
    toast(recebida)
    Hospedeiro.esperar { tela.findViewById<ImageView>(R.id.ImgFotografia).background == null }
}

// A linha que o operador procura, rolando a lista.
fun linhaCom(tela: Activity, id: Int, procurada: (View) -> Boolean): View {
    linhas(tela, id)
    val total = tela.findViewById<RecyclerView>(id).adapter!!.itemCount
    return (0 until total).asSequence().map { linha(tela, id, it) }.firstOrNull(procurada)
        ?: throw AssertionError("linha nao encontrada")
}

// A miniatura da foto com a data dada, ja desenhada na linha.
fun miniatura(tela: Activity, lista: Int, campoData: Int, imagem: Int, data: String): ImageView {
    val miniatura = linhaCom(tela, lista) { texto(it, campoData) == data }.findViewById<ImageView>(imagem)
    Hospedeiro.esperar { miniatura.drawable != null }
    return miniatura
}

// O dialogo que mostra a foto maior.
fun ampliada() = Hospedeiro.esperar { ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.ImagemDoc)?.background != null }

fun toastCom(trecho: String) = Hospedeiro.esperar { ShadowToast.getTextOfLatestToast()?.contains(trecho) == true }

// O servico fora do ar: o proxy do telefone recusa a conexao enquanto a acao corre.
fun foraDoAr(acao: () -> Unit) {
    Hospedeiro.ligarServicos()
    val porta = System.getProperty("https.proxyPort")
    System.setProperty("https.proxyPort", "1")
    try {
        acao()
    } finally {
        System.setProperty("https.proxyPort", porta)
    }
}

// Com o servico fora do ar, o toque no botao mostra o erro da conexao.
fun tocarForaDoAr(tela: Activity, botao: Int) = foraDoAr {
    clicar(tela, botao)
    toastCom("ConnectException")
}

private fun temProgresso(v: View): Boolean = v is ProgressBar || (v is ViewGroup && (0 until v.childCount).any { temProgresso(v.getChildAt(it)) })

// Nenhum "Aguarde..." (MeuProgressBar) ficou aberto.
fun semAguarde() = assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && temProgresso(it.window!!.decorView) })

// O servico fora do ar e depois uma pagina de erro no lugar do JSON: a tela fecha o "Aguarde..." e avisa, sem cair.
fun falhasDoServico(buscar: () -> Unit, avisoForaDoAr: String, retorno: (String?) -> Unit) {
    ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    foraDoAr {
        buscar()
        alerta(avisoForaDoAr)
    }
    semAguarde()
    retorno("<html>Erro 500</html>")
    alerta("JSONException")
}

// A pagina assinada em duas linhas do mesmo adaptador: a imagem salva de uma nao sai pelo botao da
// outra, e um holder reciclado para uma linha sem assinatura nao mostra a da anterior.
@Suppress("UNCHECKED_CAST")
fun duasLinhas(tela: Activity, id: Int, salva: String, enviar: Int) {
    colherAssinatura(tela, R.id.BtnAssinarCliente)
    val lista = tela.findViewById<RecyclerView>(id)
    primeiraLinha(tela, id) { it.findViewById<ImageView>(R.id.ImgAssinaturaCliente).background != null }
    val adaptador = lista.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val itens = adaptador.javaClass.getDeclaredField("items").apply { isAccessible = true }.get(adaptador) as ArrayList<Any>
    itens.add(itens[0])
    val (primeira, segunda) = (0..1).map { posicao -> adaptador.onCreateViewHolder(lista, 0).also { adaptador.onBindViewHolder(it, posicao) } }
    primeira.itemView.measure(View.MeasureSpec.makeMeasureSpec(lista.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    primeira.itemView.layout(0, 0, primeira.itemView.measuredWidth, primeira.itemView.measuredHeight)
    primeira.itemView.performClick()
    alerta(salva)
    segunda.itemView.findViewById<View>(enviar).performClick()
    alerta("Clique na Tela e Salve antes de Enviaar")

    itens[0].javaClass.getMethod("setAssinaturacliente", String::class.java).invoke(itens[0], "")
    adaptador.onBindViewHolder(primeira, 0)
    assertNull(primeira.itemView.findViewById<ImageView>(R.id.ImgAssinaturaCliente).background)
}
