/*
 * Shows a list of contract records as RecyclerView rows and turns four icons in each row into
 * navigation to other screens. onCreateViewHolder inflates the row layout and records its context.
 * ViewHolder looks up the row's views once. onBindViewHolder fills the text fields from
 * items[position] and attaches the click listeners. Two listeners build a JSON body from the
 * stored username, password and the row's termoadesaonumero, then start ImagemBase64BuscarEmpresa
 * with that body, titles, a URL and the client's e-mail and name. The other two start report
 * activities with the credentials, the contract number and idcliente.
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

import dradevio.gigaflexinternet.ContratoFidelidadeRelatorio
import dradevio.gigaflexinternet.ContratoRelatorioBandaLarga
import dradevio.gigaflexinternet.ImagemBase64BuscarEmpresa
import dradevio.gigaflexinternet.R

import java.util.ArrayList

import org.json.JSONObject

/**
 * items is the list read by position in every bind and click; username and password go into every
 * outgoing JSON body or Intent, so every row uses the same credentials.
 */
class AdapterContratos(
    private var items: ArrayList<classecontrato>,
    private var username: String,
    private var password: String
) :
    RecyclerView.Adapter<AdapterContratos.ViewHolder>() {

    /**
     * Set in onCreateViewHolder to the context of the most recently inflated row; because it is
     * lateinit, reading it before any row is created throws UninitializedPropertyAccessException.
     */
    lateinit var contextoAdapterContratos: Context

    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

        lateinit var txtnomecliente: TextView
        lateinit var txtenderecocliente: TextView
        lateinit var txtbairrocliente: TextView
        lateinit var txtcidadeendcli: TextView
        lateinit var txtemailcliente: TextView
        lateinit var txttermoadesaonumero: TextView
        lateinit var BtnFidelidade: ImageView
        lateinit var BtnRelatorioTermoAdesao: ImageView
        lateinit var BtnVerRelatorioImg: ImageView
        lateinit var BtnVerRelatorioFidelidadeImg: ImageView



        /**
         * Views are resolved once per holder, so binding a recycled row only sets text and
         * listeners without searching the view tree again.
         */
        init {
            txtnomecliente = row.findViewById(R.id.txtnomecliente)
            txtenderecocliente = row.findViewById(R.id.txtenderecocliente)
            txtbairrocliente = row.findViewById(R.id.txtbairrocliente)
            txtcidadeendcli = row.findViewById(R.id.txtcidadeendcli)
            BtnRelatorioTermoAdesao = row.findViewById(R.id.BtnRelatorioTermoAdesao)
            txtemailcliente = row.findViewById(R.id.txtemailcliente)
            txttermoadesaonumero = row.findViewById(R.id.txttermoadesaonumero)
            BtnFidelidade = row.findViewById(R.id.BtnFidelidade)
            BtnVerRelatorioImg = row.findViewById(R.id.BtnVerRelatorioImg)
            BtnVerRelatorioFidelidadeImg = row.findViewById(R.id.BtnVerRelatorioFidelidadeImg)
        }

    }

    /**
     * Listeners are reattached on every bind, replacing those set for the row's previous position;
     * each lambda captures this call's position and reads items when it is clicked.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Opens the permanence-contract image; the contract number is appended to the title, e.g.
        // termoadesaonumero "123" gives "Contrato Permanência ao Contrato: 123", and the JSON body
        // travels as the "stringjson" extra alongside urlString.
        holder.BtnVerRelatorioFidelidadeImg.setOnClickListener { btnInfoTermoadesaoView ->
            val context = btnInfoTermoadesaoView.context
            val titulo = "Contrato Permanência ao Contrato: "
            val subtitulo = "Salvo na Empresa"
            // Title with HTML entities, used in the e-mail body
            val tituloEmail = "Contrato Perman&ecirc;ncia ao Contrato: "
            val urlString =
                "https://203.0.113.10/provedor/android/Operacional_buscacontratopermanenciabase64.php"
            val termoadesaonumero = items[position].termoadesaonumero
            val emailcliente = items[position].emailcliente
            val nomecliente = items[position].nomecliente

            // Key names must match what the script at urlString reads; if termoadesaonumero is
            // null, JSONObject.put removes the key instead of storing a null value.
            val postDados = JSONObject()
            postDados.put("password", password)
            postDados.put("username", username)
            postDados.put("termoadesaonumero", termoadesaonumero)

            val stringJson = postDados.toString()
            // A failure in startActivity, such as no matching declared activity, is caught and
            // passed to meualert; the second meutoast runs as soon as startActivity returns,
            // before the new screen has done any work.
            try {
                veldetia.meutoast(btnInfoTermoadesaoView.context, "Buscando Imagem base 64 Http")
                val intent = Intent(context, ImagemBase64BuscarEmpresa::class.java)
                intent.putExtra("Titulo", titulo + termoadesaonumero)
                intent.putExtra("TituloEmail", tituloEmail + termoadesaonumero)
                intent.putExtra("Subtitulo", subtitulo)
                intent.putExtra("urlString", urlString)
                intent.putExtra("stringjson", stringJson)
                intent.putExtra("emailcliente", emailcliente)
                intent.putExtra("nomecliente", nomecliente)
                context.startActivity(intent)
                veldetia.meutoast(btnInfoTermoadesaoView.context, "Busca Imagem 64 Http concretizada")
            } catch (e: Exception) {
                veldetia.meualert(btnInfoTermoadesaoView.context, "Erro ao Buscar Imagem", e.toString(), "OK")
            }

        }


        // Same flow as the permanence button, with the adhesion-term title, e-mail title and URL,
        // so ImagemBase64BuscarEmpresa receives the same extra keys from both buttons.
        holder.BtnVerRelatorioImg.setOnClickListener { btnInfoTermoadesaoView ->
            val context = btnInfoTermoadesaoView.context
            val titulo = "Termo de Adesão: "
            val subtitulo = "Salvo na Empresa"
            // Title with HTML entities, used in the e-mail body
            val tituloEmail = "Termo de Ades&atilde;o: "
            val urlString =
                "https://203.0.113.10/provedor/android/Operacional_buscarrmoadesaoclientebase64.php"
            val termoadesaonumero = items[position].termoadesaonumero
            val emailcliente = items[position].emailcliente
            val nomecliente = items[position].nomecliente

            val postDados = JSONObject()
            postDados.put("password", password)
            postDados.put("username", username)
            postDados.put("termoadesaonumero", termoadesaonumero)

            val stringJson = postDados.toString()
            try {
                veldetia.meutoast(btnInfoTermoadesaoView.context, "Buscando Imagem base 64 Http")
                val intent = Intent(context, ImagemBase64BuscarEmpresa::class.java)
                intent.putExtra("Titulo", titulo + termoadesaonumero)
                intent.putExtra("TituloEmail", tituloEmail + termoadesaonumero)
                intent.putExtra("Subtitulo", subtitulo)
                intent.putExtra("urlString", urlString)
                intent.putExtra("stringjson", stringJson)
                intent.putExtra("emailcliente", emailcliente)
                intent.putExtra("nomecliente", nomecliente)
                context.startActivity(intent)
                veldetia.meutoast(btnInfoTermoadesaoView.context, "Busca Imagem 64 Http concretizada")
            } catch (e: Exception) {
                veldetia.meualert(btnInfoTermoadesaoView.context, "Erro ao Buscar Imagem", e.toString(), "OK")
            }

        }



        // Starts ContratoFidelidadeRelatorio with the credentials as separate extras rather than a
        // JSON body; items is read inside the try, so an out-of-range position goes to meualert
        // instead of ending the app.
        holder.BtnFidelidade.setOnClickListener {
            val context = it.context
            try {
                val termoadesaonumero = items[position].termoadesaonumero

                val intent = Intent(it.context, ContratoFidelidadeRelatorio::class.java)

                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("termoadesaonumero", termoadesaonumero)
                intent.putExtra("idcliente", items[position].idcliente)
                it.context.startActivity(intent)
            } catch (e: Exception) {
                veldetia.meualert(
                    context,
                    "Erro ao Chamar Relaório Contrato Permanência",
                    e.toString(),
                    "ok"
                )
            }
        }

        // Sends the same extras as the permanence report, but the target is
        // ContratoRelatorioBandaLarga.
        holder.BtnRelatorioTermoAdesao.setOnClickListener {
            items[position].assinaturacliente
            val context = it.context
            try {
                val termoadesaonumero = items[position].termoadesaonumero

                val intent = Intent(it.context, ContratoRelatorioBandaLarga::class.java)

                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("termoadesaonumero", termoadesaonumero)
                intent.putExtra("idcliente", items[position].idcliente)
                it.context.startActivity(intent)
            } catch (e: Exception) {
                veldetia.meualert(context, "Erro ao Chamar Relaório Termo Adesão", e.toString(), "ok")
            }
        }


        // The address joins street, number and complement with single spaces, e.g. "Rua A", "10"
        // and "" give "Rua A 10 "; any null part is printed as the text "null".
        val contrato: classecontrato = items.get(position)

        holder.txtnomecliente?.text = contrato.nomecliente
        holder.txtenderecocliente?.text =
            contrato.enderecocliente + " " + contrato.numeroendcliente + " " + contrato.complementoendcli
        holder.txtbairrocliente?.text = contrato.bairrocliente
        holder.txtcidadeendcli?.text = contrato.cidadeendcli
        holder.txtemailcliente?.text = contrato.emailcliente
        holder.txttermoadesaonumero?.text = contrato.termoadesaonumero

    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself; the row's context
     * comes from the parent's inflater, so every row records the same one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val layoutinflater = LayoutInflater.from(parent.context)
        val cellFormRow = layoutinflater.inflate(R.layout.user_list_row_contratos, parent, false)

        contextoAdapterContratos = cellFormRow.context

        return ViewHolder(cellFormRow)
    }

    /**
     * Reads the size of items directly, so any change to the list needs a matching notify call
     * before the RecyclerView draws the new rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
