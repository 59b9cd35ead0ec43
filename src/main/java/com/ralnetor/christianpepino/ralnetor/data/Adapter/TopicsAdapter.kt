/*
 * Shows a list of Topic objects in a RecyclerView, one topic_cell row each. onCreateViewHolder
 * inflates a row and ViewHolder looks up its views once. onBindViewHolder then fills them from the
 * topic at that position, resolving the description and image by resource name at bind time, and
 * sizes a cover view from the topic's progress. Row clicks go back to the caller through
 * OnTopicClickListener.
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import android.app.Activity
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Topic

import java.util.ArrayList

class TopicsAdapter(val topics: ArrayList<Topic>, val context: Activity,
                    private val clickListener: OnTopicClickListener
) : RecyclerView.Adapter<TopicsAdapter.ViewHolder>() {

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return topics.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.topic_cell, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.topicName.text = topics[position].name
        val museoSlabTypeface = Typeface.createFromAsset(context.assets, "fonts/Museo_Slab_500_2.otf")
        holder.topicName.typeface = museoSlabTypeface
        // description holds a string resource name, not text; getIdentifier turns it into an id
        // that getString then reads.
        val descriptionID = context.resources.getIdentifier(topics[position].description, "string", context.packageName)
        Log.d("BUGAO", "NOME" + holder.topicName.text )
        holder.topicDescription.text = context.getString(descriptionID)
        val id = context.resources.getIdentifier("drawable/"+ topics[position].imageName, "image", context.packageName);
        holder.topicImageView.setImageResource(id);
        // The cover shrinks as progress grows: with progress 0.5 it is 155 × 0.5 × 0.99 = 76.725
        // dp, and at density 2.0 that sets 153 px.
        val finalWidth = 155 * (1 - topics[position].getProgress()) * 0.99
        val scale = context.resources.displayMetrics.density
        holder.progressCoverView.layoutParams.width = (finalWidth * scale).toInt()
        // The listener is set again on every bind, so a recycled row reports the topic it now
        // shows, not the one it held before.
        holder.bind(topics[position], clickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topicName: TextView = itemView.findViewById(R.id.questionTextView)
        val topicImageView: ImageView = itemView.findViewById(R.id.topicImageView)
        val topicDescription: TextView = itemView.findViewById(R.id.subtitle_textView)
        val progressCoverView: View = itemView.findViewById(com.konsonant.ralnetor.gramatico.R.id.progressCoverView)
        fun bind(topic: Topic, listener: OnTopicClickListener) {
            itemView.setOnClickListener {
                listener.onTopicClick(topic, it)
            }
        }
    }

    interface OnTopicClickListener {
        fun onTopicClick(topic: Topic, itemView: View)
    }
}
