/*
 * Shows the preferences screen: the toolbar's navigation icon closes it, each resume calls
 * IAPHelper.isUserPlus, and onSubscribeButtonClick opens PurchaseActivity.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ralnetor.christianpepino.ralnetor.PurchaseActivity
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

class PreferencesActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val topAppBar: Toolbar = findViewById(R.id.toolbar2)
        topAppBar.setNavigationOnClickListener {
            finish()
        }
    }
    override fun onResume() {
        super.onResume()
        IAPHelper.isUserPlus(this)
    }
    /**
     * Takes a View parameter, the signature a layout onClick attribute needs; the view itself is
     * not read.
     */
    fun onSubscribeButtonClick(itemView: View){
        var intent = Intent(this, PurchaseActivity::class.java)
        startActivity(intent)
    }
}
