/*
 * Robolectric tests of the login screen. A valid operator reaches the menu, with name and password
 * passed on as extras. Empty fields and a wrong password are each refused with a toast and start
 * no activity. A login without network permission asks for it. The first two tests open the screen
 * through Hospedeiro.abrirLauncher(), and the third starts the services and builds Login directly.
 */
package dradevio.gigaflexinternet

import android.view.View
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun operadorEntraEChegaAoMenuComAVersaoNaTela() {
        val login = Hospedeiro.abrirLauncher()
        assertEquals("Versão: 1.0", login.findViewById<TextView>(R.id.TxtVersaoApp).text.toString())
        login.findViewById<EditText>(R.id.username).setText(OPERADOR)
        login.findViewById<EditText>(R.id.password).setText(SENHA)
        clicar(login, R.id.btnlogin)
        toast("LOGADO COM SUCESSO!!!")
        val menu = seguir(login, ClienteGigaflexMenu::class.java)
        assertEquals(NOMEOPERADOR, menu.intent.getStringExtra("nomeoperador"))
        assertEquals(SENHA, menu.intent.getStringExtra("password"))
        // The login must also leave the operator id in the top-level
        // idusuariouniredePublicologado, which is read here after the menu opens.
        assertEquals("7", idusuariouniredePublicologado)
    }

    @Test
    fun camposVaziosESenhaErradaNaoEntram() {
        val login = Hospedeiro.abrirLauncher()
        clicar(login, R.id.btnlogin)
        toast("Informe Seu Nome de Usuario")
        login.findViewById<EditText>(R.id.username).setText(OPERADOR)
        clicar(login, R.id.btnlogin)
        toast("Informe Sua Senha Pessoal")
        login.findViewById<EditText>(R.id.password).setText("errada")
        clicar(login, R.id.btnlogin)
        toast("Usuário ou senha inválidos")
        // None of the three refused attempts may have started another activity.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun semPermissaoDeRedePedeAoUsuario() {
        Hospedeiro.ligarServicos()
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText(OPERADOR)
        login.findViewById<EditText>(R.id.password).setText(SENHA)
        login.findViewById<View>(R.id.btnlogin).performClick()
        toast("Sem permissao de acesso a Web. Tende de Novo...")
        // After showing the toast, the screen must request the permission with request code 1.
        assertEquals(1, shadowOf(login).lastRequestedPermission.requestCode)
    }
}
