/*
 * Shows one row per Group, and each row holds its own horizontal list of that group's topics.
 * Binding a row parses the group's node through XMLParser into topics and wraps them in a
 * TopicsAdapter that shares this adapter's click listener. It then labels the row from a string
 * resource in an asset font.
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Group
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

class GroupsAdapter( val groups: ArrayList<Group>, val context: Activity, val listener: TopicsAdapter.OnTopicClickListener) : RecyclerView.Adapter<GroupsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.group_cell, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // For each group, we get the topics in that group, with this we set up our
        // topics Recyclerview

        holder.topicsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Topics are parsed again on every bind. A fresh TopicsAdapter replaces whatever a
        // recycled holder showed before, so the holder always matches its current group.
        val topics = XMLParser.topics(context, groups[position].node)
        holder.topicsRecyclerView.adapter = TopicsAdapter(topics, context, listener)
        val resources = context.resources
        // The resource name is the group's English name with spaces turned into underscores, so
        // "Verb Tenses" would look up Verb_Tenses.
        val resourceId = resources.getIdentifier(groups[position].name["en"]?.replace(" ","_"), "string", context.packageName)
        holder.groupNameTextView.text = context.getString(resourceId)
        // The font is loaded from assets again on each bind.
        val tf = Typeface.createFromAsset(context.assets, "fonts/Museo_Slab_500_2.otf")
        holder.groupNameTextView.typeface = tf
    }

    override fun getItemCount(): Int {
        return groups.size
    }
     class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val topicsRecyclerView: RecyclerView = itemView.findViewById(R.id.topicsRecyclerView)
        val groupNameTextView: TextView = itemView.findViewById(R.id.groupNameTextView)
    }
}
