/*
 * Shows a list of witness records in a RecyclerView, one row per `classetestemunhas` item.
 * `onCreateViewHolder` inflates the row layout and stores its context in `contextoAdapter`.
 * `onBindViewHolder` then uses that context to hand the row's signature string and image view to
 * `veldetia.imputarbase64toimagem`, after filling the id, name and CPF text fields. Each row's
 * call button opens the `Testemunha` activity with that row's fields, plus the username and
 * password the adapter was built with.
 */
package oblator

import VeldeTia.veldetia
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dradevio.gigaflexinternet.R
import dradevio.gigaflexinternet.Testemunha

/**
 * Rows are read from `items` by adapter position. `username` and `password` are not shown on
 * screen; they are only forwarded as intent extras.
 */
class Adapter_Testemunhas(private val items : ArrayList<classetestemunhas>,private val username : String, private val password :String): RecyclerView.Adapter<Adapter_Testemunhas.ViewHolder>() {

    lateinit var contextoAdapter: Context

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A new listener replaces the old one on every bind, so a recycled holder always opens the
        // row it was last bound to, through the `position` captured here.
        holder.BtntestemunhaChamar.setOnClickListener {

            val contexto = it.context
            val idtestemunha = items[position].idtestemunha
            val nometestemunha = items[position].nometestemunha
            val cpftestemunha = items[position].cpftestemunha

            try {

                // The extra keys are plain strings, so `Testemunha` must read them under exactly
                // these names. The signature travels under `imgassinaturasalvaempresa`.
                val intent = Intent(contexto, Testemunha::class.java).apply {

                    putExtra("password",password)
                    putExtra("username",username)
                    putExtra("idtestemunha", idtestemunha)
                    putExtra("nometestemunha", nometestemunha)
                    putExtra("cpftestemunha", cpftestemunha)
                    putExtra("imgassinaturasalvaempresa",items[position].assinaturatetemunhasalvaempresa)
                }

                contexto.startActivity(intent)
                // The toast only runs if `startActivity` returned normally. If it throws, control
                // jumps to the catch and an alert shows the exception text instead.
                veldetia.meutoast(it.context, "Chamar")

            }
            catch (erro: Exception) {veldetia.meualert(it.context, "Erro ao Camar Testemunha", erro.toString(), "OK")}

        }

        var item = items[position]
        holder?.txtidtestemunha?.text = item.idtestemunha
        holder?.txtnometestemunha?.text = item.nometestemunha
        holder?.txtcpftestemunha?.text = item.cpftestemunha


        // contextoAdapter is set in onCreateViewHolder, which the RecyclerView runs for a
        // row before binding it, so it is initialized here.
        veldetia.imputarbase64toimagem(contextoAdapter,holder.imgassinaturasalvaempresa,item.assinaturatetemunhasalvaempresa)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var inflater = LayoutInflater.from(parent?.context).inflate(R.layout.user_list_row_testemunhas, parent, false)
        //Para obter a o contexto de um objeto que não seja uma activity:
        contextoAdapter=inflater.context

        return ViewHolder(inflater)
    }

    override fun getItemCount(): Int { return items.size }

    /**
     * Each view is looked up once per inflated row, so rebinding a recycled row only sets text,
     * the image and the listener.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        lateinit var txtidtestemunha: TextView
        lateinit var txtnometestemunha : TextView
        lateinit var txtcpftestemunha: TextView
        lateinit var imgassinaturasalvaempresa : ImageView
        lateinit var BtntestemunhaChamar : ImageView

        init {
            txtidtestemunha = row.findViewById(R.id.txtidtestemunha)
            txtnometestemunha = row.findViewById(R.id.txtnometestemunha)
            txtcpftestemunha = row.findViewById(R.id.txtcpftestemunha)
            imgassinaturasalvaempresa = row.findViewById(R.id.imgassinaturasalvaempresa)
            BtntestemunhaChamar = row.findViewById(R.id.BtntestemunhaChamar)
        }
    }

}
