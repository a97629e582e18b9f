/*
 * The adapter never writes to items. Text edits, check changes and picker choices go out through
 * the three listeners with the row's position, and the caller updates the item. After a picker
 * choice the adapter calls notifyItemChanged so the row is bound again from that updated item.
 * Picker entries are built when the picker is clicked, by filtering the shared questionOptions by
 * the item's question id or sub-quantity id. A per-holder binding flag keeps text set during
 * binding from being reported as an edit.
 */
package test.andrew.wow

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import java.util.ArrayList

/**
 * Rows of the price-control form. Each row has a check box with the question; a text box when the
 * item's textbox is "yes"; and up to three pickers: the question's options (several may be picked)
 * when dropdown is "yes", a quantity unit when dropdown2 is "yes", and a sub quantity (the options of
 * the item's subQuantityId question) when dropdown3 is "yes". Every change is reported with the
 * row's position in items.
 */
class PriceControlAdapter(
    private val context: Context?,
    private val items: ArrayList<PriceControlItem>,
    private val questionOptions: ArrayList<QuestionOption>,
    private val textChangeListener: TextChangeListener,
    private val spinnerSelectionListener: SpinnerSelectionListener,
    private val checkChangeListener: CheckChangeListener
) : RecyclerView.Adapter<PriceControlAdapter.ViewHolder>() {

    /**
     * Called after each user edit with the live Editable, the field and the current adapter
     * position.
     */
    interface TextChangeListener {
        fun onTextChanged(editable: Editable, editText: EditText, position: Int)
    }

    /**
     * onSpinnerSelected carries the whole new selection of the first picker, which may be empty.
     * onSpinnerItemSelected serves both single pickers, so the caller tells them apart by the
     * view: tvDropdown2 or tvDropdown3.
     */
    interface SpinnerSelectionListener {
        fun onSpinnerSelected(view: View, position: Int, spinnerObjects: ArrayList<SpinnerItem>)
        fun onSpinnerItemSelected(view: View, position: Int, spinnerObject: SpinnerItem)
    }

    /**
     * Reported only for user toggles, because the listener is removed while a row is bound.
     */
    interface CheckChangeListener {
        fun onCheckChanged(compoundButton: CompoundButton, isChecked: Boolean, position: Int)
    }

    /**
     * An inner class, so the watcher can reach textChangeListener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.cbQuestion)!!
        val answerInput: EditText = view.findViewById<EditText>(R.id.etAnswer)!!
        val dropdown: TextView = view.findViewById<TextView>(R.id.tvDropdown)!!
        val dropdown2: TextView = view.findViewById<TextView>(R.id.tvDropdown2)!!
        val dropdown3: TextView = view.findViewById<TextView>(R.id.tvDropdown3)!!
        /**
         * True only inside onBindViewHolder. There the field's own setText would otherwise trigger
         * afterTextChanged and be reported as typing.
         */
        var binding = false

        init {
            // The watcher is added once per holder, not per bind, so watchers do not pile up on
            // recycled rows.
            answerInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Edits on a holder that no longer has a position are dropped.
                    if (!binding && adapterPosition != RecyclerView.NO_POSITION) {
                        textChangeListener.onTextChanged(s, answerInput, adapterPosition)
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.price_control_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Needs a non-null context, or binding throws. The flags are compared ignoring case, so
        // "YES" matches a "Yes" string.
        val yes = context!!.getString(R.string.yes)
        holder.binding = true

        // Cleared first so that setting isChecked for this item does not report a change for the
        // item the holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.questionText
        // Any non-empty checkStatus counts as checked.
        holder.checkBox.isChecked = item.checkStatus.isNotEmpty()
        holder.checkBox.setOnCheckedChangeListener { button, isChecked ->
            checkChangeListener.onCheckChanged(button, isChecked, holder.adapterPosition)
        }

        holder.answerInput.visibility = if (item.textbox.equals(yes, true)) View.VISIBLE else View.GONE
        // The text is always set, even when the field is hidden, so text from a recycled row does
        // not remain.
        holder.answerInput.setText(item.remarks)

        holder.dropdown.visibility = if (item.dropdown.equals(yes, true)) View.VISIBLE else View.GONE
        // Picked titles are joined with commas, e.g. "Rice" and "Flour" give "Rice, Flour"; a null
        // title adds an empty piece.
        holder.dropdown.text = if (item.selectedOptions.isEmpty()) context.getString(R.string.select_option)
        else item.selectedOptions.joinToString(", ") { it.title ?: "" }
        holder.dropdown.setOnClickListener { v -> pickOptions(v, holder.adapterPosition) }

        holder.dropdown2.visibility = if (item.dropdown2.equals(yes, true)) View.VISIBLE else View.GONE
        holder.dropdown2.text = if (item.quantityUnit.isEmpty()) context.getString(R.string.quantity_unit) else item.quantityUnit
        // The unit list is built at click time from the item now at that position.
        holder.dropdown2.setOnClickListener { v -> pickOne(v, holder.adapterPosition, quantityUnits(items[holder.adapterPosition])) }

        holder.dropdown3.visibility = if (item.dropdown3.equals(yes, true)) View.VISIBLE else View.GONE
        holder.dropdown3.text = if (item.subQuantity.isEmpty()) context.getString(R.string.sub_quantity) else item.subQuantity
        holder.dropdown3.setOnClickListener { v -> pickOne(v, holder.adapterPosition, subQuantities(items[holder.adapterPosition])) }

        holder.binding = false
    }

    /** The options of the item's question, titled by question_option_title. */
    private fun options(item: PriceControlItem): ArrayList<SpinnerItem> {
        // Each entry copies the question's type id as text, e.g. 3 becomes "3".
        val list = ArrayList<SpinnerItem>()
        for (option in questionOptions) {
            if (option.question_idFk == item.questionId) {
                val spinnerItem = SpinnerItem()
                spinnerItem.title = option.question_option_title
                spinnerItem.name = option.question_option_title
                spinnerItem.optionId = option.question_option_id
                spinnerItem.typeId = item.typeId.toString()
                list.add(spinnerItem)
            }
        }
        return list
    }

    /** The distinct quantity units of the item's question options, as title2. */
    private fun quantityUnits(item: PriceControlItem): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        // Keeps only the first option for each unit. For example, units kg, kg, litre give two
        // entries, and kg keeps the first option's id.
        val seen = HashSet<String>()
        for (option in questionOptions) {
            val unit = option.question_option_quantity
            // Options with a null or empty unit are skipped.
            if (option.question_idFk == item.questionId && unit != null && unit.isNotEmpty() && seen.add(unit)) {
                val spinnerItem = SpinnerItem()
                spinnerItem.title2 = unit
                spinnerItem.name = unit
                spinnerItem.optionId = option.question_option_id
                spinnerItem.typeId = item.typeId.toString()
                list.add(spinnerItem)
            }
        }
        return list
    }

    /** The options of the sub-quantity question the item points at, as title3. */
    private fun subQuantities(item: PriceControlItem): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        for (option in questionOptions) {
            // Matches the item's subQuantityId, not its questionId, so these are the options of
            // another question.
            if (option.question_idFk == item.subQuantityId) {
                val spinnerItem = SpinnerItem()
                spinnerItem.title3 = option.question_option_title
                spinnerItem.name = option.question_option_title
                spinnerItem.optionId = option.question_option_id
                spinnerItem.typeId = item.typeId.toString()
                list.add(spinnerItem)
            }
        }
        return list
    }

    /**
     * Uses the first non-null of title, title2 and title3, else an empty string.
     */
    private fun label(item: SpinnerItem): String = item.title ?: item.title2 ?: item.title3 ?: ""

    /** Several options may be picked; the picked ones replace the row's selection. */
    private fun pickOptions(view: View, position: Int) {
        // The row may have gone between the click and this call.
        if (position == RecyclerView.NO_POSITION) return
        val list = options(items[position])
        val chosen = items[position].selectedOptions
        // Options whose optionId is already in the selection start checked.
        val checked = BooleanArray(list.size) { i -> chosen.any { it.optionId == list[i].optionId } }
        AlertDialog.Builder(view.context)
            .setMultiChoiceItems(list.map { label(it) }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                val selected = ArrayList<SpinnerItem>()
                // The checked entries are collected in list order. Dismissing the dialog without
                // OK reports nothing.
                for (i in list.indices) {
                    if (checked[i]) selected.add(list[i])
                }
                // The listener runs before notifyItemChanged, so the rebind reads the selection
                // the caller just stored.
                spinnerSelectionListener.onSpinnerSelected(view, position, selected)
                notifyItemChanged(position)
            }
            .show()
    }

    /**
     * One tap reports the entry and closes the dialog. An empty list gives an empty dialog.
     */
    private fun pickOne(view: View, position: Int, list: ArrayList<SpinnerItem>) {
        if (position == RecyclerView.NO_POSITION) return
        AlertDialog.Builder(view.context)
            .setItems(list.map { label(it) }.toTypedArray()) { _, which ->
                spinnerSelectionListener.onSpinnerItemSelected(view, position, list[which])
                // Rebinds so that the picker shows the value the listener stored.
                notifyItemChanged(position)
            }
            .show()
    }
}
