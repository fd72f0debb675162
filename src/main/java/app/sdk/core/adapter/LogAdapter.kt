/*
 * Shows each string of the given list as a TextView row built in code, with 16 px padding at the
 * sides and 8 px top and bottom. The list is read at bind time, so the caller must notify the
 * adapter after changing it.
 */
package app.sdk.core.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** 登录模块上报事件列表，每行一条 */
class LogAdapter(private val context: Context, private val list: List<String>) :
    RecyclerView.Adapter<LogAdapter.Holder>() {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(context)
        tv.setPadding(16, 8, 16, 8)
        return Holder(tv)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = list[position]
    }

    override fun getItemCount(): Int = list.size
}
