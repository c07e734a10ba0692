/*
 * Edits the parameters of one filter operation of the hosting AdjustmentActivity, chosen by the id
 * passed to getInstance. On creation the fragment reads that id, saves the activity's operation
 * repository as JSON, then builds a list of parameter rows through OperationAdapter. Each value
 * change from the adapter is written straight into the repository's filter, and the image is
 * re-rendered. Cancel loads the saved JSON back into EditSession before closing, while save keeps
 * the edits, puts EditSession into edit mode and marks it modified.
 */
package com.rennera.refactor.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.rennera.Ids.ViewIds
import com.rennera.R
import com.rennera.refactor.AdjustmentActivity
import com.rennera.refactor.EditSession
import com.rennera.refactor.adapter.OperationAdapter
import com.rennera.refactor.processing.FilterOperation
import com.rennera.refactor.processing.FilterParameter
import com.rennera.utils.customviews.CustomProximaLightTextview

class ImageOperationFragment : BaseFragment(R.layout.fragment_image_operation), OperationAdapter.ValueChangeListener {

    /**
     * Null until readOperationId runs, and the operation getter depends on it, so it must be set
     * before setupViews.
     */
    private var opId: Int? = null
    private lateinit var backedUpOperations: String
    private lateinit var adapter: OperationAdapter

    companion object {
        fun getInstance(operationId: Int): ImageOperationFragment {
            val imageOperationFragment = ImageOperationFragment()
            val bundle = Bundle()
            bundle.putInt("OP_ID", operationId)
            imageOperationFragment.arguments = bundle
            return imageOperationFragment
        }
    }

    /**
     * Order matters here: setupViews needs the id for the operation lookup, and the backup must be
     * taken before any adapter callback changes a value.
     */
    override fun onAfterCreate() {
        readOperationId()
        backupOperations()
        setupViews()
    }

    // Snapshot of all operations, restored when the user cancels.
    private fun backupOperations() {
        backedUpOperations = photoActivity.operationRepository.toJson()
    }

    private val photoActivity: AdjustmentActivity
        get() = context as AdjustmentActivity

    private fun setupViews() {
        (view!!.findViewById<CustomProximaLightTextview>(ViewIds.txTitle)).setText(
            operation.nameRes
        )

        (view!!.findViewById<RecyclerView>(ViewIds.rclInputs)).run {
            layoutManager = LinearLayoutManager(this@ImageOperationFragment.context)
            // The adapter gets the live parameter list and this fragment as its listener, so every
            // edit reaches onValueChanged.
            this@ImageOperationFragment.adapter = OperationAdapter(
                operation.parameters, this@ImageOperationFragment
            )
            (view!!.findViewById<RecyclerView>(ViewIds.rclInputs))
                .adapter = this@ImageOperationFragment.adapter
        }

        view!!.findViewById<View>(ViewIds.viewHeader).visibility =
            if (operation.parameters.size > 1) View.VISIBLE else View.GONE

        updateControllerHeight()

        (view!!.findViewById<RelativeLayout>(ViewIds.lytCancel)).setOnClickListener {
            restoreBackup()
        }
        (view!!.findViewById<RelativeLayout>(ViewIds.lytSave)).setOnClickListener {
            // The edits are already in the repository, so nothing is restored on this path.
            resetOperations()
        }
    }

    // Shows at most three parameter rows, plus the header when there is more than one parameter.
    private fun updateControllerHeight() {
        val layoutParams =
            (view!!.findViewById<LinearLayout>(ViewIds.controller)).layoutParams as RelativeLayout.LayoutParams
        val parameters = operation.parameters
        // For example, 2 parameters give 2 item heights plus the header height, while 6 parameters
        // are capped at 3 item heights plus the header height.
        layoutParams.height = if (parameters.size < 4) {
            parameters.size * activity!!.resources.getDimensionPixelSize(R.dimen.height_operation_item)
        } else {
            3 * activity!!.resources.getDimensionPixelSize(R.dimen.height_operation_item)
        }
        if (parameters.size > 1) layoutParams.height += activity!!.resources.getDimensionPixelSize(R.dimen.height_of_header_adjustments)
        (view!!.findViewById<LinearLayout>(ViewIds.controller)).setLayoutParams(layoutParams)
    }

    private fun readOperationId() {
        // Throws if the fragment was not created through getInstance, because the arguments or the
        // key would then be missing.
        opId = arguments!!.get("OP_ID") as Int
    }

    private fun restoreBackup() {
        EditSession.getInstance().loadOperations(backedUpOperations)
        photoActivity.renderImage()
        photoActivity.onCancelTapped(this)
    }

    private fun resetOperations() {
        EditSession.getInstance().enterEditMode(context)
        EditSession.getInstance().markModified(context)
        photoActivity.onCancelTapped(this)
    }


    private fun refreshImage() {
        photoActivity.renderImage()
    }

    /**
     * This is looked up again on every access rather than cached, so it follows the repository's
     * current filter for opId.
     */
    val operation: FilterOperation
        get() = photoActivity.operationRepository.findFilter(opId)

    override fun onValueChanged(param: FilterParameter<*>?, newValue: Double) {
        // The value is written into the repository before rendering, so renderImage draws the new
        // value.
        photoActivity.operationRepository.findFilter(operation.id).setParameterValue(param!!.paramId, newValue)
        refreshImage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
