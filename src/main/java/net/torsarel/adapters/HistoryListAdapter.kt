/*
 * Shows a list of HistoryData rows in a RecyclerView. setlistdata swaps in the whole list and asks
 * for a full redraw. onCreateViewHolder inflates one data-bound row per holder, and
 * onBindViewHolder hands the item at each position to that holder, which pushes it into its
 * binding at once.
 */
package net.torsarel.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import net.torsarel.R
import net.torsarel.databinding.ListHistoryItemBinding
import net.torsarel.model.HistoryData

class HistoryListAdapter : RecyclerView.Adapter<HistoryListAdapter.HistoryHolder>() {
    var historylist: List<HistoryData> = emptyList()
    /**
     * Whole-list refresh: the field takes the passed list reference, and every visible row is
     * rebound with no per-item change animation.
     */
    fun setlistdata(historylist: List<HistoryData>) {
        this.historylist = historylist
        notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
            val binding: ListHistoryItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context),R.layout.list_history_item,parent,false)
            return HistoryHolder(binding)
        }

        override fun onBindViewHolder(holder: HistoryHolder , position: Int) {
            holder.bind(historylist [position])
        }

        override fun getItemCount(): Int {
            return historylist.size
        }

        inner class HistoryHolder(var historybinding:ListHistoryItemBinding)
            :RecyclerView.ViewHolder(historybinding.root){

            fun bind(history :HistoryData) {
                // 2 is the generated binding variable id of the history item
                historybinding.setVariable(2, history)
                // Applies the binding now, so the row shows this item before RecyclerView measures
                // it rather than waiting for the next frame.
                historybinding.executePendingBindings()
            }
        }
    }
