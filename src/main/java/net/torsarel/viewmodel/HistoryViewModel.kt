/*
 * Loads a user's history through the repository and exposes it as LiveData, along with a loading
 * flag and a message stream. Callers observe historyData, loaderObserver and message, then call
 * showHistory. Each path through showHistory ends by posting false to the loader.
 */
package net.torsarel.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import net.torsarel.R
import net.torsarel.model.HistoryData
import net.torsarel.network.RetrofitRepository
import net.torsarel.utils.CommonUtils

class HistoryViewModel @Inject constructor(val retrofitRepository: RetrofitRepository) : ViewModel() {
    val historyData = MutableLiveData<List<HistoryData>>()

    private val showLoader = MutableLiveData<Boolean>()
    val loaderObserver get() = showLoader

    val message = MutableLiveData<String>()

    fun showHistory(context: Context, userid: String) {
        if (CommonUtils.isOnline(context)) {
            showLoader.postValue(true)
            // A non-null list is posted and the loader is hidden. The let block returns Unit, so
            // the elvis branch runs only when the callback passes null, and then it posts a
            // failure message instead.
            retrofitRepository.showHistory(userid) { historyData ->
                historyData?.let {
                    this.historyData.postValue(historyData)
                    showLoader.postValue(false)
                } ?: apply {
                    message.postValue("Failed to get history")
                    showLoader.postValue(false)
                }

            }
        } else {
            message.postValue(context.getString(R.string.no_internet))
            showLoader.postValue(false)
        }
    }
}
