/*
 * Sends incident reports and incident images through the repository. A loader is shown while a
 * request runs, and the repository's reply or the no-internet text is posted to message.
 * sendReport relies on the login JSON that LoginViewModel stores under the loginData preference.
 */
package net.torsarel.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import net.torsarel.R
import net.torsarel.model.Data
import net.torsarel.network.RetrofitRepository
import net.torsarel.utils.CommonUtils

class ReportViewModel @Inject constructor(val retrofitRepository: RetrofitRepository) : ViewModel() {

    private val showLoader = MutableLiveData<Boolean>()
    val loaderObserver get() = showLoader

    val message = MutableLiveData<String>()

    fun sendReport(context: Context, messageStr: String) {
        if (TextUtils.isEmpty(messageStr))
            this.message.postValue("Please enter message")
        else {
            val gson = Gson()
            // Turns the stored login JSON back into Data. When Gson yields null, the check below
            // returns without changing the message or the loader.
            val data: Data? = gson.fromJson(
                CommonUtils.getPreference(context, "loginData"),
                Data::class.java
            )
            val userId: String? = data?.userid

            // userId is read from data, so this condition is true exactly when data is null. Any
            // non-null Data goes on to the request.
            if (data == null && TextUtils.isEmpty(userId)) {
                return
            } else {
                if (CommonUtils.isOnline(context)) {
                    showLoader.postValue(true)
                    retrofitRepository.reportIncident(data?.userid!!, messageStr) {
                        this.message.postValue(it)
                        showLoader.postValue(false)

                    }
                } else {
                    this.message.postValue(context.getString(R.string.no_internet))
                    showLoader.postValue(false)
                }
            }
        }
    }

    fun uploadImage(context: Context, file: File) {
        if (CommonUtils.isOnline(context)) {
            showLoader.postValue(true)
            retrofitRepository.uploadIncidentImage(context, file) {
                // An empty reply from the repository counts as success and is replaced with a
                // fixed confirmation. A non-empty reply is shown as it is.
                this.message.postValue(
                    if (TextUtils.isEmpty(it))
                        "Incident image uploaded successfully"
                    else it
                )
                showLoader.postValue(false)

            }
        } else {
            message.postValue(context.getString(R.string.no_internet))
            showLoader.postValue(false)
        }
    }
}
