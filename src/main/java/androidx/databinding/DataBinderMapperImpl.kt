package androidx.databinding

import android.view.View
import net.torsarel.R
import net.torsarel.databinding.ActivityLoginBinding
import net.torsarel.databinding.FragmentHistoryBinding
import net.torsarel.databinding.FragmentNfcReaderBinding
import net.torsarel.databinding.FragmentReportBinding
import net.torsarel.databinding.ListHistoryItemBinding

/** Made per app by data binding's processor: this app's layouts need no binding adapters. */
interface DataBindingComponent

/** The mapper that DataBindingUtil loads by this name: each layout to its binding. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_login -> ActivityLoginBinding(view)
            R.layout.fragment_nfc_reader -> FragmentNfcReaderBinding(view)
            R.layout.fragment_history -> FragmentHistoryBinding(view)
            R.layout.fragment_report -> FragmentReportBinding(view)
            R.layout.list_history_item -> ListHistoryItemBinding(view)
            else -> null
        }

    /** Only layouts with a merge root bind several views; none of this app's has one. */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(id: Int): String? = null
}
