/*
 * Hosts one fragment placed straight into android.R.id.content, so the activity needs no layout of
 * its own.
 */
package com.ralnetor.christianpepino.ralnetor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralnetor.christianpepino.ralnetor.fragment.PurchaseFragment

/**
 * Shows the Plus purchase screen, PurchaseFragment, full screen.
 */
class PurchaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the restored fragment is already there; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, PurchaseFragment()).commit()
        }
    }
}
