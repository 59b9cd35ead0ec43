/*
 * Lists packs for a list view and inflates a fresh row on every request, ignoring convertView.
 * Each row resolves its title and description from string resource names stored on the Pack. It
 * dims locked purchasable packs for users without the plus plan. Progress is filled in later from
 * a background database count that is posted back to the UI thread.
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Pack
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

class PackAdapter(private val context: Context, private val dataSource: ArrayList<Pack>) : BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater



    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView = inflater.inflate(R.layout.pack_cell, parent, false)

        val questionTextView = rowView.findViewById(R.id.questionTextView) as TextView
        val subtitleTextView = rowView.findViewById(R.id.subtitle_textView) as TextView
        val progressTextView = rowView.findViewById(R.id.progresTextView) as TextView
        val plusBadge = rowView.findViewById(R.id.plusBadgeView) as ImageView

        val item = getItem(position) as Pack
        val resources = context.resources
        // Pack.name and Pack.description are string resource names, not display text. Each is
        // looked up as a "string" resource in this package.
        var resourceId = resources.getIdentifier(item.name, "string", context.packageName)
        Log.d("BUGUI", item.name)
        questionTextView.text = context.getString(resourceId)

        resourceId = resources.getIdentifier(item.description, "string", context.packageName)

        subtitleTextView.text = context.getString(resourceId)


        //Update correct percentage

        val db = RalneTorApplication.getDatabase()

        // Free packs show no badge and stay at full opacity. Purchasable packs always show the
        // badge, and their text stays fully opaque only when IAPHelper reports a plus user;
        // otherwise it drops to 0.7.
        if(!item.purchasable) {
            plusBadge.alpha = 0F
            questionTextView.alpha = 1F
            subtitleTextView.alpha = 1F
            progressTextView.alpha = 1F
        } else {
            if(IAPHelper.isUserPlus(context)) { //verificar que es el plus plan
                plusBadge.alpha = 1F
                questionTextView.alpha = 1F
                subtitleTextView.alpha = 1F
                progressTextView.alpha = 1F
            } else{
                plusBadge.alpha = 1F
                questionTextView.alpha = 0.7F
                subtitleTextView.alpha = 0.7F
                progressTextView.alpha = 0.7F
            }
        }



        // The count query runs off the main thread and the result is written on the UI thread. For
        // this to work, context must be an Activity and the database must already exist so that
        // db!! passes.
        AsyncTask.execute(Runnable {
            val answersForPack = db!!.userAnswerDao().getUniqueCorrectAnswerCountForPack(item.id)

            (context as Activity).runOnUiThread(java.lang.Runnable {

                    // Shows unique correct answers over the pack's item count, so 12 of 40 reads
                    // "12/40". Until this post arrives, the view keeps its layout text.
                    progressTextView.text = "$answersForPack" + "/" + item.nOfItems
            })
        })

        return rowView
    }

}
