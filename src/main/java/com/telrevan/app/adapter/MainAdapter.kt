/*
 * Shows package Data items as radio rows in a RecyclerView and reports the row the user checks.
 * updateData replaces the list and redraws every row. onBindViewHolder fills each row and attaches
 * a listener that restyles it when it is checked or unchecked. selectedPosition holds the last
 * checked adapter position and starts at -1, so no row is checked at first.
 */
package com.telrevan.app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrevan.app.R
import com.telrevan.app.model.packageapi.Data

class MainAdapter(var itemClickListener: ItemClickListener, val context: Context) : RecyclerView.Adapter<MainAdapter.ViewHolder>() {

    private var selectedItemPosition = 0
    val data = ArrayList<Data>()
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sub_item, parent, false)
        return ViewHolder(view)
    }


    /**
     * Gives every position its own view type, so a holder built for one position is not recycled
     * into another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]
        holder.radioButton.text = data.formatted_price_with_interval
        holder.detailtxt.text = data.featured_text
        // The checked state is set before the listener below is attached, so this assignment
        // cannot trigger that new listener.
        holder.radioButton.isChecked = position == selectedPosition
        holder.radioButton.isChecked = position == selectedPosition

        holder.radioButton.setOnCheckedChangeListener { compoundButton, b ->

            if (b) {
                // adapterPosition is read when the event fires, not taken from the position bound
                // earlier.
                selectedPosition = holder.adapterPosition
                holder.view2.setBackgroundColor(Color.parseColor("#00B243"))
                holder.detailtxt.setTextColor(Color.parseColor("#FFFFFF"))
                holder.radioButton.setTextColor(Color.parseColor("#FFFFFF"))

                // This drawable background replaces the plain colour set above, and these later
                // calls decide the final look.
                holder.view2.setBackgroundResource(R.drawable.bg_radio_button_after)
                holder.radioButton.setTextColor(Color.parseColor("#FFFFFFFF"))
                holder.radioButton.setButtonDrawable(R.drawable.ic_check)
                // Reports the item this row was bound with, which was captured at bind time.
                itemClickListener.onClick(data)
            } else {
                holder.radioButton.setButtonDrawable(R.drawable.ic_check)
                holder.view2.setBackgroundColor(Color.parseColor("#FFFFFF"))
                holder.radioButton.setButtonDrawable(R.drawable.ic_baseline_circle_24)
                holder.detailtxt.setTextColor(Color.parseColor("#000000"))
                holder.radioButton.setTextColor(Color.parseColor("#000000"))
                holder.view2.setBackgroundResource(R.drawable.bg_radio_button)

            }

        }


    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var radioButton: RadioButton = itemView.findViewById(R.id.radio_button)
        val view2: LinearLayout = itemView.findViewById(R.id.view2)
        val detailtxt: TextView = itemView.findViewById(R.id.detailtxt)

    }


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Copies newList into the adapter's own list, so later changes to the caller's list don't
     * appear until the next call.
     */
    fun updateData(newList: List<Data>) {
        data.clear() // Clear the existing data
        data.addAll(newList) // Add the new data set
        notifyDataSetChanged() // Notify the adapter about the changes
    }
}
