/*
 * Forwards location updates and tag codes to the repository while the device is online, and
 * reports results or the no-internet text through message and a loading flag.
 */
package net.torsarel.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import net.torsarel.R
import net.torsarel.network.RetrofitRepository
import net.torsarel.utils.CommonUtils

class HomeViewModel @Inject constructor(private val retrofitRepository: RetrofitRepository) : ViewModel() {
    private val showLoader = MutableLiveData<Boolean>()
    val loaderObserver get() = showLoader

    val message = MutableLiveData<String>()

    fun updateLocation(context: Context) {
        if (CommonUtils.isOnline(context)) {
            // This path shows no loader and delivers no result back. Only the offline branch
            // touches message and the loader.
            retrofitRepository.updateLocation(context)
        } else {
            message.postValue(context.getString(R.string.no_internet))
            showLoader.postValue(false)
        }
    }

    fun addTagData(context: Context, tagCode: String) {
        if (CommonUtils.isOnline(context)) {
            showLoader.postValue(true)
            // Whatever string the repository passes back becomes the message shown to observers,
            // and then the loader is hidden.
            retrofitRepository.addTagData(context, tagCode) {
                this.message.postValue(it)
                showLoader.postValue(false)

            }
        } else {
            message.postValue(context.getString(R.string.no_internet))
            showLoader.postValue(false)
        }
    }
}
