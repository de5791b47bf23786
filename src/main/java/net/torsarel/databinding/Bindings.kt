/*
 * Gives each screen's layout a binding object whose properties are its views, each looked up once
 * by id when the binding is built. Screens then reach their views through typed fields.
 * PlainBinding switches off data binding's variable and change handling for every subclass. Only
 * ListHistoryItemBinding takes a variable: it stores the row's HistoryData from setVariable and
 * copies its four values into TextViews when executeBindings runs.
 */
package net.torsarel.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import net.torsarel.R
import net.torsarel.model.HistoryData

/**
 * The screens' bindings, written by hand in the shape data binding gives them, as their layouts
 * are plain. DataBinderMapperImpl makes them for DataBindingUtil.
 */
abstract class PlainBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    /**
     * No observable fields are bound, so a change is never reported as handled.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    /**
     * Returning false tells the caller the variable id is unknown; ListHistoryItemBinding
     * overrides this for its one variable.
     */
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false

    /**
     * Throws a NullPointerException while the binding is being built if the layout lacks the id,
     * so a renamed or removed view fails as soon as its screen inflates.
     */
    protected fun <T : View> find(id: Int): T = root.findViewById<T>(id)!!
}

class ActivityLoginBinding(root: View) : PlainBinding(root) {
    val usernameInput: EditText = find(R.id.username_input)
    val pass: EditText = find(R.id.pass)
    val btnlogin: Button = find(R.id.btnlogin)
    val frameGps: View = find(R.id.frame_gps)
    val frameInternet: View = find(R.id.frame_internet)
}

class FragmentNfcReaderBinding(root: View) : PlainBinding(root) {
    val username: TextView = find(R.id.username)
    val NfcTag: View = find(R.id.NfcTag)
    val frameGps: View = find(R.id.frame_gps)
    val frameInternet: View = find(R.id.frame_internet)
}

class FragmentHistoryBinding(root: View) : PlainBinding(root) {
    val recycler: RecyclerView = find(R.id.recycler)
    val noData: View = find(R.id.no_data)
}

class FragmentReportBinding(root: View) : PlainBinding(root) {
    val message: EditText = find(R.id.message)
    val send: Button = find(R.id.send)
    val location: TextView = find(R.id.location)
    val upload: Button = find(R.id.upload)
    val submit: Button = find(R.id.submit)
    val incidentIMage: ImageView = find(R.id.incidentIMage)
}

/** Variable 2 is the row's HistoryData; its fields show once bindings execute. */
class ListHistoryItemBinding(root: View) : PlainBinding(root) {
    /**
     * Stays null until setVariable receives id 2; executeBindings does nothing while it is null.
     */
    private var history: HistoryData? = null
    /**
     * This order must match the order of the values in executeBindings: id, datetime, area,
     * location.
     */
    private val fields = listOf(R.id.history_id, R.id.datetime, R.id.area, R.id.history_location)
        .map { find<TextView>(it) }

    /**
     * Answers true only for id 2. The cast accepts null, which clears the row, and a value of
     * another type throws ClassCastException; any other id leaves history unchanged.
     */
    override fun setVariable(variableId: Int, value: Any?) =
        (variableId == 2).also { if (it) history = value as HistoryData? }

    /**
     * Because pending work is always reported, executePendingBindings reaches executeBindings each
     * time it is called, so a reused row is redrawn.
     */
    override fun hasPendingBindings() = true

    override fun executeBindings() {
        val row = history ?: return
        // Example: a row with id "1" and area "North gate" puts "1" in history_id and "North gate"
        // in area.
        listOf(row.id, row.datetime, row.area, row.location).forEachIndexed { i, text -> fields[i].text = text }
    }
}
