/*
 * Lists clients in a RecyclerView, one row per `classelistaclientes` item, showing name, a
 * combined address line, neighbourhood, city, email and id. Each row has three image buttons, and
 * each starts a different activity: `DocumentosClientes`, `GestaoContratos` and
 * `GestaoTermoAditivo`. All three forward the username and password given to the adapter along
 * with the row's client id. If starting an activity throws, the exception text is shown through
 * `veldetia.meualert` instead of crashing the list.
 */
package oblator

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dradevio.gigaflexinternet.DocumentosClientes
import dradevio.gigaflexinternet.GestaoContratos
import dradevio.gigaflexinternet.GestaoTermoAditivo
import dradevio.gigaflexinternet.R

class Adapter_lista_clientes(private val items : ArrayList<classelistaclientes>,private val username : String, private val password: String) : RecyclerView.Adapter<Adapter_lista_clientes.ViewHolder>(){

    lateinit var contextoAdapter: Context

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // This is the only button that also sends the client name, under `nomecliente`. The other
        // two activities receive just the credentials and `idcliente`.
        holder.BtnFotosDocumentos.setOnClickListener {

            try{
                val intent = Intent(it.context, DocumentosClientes::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("idcliente", items[position].idcliente)
                intent.putExtra("nomecliente", items[position].nomecliente)

                // Dispara a Activity
                it.context.startActivity(intent)}
            catch (erro: Exception) {VeldeTia.veldetia.meualert(it.context,"Erro ao Chamar Lista Clientes",erro.toString(),"OK")}

        }

        // Uses the same alert title as the documents button, so a failure here cannot be told
        // apart from one there by title alone.
        holder.BtnTermoAdesao.setOnClickListener {

            try{val intent = Intent(it.context, GestaoContratos::class.java)
            intent.putExtra("username", username)
            intent.putExtra("password", password)
            intent.putExtra("idcliente", items[position].idcliente)

            // Dispara a Activity
            it.context.startActivity(intent)}
            catch (erro: Exception) {VeldeTia.veldetia.meualert(it.context,"Erro ao Chamar Lista Clientes",erro.toString(),"OK")}

        }

        // Its listener, like the other two, is reassigned on every bind and reads `items` with the
        // position captured for this bind.
        holder.BtnTermoAditivo.setOnClickListener {

            try {val intent = Intent(it.context, GestaoTermoAditivo::class.java)
            intent.putExtra("username", username)
            intent.putExtra("password", password)
            intent.putExtra("idcliente", items[position].idcliente)

            // Dispara a Activity
            it.context.startActivity(intent)}

            catch (erro: Exception) {VeldeTia.veldetia.meualert(it.context,"Erro ao Buscar Termo Aditivo",erro.toString(),"OK")}

        }

        val item = items[position]
        holder?.txtnomecliente?.text = item.nomecliente
        // Street, number and complement are joined with single spaces. For example, "Rua A", "12"
        // and an empty complement give "Rua A 12 " with a trailing space.
        holder?.txtenderecocliente?.text = item.enderecocliente+" "+items[position].numeroendcliente+" "+items[position].complementoendcli
        holder?.txtbairrocliente?.text = item.bairrocliente
        holder?.txtcidadeendcli?.text = item.cidadeendcli
        holder?.txtemailcliente?.text = item.emailcliente
        holder?.txtidcliente?.text = item.idcliente


    }

    /**
     * Inflating with `parent` but `attachToRoot` false gives the row the parent's layout params,
     * while leaving the RecyclerView to add the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var inflater = LayoutInflater.from(parent?.context).inflate(R.layout.user_list_row_lista_clientes, parent, false)
        //Para obter a o contexto de um objeto que não seja uma activity:
        contextoAdapter=inflater.context

        return ViewHolder(inflater)

    }

    /**
     * `onBindViewHolder` is called only for positions from 0 up to `items.size` minus one. An
     * empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holds all nine row views found once at creation, so rebinding a recycled row skips further
     * lookups.
     */
    class ViewHolder(row: View): RecyclerView.ViewHolder(row) {
        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocliente: TextView
        lateinit var txtbairrocliente: TextView
        lateinit var txtcidadeendcli: TextView
        lateinit var txtemailcliente: TextView
        lateinit var txtidcliente: TextView
        lateinit var BtnTermoAdesao: ImageView
        lateinit var BtnTermoAditivo: ImageView
        lateinit var BtnFotosDocumentos: ImageView

        init {
            txtnomecliente = row.findViewById(R.id.txtnomecliente)
            txtenderecocliente = row.findViewById(R.id.txtenderecocliente)
            txtbairrocliente = row.findViewById(R.id.txtbairrocliente)
            txtcidadeendcli = row.findViewById(R.id.txtcidadeendcli)
            txtemailcliente = row.findViewById(R.id.txtemailcliente)
            txtidcliente = row.findViewById(R.id.txtidcliente)
            BtnTermoAdesao = row.findViewById(R.id.BtnTermoAdesao)
            BtnTermoAditivo = row.findViewById(R.id.BtnTermoAditivo)
            BtnFotosDocumentos = row.findViewById(R.id.BtnFotosDocumentos)
        }
    }
}
