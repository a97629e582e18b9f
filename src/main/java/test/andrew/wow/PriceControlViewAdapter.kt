/*
 * Fills read-only rows from PriceControlItem values, one row per item. Each of the three answer
 * views is shown only when its text is not blank. The question falls back to the item's title when
 * the question text is empty.
 */
package test.andrew.wow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import java.util.ArrayList

/**
 * Read-only rows of a price-control visit: the question, the response given, the options picked
 * and the remarks. Empty parts are hidden.
 */
class PriceControlViewAdapter(
    private val context: Context,
    private val items: ArrayList<PriceControlItem>
) : RecyclerView.Adapter<PriceControlViewAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById<TextView>(R.id.tvQuestion)!!
        val response: TextView = view.findViewById<TextView>(R.id.tvResponse)!!
        val options: TextView = view.findViewById<TextView>(R.id.tvOptions)!!
        val remarks: TextView = view.findViewById<TextView>(R.id.tvRemarks)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the constructor's context rather than the parent's.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.price_control_view_item_layout, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.question.text = if (item.questionText.isNullOrEmpty()) item.title else item.questionText
        show(holder.response, item.response)
        // Joins each picked option's name with commas. With no options the text is empty, so the
        // view is hidden.
        show(holder.options, item.selectedOptions.joinToString(", ") { it.name ?: "" })
        // The remarks label and the remarks are joined by one space, e.g. "Note" and "late" give
        // "Note late"; empty remarks hide the view.
        show(holder.remarks, if (item.remarks.isNullOrEmpty()) "" else item.remarksLabel + " " + item.remarks)
    }

    private fun show(view: TextView, text: String?) {
        view.text = text
        // Whitespace-only text hides the view as well.
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
