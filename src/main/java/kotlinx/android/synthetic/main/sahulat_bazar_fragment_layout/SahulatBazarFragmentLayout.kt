package kotlinx.android.synthetic.main.sahulat_bazar_fragment_layout

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.valletia.covid.R

/**
 * Views of layout/sahulat_bazar_fragment_layout.xml, looked up in the fragment's view; null while
 * the fragment has no view.
 */
val Fragment.etComments: EditText?
    get() = view?.findViewById(R.id.etComments)
