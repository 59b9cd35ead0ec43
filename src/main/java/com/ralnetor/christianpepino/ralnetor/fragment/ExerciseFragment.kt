/*
 * Base fragment for one exercise session. onCreate reads a pack id from the arguments bundle, and
 * onAttach requires the host context to implement ExerciseManager, keeping it as sessionManager
 * until onDetach clears it. The items, exercise, currentIndex and reports fields hold the session
 * state; this class only declares them and never writes them itself.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Exercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.Item
import com.ralnetor.christianpepino.ralnetor.data.Model.Report

private const val ARG_PARAM1 = "packId"

/**
 * A simple [Fragment] subclass.
 *
 */
open class ExerciseFragment : Fragment() {

    var packId: String? = null

    var items : Array<Item>? = null
    // Main Session data
    var exercise: Exercise? = null
    var currentIndex : Int = 0
    var sessionManager: ExerciseManager? = null
    var reports: ArrayList<Report> = ArrayList<Report>()


    /**
     * Callbacks the host receives for session progress, the final reports, corrections and
     * restarts. onAttach throws unless the host implements this interface.
     */
    interface ExerciseManager {
        fun exerciseProgress(progress: Int, total: Int, wasCorrect: Boolean)
        fun exerciseDidFinish(reports: ArrayList<Report>)
        fun willShowCorrection(progress: Int)
        fun restart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {
            packId = it.getString(ARG_PARAM1)
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ExerciseFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ExerciseFragment().apply {
                // Only param1 goes into the bundle, under the "packId" key that onCreate reads
                // back into packId; param2 is not stored.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)

                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not an ExerciseManager throws, so every host activity
        // must implement the interface.
        if (context is ExerciseManager) {
            sessionManager = context

        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so code that calls back through sessionManager has to handle null.
        sessionManager = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
