/*
 * Shows a list of records in a RecyclerView, one inflated row per item, and opens the
 * DocumentoContasAPagar screen when a row's image is tapped. onCreateViewHolder inflates the row
 * layout, and ViewHolder looks up the row's views once. onBindViewHolder then copies each field of
 * the item at that position into those views. It also sets a click listener that packs the same
 * fields, plus the constructor's username and password, into an Intent. getItemCount ties the
 * number of rows to the size of items, which is read by index throughout.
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

import dradevio.gigaflexinternet.DocumentoContasAPagar
import dradevio.gigaflexinternet.R

import java.util.ArrayList

/**
 * items is read by position in binding and click handling; username and password are never shown
 * and are only forwarded as Intent extras.
 */
class AdapterContasaPagar(private val items: ArrayList<classecontasapagar>,
                          private val username: String,
                          private val password: String,
) : RecyclerView.Adapter<AdapterContasaPagar.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so reading it before the first row is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contextoAdapter: Context

    /**
     * Runs whenever a row is shown or recycled, so the click listener is replaced and every text
     * field is overwritten on each bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The lambda uses the position value from this bind and reads items at that index only
        // when the image is tapped.
        holder.BtnFotosDocumentosCP.setOnClickListener {
            // Any exception while building or starting the Intent is shown to the user in an alert
            // with the exception text, instead of propagating.
            try {
                val intent = Intent(it.context, DocumentoContasAPagar::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                // The extra keys are the names the receiving screen must read; note that the
                // item's valor field travels under "valordocumento".
                intent.putExtra("iddocumento", items.get(position).iddocumento)
                intent.putExtra("operadorcp", items.get(position).operadorcp)
                intent.putExtra("dataregistro", items.get(position).dataregistro)
                intent.putExtra("documentonumero", items.get(position).documentonumero)
                intent.putExtra("datadocumento", items.get(position).datadocumento)
                intent.putExtra("fornecedor", items.get(position).fornecedor)
                intent.putExtra("grupo", items.get(position).grupo)
                intent.putExtra("subgrupo", items.get(position).subgrupo)
                intent.putExtra("veiculo", items.get(position).veiculo)
                intent.putExtra("anatelsise", items.get(position).anatelsise)
                intent.putExtra("investimento", items.get(position).investimento)
                intent.putExtra("pagamentolink", items.get(position).pagamentolink)
                intent.putExtra("observacao", items.get(position).observacao)
                intent.putExtra("despesaveiculo", items.get(position).despesaveiculo)
                intent.putExtra("valordocumento", items.get(position).valor)
                it.context.startActivity(intent)
            } catch (ex: Exception) {
                veldetia.meualert(it.context, "Erro ao Chamar Lista Clientes", ex.toString(), "OK")
            }
        }

        // The item is fetched once here for text binding, separately from the lookups inside the
        // click listener.
        val p1 = items.get(position)
        holder.txtoperadorcp?.text = p1.operadorcp
        holder.txtdataregistro?.text = p1.dataregistro
        holder.txtiddocumento?.text = p1.iddocumento
        holder.txtdocumentonumero?.text = p1.documentonumero
        holder.txtdatadocumento?.text = p1.datadocumento
        holder.txtfornecedor?.text = p1.fornecedor
        holder.txtgrupo?.text= p1.grupo
        holder.txtsubgrupo?.text = p1.subgrupo
        holder.txtveiculo?.text = p1.veiculo
        holder.txtanatelsise?.text = p1.anatelsise
        holder.txtinvestimento?.text= p1.investimento
        holder.txtpagamentolink?.text = p1.pagamentolink
        holder.txtobservacao?.text = p1.observacao
        holder.txtdespesaveiculo?.text = p1.despesaveiculo
        holder.txtvalordocumento?.text = p1.valor
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the returned view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.user_list_row_contasapagar, parent, false)
        // Holds the context of the most recently inflated row.
        contextoAdapter = cellForRow.context
        return ViewHolder(cellForRow)
    }

    /**
     * Caches the row's child views once per inflated row, so binding does no findViewById calls.
     */
    class ViewHolder (row: View): RecyclerView.ViewHolder(row) {

        lateinit var txtoperadorcp: TextView
        lateinit var txtdataregistro: TextView
        lateinit var txtiddocumento: TextView
        lateinit var txtdocumentonumero: TextView
        lateinit var txtdatadocumento: TextView
        lateinit var txtfornecedor: TextView
        lateinit var txtgrupo: TextView
        lateinit var txtsubgrupo: TextView
        lateinit var txtveiculo: TextView
        lateinit var txtanatelsise: TextView
        lateinit var txtinvestimento: TextView
        lateinit var txtpagamentolink: TextView
        lateinit var txtobservacao: TextView
        lateinit var BtnFotosDocumentosCP: ImageView
        lateinit var txtvalordocumento: TextView
        lateinit var txtdespesaveiculo: TextView

        init {
            // This field is filled from the layout id txtoperador, whose name differs from the
            // field's.
            txtoperadorcp = row.findViewById<TextView>(R.id.txtoperador)
            txtdataregistro = row.findViewById<TextView>(R.id.txtdataregistro)
            txtiddocumento = row.findViewById<TextView>(R.id.txtiddocumento)
            txtdocumentonumero = row.findViewById<TextView>(R.id.txtdocumentonumero)
            txtdatadocumento = row.findViewById<TextView>(R.id.txtdatadocumento)
            txtfornecedor = row.findViewById<TextView>(R.id.txtfornecedor)
            txtgrupo = row.findViewById<TextView>(R.id.txtgrupo)
            txtsubgrupo = row.findViewById<TextView>(R.id.txtsubgrupo)
            txtveiculo = row.findViewById<TextView>(R.id.txtveiculo)
            txtanatelsise = row.findViewById<TextView>(R.id.txtanatelsise)
            txtinvestimento = row.findViewById<TextView>(R.id.txtinvestimento)
            txtpagamentolink = row.findViewById<TextView>(R.id.txtpagamentolink)
            txtobservacao = row.findViewById<TextView>(R.id.txtobservacao)
            // From here on, the type argument is inferred from the property type instead of being
            // written out.
            BtnFotosDocumentosCP = row.findViewById(R.id.BtnFotosDocumentosCP)
            txtvalordocumento = row.findViewById(R.id.txtvalordocumento)
            txtdespesaveiculo = row.findViewById(R.id.txtdespesaveiculo)
        }
    }

    /**
     * An empty items list yields zero rows, so onBindViewHolder is never called.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
