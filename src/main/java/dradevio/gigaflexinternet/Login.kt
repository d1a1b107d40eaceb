/*
 * Authenticates an operator against a remote login endpoint and, on success, opens the menu
 * activity with the operator's credentials. The login button first checks that both fields are
 * filled and that the network permissions are granted. Then logonChek posts the username and
 * password as JSON, and retornologon handles the reply. On status "ok" the returned user id goes
 * into a top-level variable, and chamamenu copies the typed credentials into the other top-level
 * variables before starting ClienteGigaflexMenu with them as extras. onCreate also shows the
 * installed version name.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import org.json.JSONObject

/**
 * These top-level variables are visible across the package. Apart from the version label, they
 * stay empty until a successful login fills them.
 */
var AppVersaao : String = "Versão: " // atribuicao no onCreate
var idusuariouniredePublicologado = "" // setado no login
// usuario e senha do operador logado
var nomeusuariologado      = ""
var senhausuariologado = ""

class Login : AppCompatActivity() {

    lateinit var contexto : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        contexto = this

        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // If the package lookup throws, the label keeps only the "Versão: " prefix.
            AppVersaao = "Versão: " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.TxtVersaoApp).text = AppVersaao

        //---------------------------- coloca a barra superior na tela com titulo
        val actionBar = supportActionBar
        actionBar!!.title = "Operacional Netexemplo"
        actionBar.subtitle = "Login Operador"
        actionBar.elevation = 4.0F

        //---------------------------- ao aperta o botao login consiste e atualiza operador usado nas rotinas
        val btnlogin=findViewById<Button>(R.id.btnlogin)
        btnlogin.setOnClickListener {
            if (findViewById<EditText>(R.id.username).text.length == 0) {
                Toast.makeText(this, "Informe Seu Nome de Usuario", Toast.LENGTH_LONG).show()
            } else if (findViewById<EditText>(R.id.password).text.length == 0){
                Toast.makeText(this, "Informe Sua Senha Pessoal", Toast.LENGTH_LONG).show()
            } else if (!(checkPermission())){
                Toast.makeText(this, "Sem permissao de acesso a Web. Tende de Novo...", Toast.LENGTH_LONG).show()
            } else {
                logonChek()
            }
        }
    } // fim do create

    fun logonChek(){

        val obj = JSONObject()
        obj.put("password",findViewById<EditText>(R.id.password).text)
        obj.put("username",findViewById<EditText>(R.id.username).text)

        val url = "https://203.0.113.10/netexemplo/android/loginandroidoperacional.php"

        val dados = obj.toString()
        veldetia.sendHTTPData(contexto,url, dados,this::retornologon)

    }

    /**
     * A non-null reply must be one JSON object with sucesso and mensagemerro. On success it must
     * also carry nomeoperador and idusuariounirede. Invalid JSON or a missing key throws, and the
     * catch below shows the error in an alert.
     */
    fun retornologon(resultado: String?) {

        try {
            if (resultado == null) {
                Toast.makeText(contexto, "Falha na Conexao...", Toast.LENGTH_LONG).show()
                return
            } else {

                val objjson = JSONObject(resultado)
                val sucesso         : String  = objjson.getString("sucesso")
                val mensagemerro    : String  = objjson.getString("mensagemerro")

                // Any status other than exactly "ok" shows the server message and leaves the
                // operator on the login screen.
                if (sucesso != "ok"){
                    Toast.makeText(contexto, mensagemerro, Toast.LENGTH_LONG).show()
                    return
                } else {
                    Toast.makeText(contexto, "LOGADO COM SUCESSO!!!", Toast.LENGTH_LONG).show()
                    val nomeoperador: String = objjson.getString("nomeoperador")
                    // The id is stored before chamamenu runs, so it is already set when the menu
                    // starts.
                    idusuariouniredePublicologado = objjson.getString("idusuariounirede")
                    chamamenu(nomeoperador)
                }

            }
        } catch (e: Exception) {
            veldetia.meualert(contexto,"finalizando logon",e.toString(),"OK")
        }

    } // fim do retorno do login

    fun chamamenu(nomeoperador: String) {
        //nomeusuariologado e senhausuariologado ficam no topo deste arquivo
        nomeusuariologado       = findViewById<EditText>(R.id.username).text.toString()
        senhausuariologado      = findViewById<EditText>(R.id.password).text.toString()
        try {
            val myIntent = Intent(this, ClienteGigaflexMenu::class.java)
            myIntent.putExtra("username", findViewById<EditText>(R.id.username).text.toString())
            myIntent.putExtra("password", findViewById<EditText>(R.id.password).text.toString())
            myIntent.putExtra("nomeoperador", nomeoperador)
            startActivity(myIntent)
        } catch (e: Exception) {
            veldetia.meualert(contexto, "Erro ao Chamar Menu", e.toString(), "OK")
        }
    }

    fun checkPermission(): Boolean {
        val internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
        val networkstate = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)

        // Both permissions must be granted. If either is missing, a request is raised and false is
        // returned.
        if (internet == PackageManager.PERMISSION_GRANTED && networkstate == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // sem permissao: pede ao usuario
        requerepermissao()
        return false
    }

    fun requerepermissao() {
        // Both permissions are requested together under request code 1. The answer only takes
        // effect on the next press of the login button.
        val REQUEST_WEB_PERMISSIONS = 1
        val PERMISSIONS_WEB = arrayOf<String>(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
        ActivityCompat.requestPermissions(this, PERMISSIONS_WEB, REQUEST_WEB_PERMISSIONS)
    }
}
