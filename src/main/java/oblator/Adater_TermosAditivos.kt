/*
 * Shows a list of classetermoaditivo records as rows of R.layout.user_list_row_termosaditivos, and
 * gives each row two image buttons that start activities. The username, password and idcliente
 * passed to the constructor are shared by every row and sent on through Intent extras. One button
 * puts username, password and the row's term number into a JSON string and sends it with a URL to
 * ImagemBase64BuscarEmpresa. The other sends the same values, plus idcliente, as separate extras
 * to TermoAditivoRelatorio.
 */
package oblator

import VeldeTia.veldetia

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.ImagemBase64BuscarEmpresa
import dradevio.gigaflexinternet.R
import dradevio.gigaflexinternet.TermoAditivoRelatorio

import java.util.ArrayList

import org.json.JSONObject

/**
 * The adapter keeps the list it was given, and getItemCount reads items.size on every call.
 */
class Adater_TermosAditivos (private var items : ArrayList<classetermoaditivo> ,private var username : String,private var password : String,private var idcliente : String) : RecyclerView.Adapter<Adater_TermosAditivos.ViewHolder>() {

    /**
     * Each inflated row looks up its eight views once here, so later binds reuse them without
     * calling findViewById again.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        lateinit var txtnomecliente : TextView
        lateinit var txtenderecocobranca : TextView
        lateinit var txtenderecoinstalacao : TextView
        lateinit var BtnRelatorioTermoAditivo : ImageView
        lateinit var txtemailcliente : TextView
        lateinit var txttermoadesaonumero : TextView
        lateinit var txttermoaditivonumero : TextView
        lateinit var BtnVerTermoAditivoSalvoEmpresa : ImageView
        init {
            txtnomecliente = row.findViewById(R.id.txtnomecliente)
            txtenderecocobranca = row.findViewById(R.id.txtenderecocobranca)
            txtenderecoinstalacao = row.findViewById(R.id.txtenderecoinstalacao)
            BtnRelatorioTermoAditivo = row.findViewById(R.id.BtnRelatorioTermoAditivo)
            txtemailcliente = row.findViewById(R.id.txtemailcliente)
            txttermoadesaonumero = row.findViewById(R.id.txttermoadesaonumero)
            txttermoaditivonumero = row.findViewById(R.id.txttermoaditivonumero)
            BtnVerTermoAditivoSalvoEmpresa = row.findViewById(R.id.BtnVerTermoAditivoSalvoEmpresa)
        }
    }
    /**
     * Listeners are set again on each bind, and setOnClickListener replaces the previous one, so a
     * recycled row keeps only the handlers from its latest bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.BtnVerTermoAditivoSalvoEmpresa.setOnClickListener {
            val context = it.context
            // The record's fields are read when the button is clicked, not when the row is bound.
            var termoaditivoNumero : String = items[position].termoaditivonumero
            var emailcliente : String = items[position].emailcliente
            var clienteNome : String = items[position].nomecliente

            // The JSON object has exactly three keys, and it reaches the next activity as the
            // plain "stringjson" string extra.
            val jsonStr = JSONObject()
            jsonStr.put("password", password)
            jsonStr.put("username", username)
            jsonStr.put("termoaditivonumero", termoaditivoNumero)
            var strJson = jsonStr.toString()
            var urlString = "https://203.0.113.10/empresa/android/Operacional_buscarrmoaditivoclientebase64.php"
            // If startActivity throws, the exception text goes to veldetia.meualert and the second
            // meutoast call is skipped.
            try {
                veldetia.meutoast(it.context,"Buscando Imagem base 64 Http")
                val intent = Intent ( context, ImagemBase64BuscarEmpresa::class.java )
                // For term number "57", both titles become "Termo Aditivo: 57".
                intent.putExtra( "Titulo" , "Termo Aditivo: $termoaditivoNumero")
                intent.putExtra( "TituloEmail" , "Termo Aditivo: $termoaditivoNumero")
                intent.putExtra( "Subtitulo" , "Salvo na Empresa")
                intent.putExtra( "urlString" , urlString)
                intent.putExtra( "stringjson" , strJson)
                intent.putExtra( "emailcliente" , emailcliente)
                intent.putExtra( "nomecliente" , clienteNome)
                context.startActivity(intent)
                veldetia.meutoast(it.context,"Busca Imagem 64 Http concretizada")
            }catch (erro : Exception){
                veldetia.meualert(it.context,"Erro ao Buscar Imagem" , erro.toString() , "OK")
            }
        }
        holder.BtnRelatorioTermoAditivo.setOnClickListener {
            val context = it.context
            // items[position] is read inside the try, so an IndexOutOfBoundsException leads to the
            // alert instead of a crash.
            try {
                var termoaditivoNumero : String = items[position].termoaditivonumero
                val intent = Intent(it.context, TermoAditivoRelatorio::class.java)
                // Each value is sent as its own extra, not packed into JSON like the other
                // button's data.
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("termoaditivonumero", termoaditivoNumero)
                intent.putExtra("idcliente", idcliente)

                it.context.startActivity(intent)
            }catch (erro : Exception){
                veldetia.meualert(context , "Erro ao Buscar Relatório Termo Aditivo" , erro.toString() , "ok")
            }
        }

        val termosaditivos = items[position]
        holder.txtnomecliente?.text = termosaditivos.nomecliente
        holder.txtenderecocobranca?.text = termosaditivos.enderecocobranca
        holder.txtenderecoinstalacao?.text = termosaditivos.enderecoinstalacao
        holder.txtemailcliente?.text = termosaditivos.emailcliente
        holder.txttermoadesaonumero?.text = termosaditivos.termoadesaonumero
        holder.txttermoaditivonumero?.text = termosaditivos.termoaditivonumero
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val converter = LayoutInflater.from(parent.context)
        val cellForRow = converter.inflate ( R.layout.user_list_row_termosaditivos , parent, false )
        return ViewHolder ( cellForRow )
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
