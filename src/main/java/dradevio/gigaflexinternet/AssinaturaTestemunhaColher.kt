/*
 * Collects a witness signature drawn on a full-screen SignatureView and returns it to the starting
 * activity as base64 text under the extra "assinatura" with RESULT_OK. Its toolbar handles only
 * save and clear; it inflates the same menu resource as AssinaturaColher, so any other item falls
 * through to the superclass.
 */
package dradevio.gigaflexinternet

import VeldeTia.veldetia
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import pacoterotinas.SignatureView

class AssinaturaTestemunhaColher : AppCompatActivity() {

    lateinit var meudesenho: SignatureView
    lateinit var contexto: Context
    lateinit var assinaturatestemunhasalva:String
    var nometestemunha:String = ""




    public fun salvarassinatura(c:Context){

        // Encoding happens outside the try, so an exception from it is not turned into the alert.
        var meubitmap:String = meudesenho!!.gerabase64();


        try {
            val returnIntent = Intent()
            returnIntent.putExtra("assinatura", meubitmap)
            setResult(RESULT_OK, returnIntent)
            finish()
        }catch (ex:Exception){
            veldetia.meualert(c,"Erro Salvando Assinatura","Assine antes de Salvar (" + ex+")","OK")
        }

    }

    public fun zerarassinatura(c:Context){
        meudesenho!!.clear()

    }

    public fun ZerarBitmap(){}

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        menuInflater.inflate(R.menu.toolbar_menu_assinatura, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item!!.getItemId()

        if (id == R.id.salvarassinatura) {
            salvarassinatura(contexto!!)
            return true
        }

        if (id == R.id.zerarassinatura) {
            zerarassinatura(contexto!!)
            return true
        }

        return super.onOptionsItemSelected(item)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        meudesenho = SignatureView(this,null)
        setContentView(meudesenho!!)
        contexto = this

        // getStringExtra returns null for a missing extra, and toString on null gives the text
        // "null", so a missing nometestemunha shows "null - Colher Assinatura" as the title
        // instead of throwing.
        assinaturatestemunhasalva = intent.getStringExtra("assinaturatestemunhasalva").toString();
        nometestemunha = intent.getStringExtra("nometestemunha").toString();

        getSupportActionBar()!!.setTitle(nometestemunha + " - Colher Assinatura");
        getSupportActionBar()!!.setSubtitle("Assinatura");

    }

}
