/*
 * Robolectric test of the main menu. After entrar(), the action bar subtitle must show the
 * operator name and today's date. Each of the four list items must open its screen carrying the
 * operator's username and display name.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Test
    fun barraMostraOperadorEDataEOMenuAbreAsQuatroListas() {
        val menu = entrar()
        assertEquals("Operador: $NOMEOPERADOR  (${veldetia.DataSistema()})", menu.supportActionBar!!.subtitle)
        val listas = listOf(
            R.id.listaclientes to ListaClientes::class.java,
            R.id.listacontasapagar to ListaContasAPagar::class.java,
            R.id.listartestemunhas to GestaoTestemunhas::class.java,
            R.id.listaequioes to GestaoEquipes::class.java)
        // Each item is clicked on the same menu in turn, and seguir must find the screen that this
        // item started.
        for ((item, tela) in listas) {
            shadowOf(menu).clickMenuItem(item)
            val lista = seguir(menu, tela)
            assertEquals(OPERADOR, lista.intent.getStringExtra("username"))
            assertEquals(NOMEOPERADOR, lista.intent.getStringExtra("nomeoperador"))
        }
    }
}
