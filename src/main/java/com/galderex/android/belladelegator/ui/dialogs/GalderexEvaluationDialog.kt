/*
 * Shows a dialog where the delegator rates an order as excellent, normal or bad and adds a
 * comment, then sends the rating over the network. The order id reaches the dialog through the
 * arguments that newInstance sets, and onViewCreated reads it back. The evaluation labels must be
 * built in onCreate before onViewCreated binds them to the spinner. A button click reads the
 * inputs and starts a GalderexRequestEvaluation. That request reports back through isEvaluate,
 * which resets the form, notifies refreshUI and closes the dialog.
 */
package com.galderex.android.belladelegator.ui.dialogs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.galderex.android.belladelegator.BaseDialogFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.GalderexResponseEvaluation
import com.galderex.android.belladelegator.callbacks.RefreshUI
import com.galderex.android.belladelegator.model.EvaluationStatus
import com.galderex.android.belladelegator.requests.GalderexRequestEvaluation
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.widgets.GalderexEditText

class GalderexEvaluationDialog : BaseDialogFragment(), View.OnClickListener, GalderexResponseEvaluation {

    private lateinit var evaluations :ArrayList<String>
    private lateinit var spEvaluations :Spinner
    private lateinit var etDelegatorComment:GalderexEditText
    /**
     * Excellent is the default because it matches spinner position 0, so submitting without
     * touching the spinner sends excellent.
     */
    private var selectedEvaluation :EvaluationStatus = EvaluationStatus.excellent
    private var orderId: Long? = null

    /**
     * Receives onDone(true) after every reply, whether the evaluation succeeded or failed.
     */
    var refreshUI: RefreshUI? = null
    companion object {
        /**
         * Keeps the order id under the key "order_id" so that onViewCreated can read it back.
         */
        fun newInstance(orderId:Long): GalderexEvaluationDialog {
            val bundle = Bundle()
            val dialog = GalderexEvaluationDialog()
            bundle.putLong("order_id",orderId)
            dialog.arguments = bundle
            return dialog
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The labels are in the order excellent, normal, bad, and the spinner index mapping below
        // depends on that order.
        evaluations = ArrayList()
        evaluations.addAll(arrayOf(getString(R.string.excellent),getString(R.string.normal),getString(R.string.bad)))

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_galderex_evaluation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val bundle = arguments
        // When there are no arguments, no views are bound and no click listener is set, so orderId
        // stays null.
        if (bundle != null){
            // Bundle.getLong returns 0 when the key is absent.
            orderId = bundle.getLong("order_id")
            spEvaluations = view.findViewById(R.id.spEvaluations)
            view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
            etDelegatorComment = view.findViewById(R.id.etDelegatorComment)

            spEvaluations.adapter = ArrayAdapter(context!!,android.R.layout.simple_spinner_dropdown_item,evaluations)

            // Spinner positions follow the order of the evaluations list
            spEvaluations.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    index: Int,
                    l: Long
                ) {

                    // For example, index 1 selects normal. Any index outside 0 to 2 leaves the
                    // previous choice in place.
                    when(index){
                        0 ->{
                            selectedEvaluation = EvaluationStatus.excellent
                        }
                        1 ->{
                            selectedEvaluation = EvaluationStatus.normal
                        }
                        2 ->{
                            selectedEvaluation = EvaluationStatus.bad
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}

            }
        }
    }

    override fun onClick(view: View?) {
        getUserInputData()
    }


    private fun getUserInputData(){
        // The comment is trimmed, so input made only of spaces is sent as an empty string.
        val delegatorComment = etDelegatorComment.text.toString().trim()
        Log.e(toString(),"selectedEvaluation: ${selectedEvaluation.name}")
        // Sends the lowercased enum name as the evaluation, together with the stored user id and
        // token.
        requestEvaluation(UserSharedPreferences.fetch(context).id,TokenSharedPreferences.fetch(context),orderId!!,selectedEvaluation.name.lowercase(),delegatorComment)
    }




    private fun requestEvaluation(
        delegatorId: Long,
        token: String,
        orderId: Long,
        userEvaluation: String,
        delegatorComment: String
    ) {

        // When offline, the dialog only shows a toast and no request is created.
        if (NetworkConnection.isOnline(activity)) {
            activeProgress()
            val requestEvaluation = GalderexRequestEvaluation(activity!!,token, delegatorId, orderId, userEvaluation, delegatorComment)
            // Both callbacks point back to this dialog, so the result arrives in isEvaluate.
            requestEvaluation.timeout = this
            requestEvaluation.responseEvaluation = this
            activityStop = requestEvaluation
            requestEvaluation.start()
        } else {
            showLongToast(intMsg = R.string.connection_network_fail)
        }
    }
    /**
     * Success and failure differ only in the toast text. Both then reset the comment and rating,
     * notify the caller and dismiss.
     */
    override fun isEvaluate(isOk: Boolean) {
        val message =
            if (isOk) R.string.successful_evaluate_client
            else R.string.fail_evaluate_client
        showLongToast(intMsg = message)
        progress!!.dismiss()
        etDelegatorComment.text.clear()
        selectedEvaluation = EvaluationStatus.excellent
        refreshUI?.onDone(true)
        dismiss()
    }
}
