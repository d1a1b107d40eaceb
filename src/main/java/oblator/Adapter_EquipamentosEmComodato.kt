/*
 * Lists equipment entries of a contract in a RecyclerView, one row per item, showing its type
 * description, serial and value as text. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder from the item at the given position, the same flow as the benefits adapter.
 */
package oblator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.R

import java.util.ArrayList

class Adapter_EquipamentosEmComodato(private var items: ArrayList<classecontratoequipamentoscomodato>) : RecyclerView.Adapter<Adapter_EquipamentosEmComodato.ViewHolder>()
{
    /**
     * The row is inflated against the parent but not attached, since RecyclerView adds it to the
     * list itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {return ViewHolder(LayoutInflater.from(parent.context).inflate(dradevio.gigaflexinternet.R.layout.user_list_row_equipamentosemcomodato, parent, false))}

    /**
     * The count comes from the list held by reference, so changes to that list show only after the
     * adapter is notified.
     */
    override fun getItemCount(): Int {return items.count()}

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val equipamento = items[position]

                holder.txtdescricaotipoequipamento?.text = equipamento.descricaotipoequipamento
                holder.txtserialequipamento?.text = equipamento.serialequipamento
                holder.txtvalorequipamento?.text = equipamento.valorequipamento

    }

    /**
     * Views are found once per holder in init and reused each time the row is rebound to another
     * position.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row)
    {
        lateinit var txtdescricaotipoequipamento: TextView
        lateinit var txtserialequipamento: TextView
        lateinit var txtvalorequipamento: TextView

        init
        {
            txtdescricaotipoequipamento = row.findViewById<TextView>(R.id.txtdescricaotipoequipamento)
            txtserialequipamento = row.findViewById<TextView>(R.id.txtserialequipamento)
            txtvalorequipamento = row.findViewById<TextView>(R.id.txtvalorequipamento)
        }
    }
}
