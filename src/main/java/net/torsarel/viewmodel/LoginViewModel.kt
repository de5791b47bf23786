/*
 * Checks the login fields, then calls the repository's login with the device id and the installed
 * version name. It reports each outcome through LiveData that the screen observes: loader
 * visibility, messages, an update prompt and a move-on flag. context must be assigned before
 * doLogin runs, because the method reads package info, connectivity and preferences from it.
 */
package net.torsarel.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import javax.inject.Inject
import net.torsarel.R
import net.torsarel.model.Data
import net.torsarel.network.RetrofitRepository
import net.torsarel.utils.CommonUtils

class LoginViewModel @Inject constructor(private val repository: RetrofitRepository) : ViewModel() {

    private val showLoader = MutableLiveData<Boolean>()
    val loaderObserver get() = showLoader

    val askUserUpdateApp = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String>()
    val messageObserver get() = message
    private val Move = MutableLiveData<Boolean>()
    fun moveOn(): MutableLiveData<Boolean> {
        return Move
    }
    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun doLogin(username: String, password: String) {
        if (TextUtils.isEmpty(username))
            message.postValue("Please enter username")
        else if (TextUtils.isEmpty(password))
            message.postValue("Please enter password")
        else {
            showLoader.postValue(true)
            // Stays empty if the package lookup fails or versionName is null.
            var version = ""
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                version = pInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (CommonUtils.isOnline(context))
                repository.doLogin(username, password, CommonUtils.getImei(), version) { data: Data? ->
                    showLoader.postValue(false)
                    if (data == null) {
                        message.postValue("Login failed")
                        return@doLogin
                    }

                    when {
                        !TextUtils.isEmpty(data.app_version) -> {
                            // Plain string equality, so server "1.2" against installed "1.2.0"
                            // prompts an update and stores nothing. An empty local version never
                            // matches a non-empty app_version.
                            if (!data.app_version.equals(version)) {
                                askUserUpdateApp.postValue(true)
                            } else if (!TextUtils.isEmpty(data.userid)) {
                                val gson = Gson()
                                val json: String = gson.toJson(data)
                                // Only a response with a non-empty userid is saved as JSON under
                                // "loginData", before Move signals the screen to continue.
                                CommonUtils.setPreference(context, "loginData", json)
                                Move.postValue(true)
                                message.postValue("Login successful")
                            } else
                                message.postValue(data.res)
                        }
                        else -> {
                            // With no app_version, the version check is skipped and only userid
                            // decides success.
                            if (!TextUtils.isEmpty(data.userid)) {
                                val gson = Gson()
                                val json: String = gson.toJson(data)
                                CommonUtils.setPreference(context, "loginData", json)
                                Move.postValue(true)
                                message.postValue("Login successful")
                            } else
                                message.postValue(data.res)
                        }

                    }
                }
            else {
                // When offline no request is made, so the loader is cleared here instead of in the
                // callback.
                message.postValue(context.getString(R.string.no_internet))
                showLoader.postValue(false)
            }
        }
    }
}
