package test.andrew.wow;

import android.content.Context;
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
 * The yes/no questionnaire of a form: one row per question, its text and a Yes/No radio group.
 * Every check is reported to the {@link AnswerListener} with the row position, which is the index
 * of the question in the list given to the adapter.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

    /** Receives the answer picked for the question at {@code position}. */
    public interface AnswerListener {
        void onAnswerSelected(RadioGroup view, int checkedId, int position);
    }

    private final Context context;
    private ArrayList<QuestionObject> questions;
    private final AnswerListener answerListener;
    /** The checked radio id per row, so a recycled row shows its own answer. */
    private final SparseIntArray checkedIds = new SparseIntArray();

    public QuestionAdapter(Context context, ArrayList<QuestionObject> questions, AnswerListener answerListener) {
        this.context = context;
        this.questions = questions;
        this.answerListener = answerListener;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.question_item_layout, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuestionHolder holder, int position) {
        holder.questionText.setText(questions.get(position).getQuestionText());
        holder.answerGroup.setOnCheckedChangeListener(null);
        int checked = checkedIds.get(position, -1);
        if (checked == -1) {
            holder.answerGroup.clearCheck();
        } else {
            holder.answerGroup.check(checked);
        }
        holder.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int row = holder.getAdapterPosition();
                if (row == RecyclerView.NO_POSITION || checkedId == -1) {
                    return;
                }
                checkedIds.put(row, checkedId);
                answerListener.onAnswerSelected(group, checkedId, row);
            }
        });
    }

    /** Shows these questions instead, none of them answered yet. */
    public void updateList(ArrayList<QuestionObject> questions) {
        this.questions = questions;
        checkedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView questionText;
        final RadioGroup answerGroup;

        QuestionHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tvQuestion);
            answerGroup = itemView.findViewById(R.id.rgAnswer);
        }
    }
}
