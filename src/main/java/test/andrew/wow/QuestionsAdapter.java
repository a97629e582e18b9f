/*
 * Binds each question to one of two row modes, chosen by whether optionsOf finds any options for
 * its question_id. A row with no options gets a Yes/No radio group whose checked id is kept in
 * checkedIds. A row with options gets a tappable text that opens a multi-choice dialog whose ticks
 * are kept in pickedOptions. Both maps are keyed by row position and restored on every bind, so
 * recycled rows show their own answers. The dialog edits a copy of the saved ticks and only
 * commits it, updates the text and calls OptionsSelectListener when Done is pressed.
 */
package test.andrew.wow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.R;

import java.util.ArrayList;

/**
 * The questionnaire of a form whose questions may offer several answer options (sync
 * data.question_options). A question with options gets an option picker (several may be chosen),
 * reported to the {@link OptionsSelectListener}; a question without options gets the Yes/No radio
 * group, reported to the {@link QuestionAdapter.AnswerListener}. Positions are indexes in the list
 * given to the adapter.
 */
public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionHolder> {

    /** Receives the options picked for the question at {@code position}. */
    public interface OptionsSelectListener {
        void onOptionsSelected(View view, int position, ArrayList<SpinnerItem> options);
    }

    private final Context context;
    private final ArrayList<QuestionObject> questions;
    private final OptionsSelectListener optionsListener;
    private final QuestionAdapter.AnswerListener answerListener;
    private final ArrayList<QuestionOption> questionOptions;
    /**
     * Checked radio id per row position for rows without options; a missing key means the question
     * is unanswered.
     */
    private final SparseIntArray checkedIds = new SparseIntArray();
    /**
     * Per row position, one tick flag per option, in the order optionsOf returns them; written
     * only when the dialog's Done is pressed.
     */
    private final SparseArray<boolean[]> pickedOptions = new SparseArray<>();

    public QuestionsAdapter(Context context, ArrayList<QuestionObject> questions,
                            OptionsSelectListener optionsListener,
                            QuestionAdapter.AnswerListener answerListener,
                            ArrayList<QuestionOption> questionOptions) {
        this.context = context;
        this.questions = questions;
        this.optionsListener = optionsListener;
        this.answerListener = answerListener;
        // A null option list becomes empty, so every question then gets the radio group and
        // optionsOf has a list to scan.
        this.questionOptions = questionOptions == null ? new ArrayList<QuestionOption>() : questionOptions;
    }

    /** The options of one question as pick-list rows: name = option title, id = option id. */
    private ArrayList<SpinnerItem> optionsOf(QuestionObject question) {
        // Rebuilt on each bind by scanning every option, so items follow the order of
        // questionOptions. Example: options 21 and 22 with question_idFk 7 give, for question 7,
        // items with index 0 and 1, id "21" and "22", optionId 21 and 22, and each option's
        // quantity in title2.
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (QuestionOption option : questionOptions) {
            if (option.question_idFk == question.getQuestionId()) {
                SpinnerItem item = new SpinnerItem();
                item.setIndex(items.size());
                item.name = option.question_option_title;
                item.id = String.valueOf(option.question_option_id);
                item.optionId = option.question_option_id;
                item.title2 = option.question_option_quantity;
                items.add(item);
            }
        }
        return items;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.question_item_layout, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionHolder holder, int position) {
        QuestionObject question = questions.get(position);
        holder.questionText.setText(question.getQuestionText());
        final ArrayList<SpinnerItem> options = optionsOf(question);
        // Detached before the saved state is restored, so check or clearCheck below does not fire
        // the previous binding's listener and store or report an answer under the wrong row.
        holder.answerGroup.setOnCheckedChangeListener(null);
        if (options.isEmpty()) {
            // A recycled row may have been an option row, so its options text is hidden and its
            // click handler is dropped.
            holder.optionsText.setVisibility(View.GONE);
            holder.optionsText.setOnClickListener(null);
            holder.answerGroup.setVisibility(View.VISIBLE);
            int checked = checkedIds.get(position, -1);
            if (checked == -1) {
                holder.answerGroup.clearCheck();
            } else {
                holder.answerGroup.check(checked);
            }
            holder.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Read when the answer changes, not captured at bind, so an answer on a row
                    // that has moved since binding is stored under its current index. A row that
                    // is gone is ignored, and so is the -1 that clearCheck sends.
                    int row = holder.getAdapterPosition();
                    if (row == RecyclerView.NO_POSITION || checkedId == -1) {
                        return;
                    }
                    checkedIds.put(row, checkedId);
                    answerListener.onAnswerSelected(group, checkedId, row);
                }
            });
        } else {
            holder.answerGroup.setVisibility(View.GONE);
            holder.optionsText.setVisibility(View.VISIBLE);
            // The question's description is the hint when it is non-empty, otherwise the
            // select_options text; the hint shows while nothing is picked.
            holder.optionsText.setHint(question.getDescription() != null && question.getDescription().length() > 0
                    ? question.getDescription() : context.getString(R.string.select_options));
            // Rebuilt from the saved ticks; with none saved the text is empty and the hint
            // appears.
            holder.optionsText.setText(joinPicked(options, pickedOptions.get(position)));
            holder.optionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the option list built for this bind, whose order matches the saved
                    // tick array.
                    showOptionsDialog(holder, options);
                }
            });
        }
    }

    private void showOptionsDialog(final QuestionHolder holder, final ArrayList<SpinnerItem> options) {
        // Read at tap time; a row no longer in the adapter opens no dialog.
        final int row = holder.getAdapterPosition();
        if (row == RecyclerView.NO_POSITION) {
            return;
        }
        boolean[] previous = pickedOptions.get(row);
        // The dialog edits a copy, so ticks changed and then cancelled leave the saved picks
        // untouched; with nothing saved yet, every option starts unticked.
        final boolean[] checked = previous == null ? new boolean[options.size()] : previous.clone();
        String[] names = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            names[i] = options.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(questions.get(row).getQuestionText())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the working copy changes until Done is pressed.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Done stores the copy as the row's picks.
                        pickedOptions.put(row, checked);
                        ArrayList<SpinnerItem> picked = new ArrayList<>();
                        // Picked items follow option order, not the order they were tapped.
                        for (int i = 0; i < options.size(); i++) {
                            if (checked[i]) {
                                picked.add(options.get(i));
                            }
                        }
                        holder.optionsText.setText(joinPicked(options, checked));
                        // The listener gets the picked SpinnerItem rows from optionsOf; the list
                        // is empty when every option was unticked.
                        optionsListener.onOptionsSelected(holder.optionsText, row, picked);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Joins the names of ticked options with ", ", stopping at the shorter of the two lists; null
     * ticks give an empty string. Example: names Rice, Sugar, Oil with ticks {true, false, true}
     * give "Rice, Oil".
     */
    private static String joinPicked(ArrayList<SpinnerItem> options, boolean[] checked) {
        StringBuilder text = new StringBuilder();
        if (checked != null) {
            for (int i = 0; i < options.size() && i < checked.length; i++) {
                if (checked[i]) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(options.get(i).getName());
                }
            }
        }
        return text.toString();
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Inflated from the same layout as QuestionAdapter's rows, plus the tvOptions text that option
     * rows use.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView questionText;
        final RadioGroup answerGroup;
        final TextView optionsText;

        QuestionHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tvQuestion);
            answerGroup = itemView.findViewById(R.id.rgAnswer);
            optionsText = itemView.findViewById(R.id.tvOptions);
        }
    }
}
