/*
 * Fills the settings ListView from a list of SettingsBean rows. It reuses a recycled row when one
 * is given, and sets its title, value text and arrow drawable.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

/** The rows of the settings screen: title, value text and arrow. */
class SettingsAdapter(private val context: Context, private val items: List<SettingsBean>) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row gets all three of its views set again, so no values from its earlier
        // position stay on screen.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false)
        val item = items[position]
        view.findViewById<TextView>(R.id.settings_item_title).setText(item.title)
        // The versionCode field is the value text of every row.
        view.findViewById<TextView>(R.id.settings_item_value).text = item.versionCode
        view.findViewById<ImageView>(R.id.settings_item_arrow).setImageResource(item.arrows)
        return view
    }
}
