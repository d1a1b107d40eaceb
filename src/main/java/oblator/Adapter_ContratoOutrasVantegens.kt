/*
 * Shows a list of contract benefits in a RecyclerView, one row per item, filling each row's
 * description, original value, benefit value and final value as text. RecyclerView asks for rows
 * through onCreateViewHolder, which inflates the row layout. It then calls onBindViewHolder to
 * copy the item at that position into the holder's four views.
 */
package oblator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradevio.gigaflexinternet.R

import java.util.ArrayList

class Adapter_ContratoOutrasVantegens(private var items: ArrayList<classecontratooutrasvantagens>) : RecyclerView.Adapter<Adapter_ContratoOutrasVantegens.ViewHolder>()
{
    /**
     * Passes the parent so the layout's parameters resolve, with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {return ViewHolder(LayoutInflater.from(parent.context).inflate(dradevio.gigaflexinternet.R.layout.user_list_row_contratooutrasvantagens, parent, false))}

    /**
     * The count is read from the list held by reference, so items added to it later appear only
     * once the adapter is notified of the change.
     */
    override fun getItemCount(): Int {return items.count()}

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val vantagem = items[position]

                holder.txtdescricaobeneficio?.text = vantagem.descricaobeneficio
                holder.txtvalororiginal?.text = vantagem.valororiginal
                holder.txtvalorbeneficio?.text = vantagem.valorbeneficio
                holder.txtvalorfinal?.text = vantagem.valorfinal

    }

    /**
     * Looks up its views once when the row is created, so each rebind of a recycled row only sets
     * text.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row)
    {
        lateinit var txtdescricaobeneficio: TextView
        lateinit var txtvalororiginal: TextView
        lateinit var txtvalorbeneficio: TextView
        lateinit var txtvalorfinal: TextView

        init
        {
            txtdescricaobeneficio = row.findViewById<TextView>(R.id.txtdescricaobeneficio)
            txtvalororiginal = row.findViewById<TextView>(R.id.txtvalororiginal)
            txtvalorbeneficio = row.findViewById<TextView>(R.id.txtvalorbeneficio)
            txtvalorfinal = row.findViewById<TextView>(R.id.txtvalorfinal)
        }
    }
}
