/*
 * Binds each SahulatSubmission to a row that shows only the answer controls its flags select,
 * judged against the localized yes string. The ViewHolder attaches its text and radio listeners
 * once. onBindViewHolder raises the binding flag while it loads values, so those listeners stay
 * silent during binding. Option rows rebuild their SpinnerItem list from questionOptions on every
 * bind, pass it to onListLoaded, and open a picker dialog on tap. The adapter never writes answers
 * into items itself, so listeners must update items for a later rebind to show the change.
 */
package test.andrew.wow

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valletia.covid.R
import java.util.ArrayList

/**
 * Rows of the Sahulat Bazaar questionnaire. A question whose isTextAnswer is "yes" shows a text box;
 * one whose isOptionAnswer is "yes" shows a picker of its options (question_options with its
 * question id); any other is a yes/no question. Changes are reported with the row's position in items.
 */
class SahulatQuestionAdapter(
    private val context: Context?,
    private val items: ArrayList<SahulatSubmission>,
    private val questionOptions: ArrayList<QuestionOption>,
    private val textChangeListener: TextChangeListener,
    private val itemSelectListener: ItemSelectListener
) : RecyclerView.Adapter<SahulatQuestionAdapter.ViewHolder>() {

    interface TextChangeListener {
        fun onSahulatTextChanged(s: Editable?, view: EditText?, pos: Int, statement: String)
    }

    interface ItemSelectListener : QuestionAdapter.AnswerListener {
        fun onSahulatItemSelected(view: View?, pos: Int, item: SpinnerItem?)
        fun onListLoaded(view: View?, pos: Int, items: ArrayList<SpinnerItem>?)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById<TextView>(R.id.tvQuestion)!!
        val answerInput: EditText = view.findViewById<EditText>(R.id.etAnswer)!!
        val option: TextView = view.findViewById<TextView>(R.id.tvOption)!!
        val answerGroup: RadioGroup = view.findViewById<RadioGroup>(R.id.rgAnswer)!!
        /**
         * True only inside onBindViewHolder; both listeners check it so setText, check and
         * clearCheck done while binding are not reported as user input.
         */
        var binding = false

        init {
            answerInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // adapterPosition is NO_POSITION while the row is detached or being removed,
                    // and indexing items with it would throw.
                    if (!binding && adapterPosition != RecyclerView.NO_POSITION) {
                        textChangeListener.onSahulatTextChanged(s, answerInput, adapterPosition, items[adapterPosition].questionText)
                    }
                }
            })
            // A checkedId of -1 means nothing is checked, so it is not passed on.
            answerGroup.setOnCheckedChangeListener { group, checkedId ->
                if (!binding && checkedId != -1 && adapterPosition != RecyclerView.NO_POSITION) {
                    itemSelectListener.onAnswerSelected(group, checkedId, adapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sahulat_question_item_layout, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // isTextAnswer and isOptionAnswer match this string ignoring case, but answer must equal
        // the yes or no text exactly to check a button.
        val yes = context!!.getString(R.string.yes)
        holder.binding = true
        holder.question.text = item.questionText

        holder.answerInput.visibility = if (item.isTextAnswer.equals(yes, true)) View.VISIBLE else View.GONE
        // The text is set even when the box is hidden, so a recycled row never keeps another
        // question's text.
        holder.answerInput.setText(item.answer)

        // For example, isTextAnswer "Yes" with isOptionAnswer "" shows only the text box; if both
        // flags match, the text box and the picker both show.
        val yesNo = !item.isTextAnswer.equals(yes, true) && !item.isOptionAnswer.equals(yes, true)
        holder.answerGroup.visibility = if (yesNo) View.VISIBLE else View.GONE
        when (item.answer) {
            yes -> holder.answerGroup.check(R.id.rbYes)
            context.getString(R.string.no) -> holder.answerGroup.check(R.id.rbNo)
            else -> holder.answerGroup.clearCheck()
        }

        if (item.isOptionAnswer.equals(yes, true)) {
            val options = options(item)
            itemSelectListener.onListLoaded(holder.option, position, options)
            holder.option.visibility = View.VISIBLE
            holder.option.text = if (item.selectedOption.isEmpty()) context.getString(R.string.select_option) else item.selectedOption
            // The position is read when the row is tapped, so moves since binding are respected,
            // while options stay those built in this bind.
            holder.option.setOnClickListener { v -> pickOption(v, holder.adapterPosition, options) }
        } else {
            holder.option.visibility = View.GONE
            // Removing the listener stops a recycled row from opening an earlier question's
            // picker.
            holder.option.setOnClickListener(null)
        }
        holder.binding = false
    }

    /**
     * An item with no matching question_idFk gets an empty list, and its picker dialog shows no
     * choices.
     */
    private fun options(item: SahulatSubmission): ArrayList<SpinnerItem> {
        val list = ArrayList<SpinnerItem>()
        for (option in questionOptions) {
            if (option.question_idFk == item.questionId) {
                val spinnerItem = SpinnerItem()
                spinnerItem.title = option.question_option_title
                spinnerItem.name = option.question_option_title
                spinnerItem.value = option.question_option_title
                spinnerItem.itemId = option.question_option_id.toString()
                list.add(spinnerItem)
            }
        }
        return list
    }

    private fun pickOption(view: View, position: Int, options: ArrayList<SpinnerItem>) {
        if (position == RecyclerView.NO_POSITION) return
        AlertDialog.Builder(view.context)
            .setItems(options.map { it.title ?: "" }.toTypedArray()) { _, which ->
                itemSelectListener.onSahulatItemSelected(view, position, options[which])
                // The rebind shows the new choice only if the listener has written it into
                // items[position].selectedOption.
                notifyItemChanged(position)
            }
            .show()
    }
}
