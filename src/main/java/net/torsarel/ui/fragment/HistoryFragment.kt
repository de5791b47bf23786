/*
 * Shows the signed-in user's history in a list, or an empty-state view when there is none.
 * onCreateView inflates the binding, attaches the adapter and observes the view model's history,
 * message and loader LiveData. It then reads the user id from the stored "loginData" JSON and
 * passes it to showHistory. Each observer is tied to viewLifecycleOwner, so updates stop once the
 * view is destroyed.
 */
package net.torsarel.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment

import net.torsarel.R
import net.torsarel.adapters.HistoryListAdapter
import net.torsarel.databinding.FragmentHistoryBinding
import net.torsarel.model.Data
import net.torsarel.utils.CommonUtils
import net.torsarel.viewmodel.HistoryViewModel

@AndroidEntryPoint(Fragment::class)
class HistoryFragment : Hilt_HistoryFragment() {

    private lateinit var historyListAdapter: HistoryListAdapter
    private lateinit var historyViewModel: HistoryViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentHistoryBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_history, container, false)

        historyViewModel = ViewModelProvider(this)[HistoryViewModel::class.java]

        historyListAdapter = HistoryListAdapter()

        binding.recycler.adapter = historyListAdapter

        // A null or empty list clears the adapter and shows the noData view instead of the
        // recycler.
        historyViewModel.historyData.observe(viewLifecycleOwner) { historylist ->
            if (!historylist.isNullOrEmpty()) {
                historyListAdapter.setlistdata(historylist)
                binding.recycler.visibility = View.VISIBLE
                binding.noData.visibility = View.GONE

            } else {
                historyListAdapter.setlistdata(emptyList())
                binding.recycler.visibility = View.GONE
                binding.noData.visibility = View.VISIBLE
            }
        }

        val gson = Gson()
        val pref = CommonUtils.getPreference(requireActivity(), "loginData")
        // A missing preference makes Gson return null, so the check below skips the request.
        val signIn = gson.fromJson(pref, Data::class.java)

        // A blank userid also skips the request, which leaves the list in its initial state.
        if (signIn != null && !TextUtils.isEmpty(signIn.userid)) {
            historyViewModel.showHistory(requireActivity(), signIn.userid)
        }

        // Null or empty messages are ignored, and the toast shows only while a context is
        // attached.
        historyViewModel.message.observe(viewLifecycleOwner) {
            if (!TextUtils.isEmpty(it)) context?.let { it1 ->
                Toast.makeText(
                    it1, it, Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Only an explicit true shows the progress bar; false or null dismisses it.
        historyViewModel.loaderObserver.observe(viewLifecycleOwner) {
            if (it == true) {
                activity?.let { CommonUtils.showProgressBar(it) }
            } else {
                CommonUtils.dismissProgressBar()
            }
        }

        return binding.root
    }

}
