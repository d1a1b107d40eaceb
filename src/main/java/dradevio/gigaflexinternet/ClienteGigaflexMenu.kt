/*
 * Serves as the operator's main menu: it receives username, password and nomeoperador from its
 * starter and opens four list activities from toolbar items. Each of those activities gets the
 * same three extras from this activity's fields.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

class ClienteGigaflexMenu : AppCompatActivity() {

    lateinit var contexto: Context
    public var username:String = ""
    public var password:String = ""
    public var nomeoperador:String = "AAAA"
    /**
     * Each of the four launcher methods copies the three fields into a fresh Intent; onCreate must
     * have filled them first, or the defaults are sent.
     */
    public fun chamalistaequipes(){

        var chamaactivity = Intent(this, GestaoEquipes::class.java)
        chamaactivity.putExtra("username",username)
        chamaactivity.putExtra("password",password)
        chamaactivity.putExtra("nomeoperador",nomeoperador)
        startActivity(chamaactivity)
    }

    public fun chamarlistaclientes(){
        var chamaactivityListaClientes = Intent(this, ListaClientes::class.java)
        chamaactivityListaClientes.putExtra("username",username)
        chamaactivityListaClientes.putExtra("password",password)
        chamaactivityListaClientes.putExtra("nomeoperador",nomeoperador)
        startActivity(chamaactivityListaClientes)
    }

    public fun chamarlistacontasapagar(){
        var chamaactivity = Intent(this, ListaContasAPagar::class.java)
        chamaactivity.putExtra("username",username)
        chamaactivity.putExtra("password",password)
        chamaactivity.putExtra("nomeoperador",nomeoperador)
        startActivity(chamaactivity)
    }


    public fun chamarlistaTestemunha(){
        var chamaactivity = Intent(this, GestaoTestemunhas::class.java)
        chamaactivity.putExtra("username",username)
        chamaactivity.putExtra("password",password)
        chamaactivity.putExtra("nomeoperador",nomeoperador)
        startActivity(chamaactivity)
    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Item ids not matched here fall through to the superclass implementation and its result.
        when (item!!.itemId) {
            R.id.listaclientes -> {
                chamarlistaclientes()
                return true
            }

            R.id.listacontasapagar -> {
                chamarlistacontasapagar()
                return true
            }



            R.id.listartestemunhas -> {
                chamarlistaTestemunha()
                return true
            }

            R.id.listaequioes -> {
                chamalistaequipes()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cliente_gigaflex_menu)
        contexto = this

        // All three extras are required; a missing one makes !! throw in onCreate, and once
        // onCreate completes the "AAAA" default of nomeoperador has been replaced.
        username = getIntent().getStringExtra("username")!!;
        password = getIntent().getStringExtra("password")!!;
        nomeoperador = getIntent().getStringExtra("nomeoperador")!!;

        getSupportActionBar()!!.setTitle("Suporte Exemplonet");
        // The subtitle is built once here, so the date from DataSistema shows the value at
        // creation and is not refreshed by this code while the activity stays open.
        getSupportActionBar()!!.setSubtitle("Operador: " + nomeoperador + "  (" + veldetia.DataSistema()+')');
        getSupportActionBar()!!.setElevation(4f);
    }
}
