/*
 * Callback that receives the Data item the user picks.
 */
package com.telrevan.app.adapter

import com.telrevan.app.model.packageapi.Data

interface ItemClickListener {
    fun onClick(data: Data)
}
