/*
 * Lets the user tune one filter at a time in an onboarding adjustment step. A horizontal list
 * shows the visible filters of a FilterPipeline. Tapping one saves the pipeline as JSON and swaps
 * the list for a seekbar tied to that filter's first parameter. Each seekbar move writes into the
 * pipeline and redraws the processing view. Cancel rebuilds the pipeline from the saved JSON, save
 * keeps the edits, and both bring the list back. applyFilters renders the visible filters over the
 * activity's preset image and hands the bitmap to the activity.
 */
package com.rennera.onboarding

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import com.rennera.Ids
import com.rennera.R
import com.rennera.refactor.RenneraSeekbar
import com.rennera.refactor.adapter.EditItemsAdapter
import com.rennera.refactor.adapter.ItemEventListener
import com.rennera.refactor.processing.FilterOperation
import com.rennera.refactor.processing.FilterParameter
import com.rennera.refactor.processing.FilterPipeline
import com.rennera.refactor.processing.RenneraProcessingView
import com.rennera.utils.customviews.CustomProximaLightTextview
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

class AdjustmentFragment : BaseOnboardingFragment(R.layout.fragment_onboarding_adjustment) {

    private lateinit var adjustmentsAdapter: EditItemsAdapter
    private var selectedOperation: FilterOperation? = null
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * This is a var because cancelling replaces the whole pipeline, and the list, seekbar and view
     * code all read the current instance.
     */
    private var processingSession = FilterPipeline()
    /**
     * Holds the JSON snapshot taken when an operation is opened; it stays null until the first
     * tap.
     */
    private var sourcePath: String? = null

    companion object Factory {
        fun create(): AdjustmentFragment = AdjustmentFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        setupAdjustmentList()
        setupProcessingView()
    }

    private fun setupButtons() {
        view!!.findViewById<RelativeLayout>(Ids.ViewIds.lytCancel).setOnClickListener { finishEditing(false) }
        view!!.findViewById<RelativeLayout>(Ids.ViewIds.lytSave).setOnClickListener { finishEditing(true) }
    }

    /**
     * On cancel the pipeline is rebuilt from the snapshot before returning to list mode. On save
     * that step is skipped, so the parameter values already written by updateIntensity stay in
     * place.
     */
    private fun finishEditing(save: Boolean) {
        if (!save) {
            processingSession = FilterPipeline()
            processingSession.loadState(sourcePath)
            processingSession.applyAll()
            // The adapter still holds the discarded pipeline's list, so its items are replaced
            // with the restored pipeline's filters.
            adjustmentsAdapter.items = processingSession.getVisibleFilters()
            adjustmentsAdapter.notifyDataSetChanged()
            refreshProcessingView()
        }
        view!!.findViewById<RecyclerView>(Ids.ViewIds.rclAdjustments).visibility = View.VISIBLE
        view!!.findViewById<RenneraSeekbar>(Ids.ViewIds.seekBar).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(Ids.ViewIds.lytChanges).visibility = View.GONE

        onboardingActivity.finishEditingBottom()
    }

    private fun setupProcessingView() {
        view!!.findViewById<RenneraProcessingView>(Ids.ViewIds.processingView).setup(onboardingActivity.getPresetAppliedImage())
    }

    private fun setupAdjustmentList() {
        // The adapter lists the same visible filters, and every click is cast to FilterOperation
        // before it opens the editor.
        adjustmentsAdapter = EditItemsAdapter(activity, processingSession.getVisibleFilters(), ItemEventListener { item -> showOperation(item as FilterOperation) })
        layoutManager = object : LinearLayoutManager(activity) {
            init {
                setOrientation(RecyclerView.HORIZONTAL)
            }
        }
        view!!.findViewById<RecyclerView>(Ids.ViewIds.rclAdjustments).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(Ids.ViewIds.rclAdjustments).adapter = adjustmentsAdapter
    }

    /**
     * The snapshot is taken before the seekbar is configured, so cancelling returns to the state
     * from just before this operation was opened.
     */
    private fun showOperation(operation: FilterOperation) {
        selectedOperation = operation
        captureSourcePath()
        view!!.findViewById<RecyclerView>(Ids.ViewIds.rclAdjustments).visibility = View.GONE
        view!!.findViewById<RenneraSeekbar>(Ids.ViewIds.seekBar).visibility = View.VISIBLE

        setupSeekbar()
        onboardingActivity.hideBottomLayout()
        view!!.findViewById<RelativeLayout>(Ids.ViewIds.lytChanges).visibility = View.VISIBLE
        val textview = view!!.findViewById<CustomProximaLightTextview>(Ids.ViewIds.txtAdjustmentTitle)
        textview.setText(operation.nameRes)
    }

    // Snapshot of the pipeline state, restored when editing is cancelled.
    private fun captureSourcePath() {
        sourcePath = processingSession.toJson()
    }

    private fun setupSeekbar() {
        val input = selectedInput
        // This picks the third configure argument. A default at either end of the range, such as 0
        // in 0..100, gives 0.0. A default inside the range, such as 0 in -100..100, gives -1.0.
        val isNeutralAmountDefault = input.defaultValue == input.max || input.defaultValue == input.min

        // Value, max, min and default are each cast to Double, so a parameter holding another type
        // throws here.
        view!!.findViewById<RenneraSeekbar>(Ids.ViewIds.seekBar).configure(
                input.value as Double,
                1.0,
                if (isNeutralAmountDefault) 0.0 else -1.0,
                input.max as Double,
                input.min as Double,
                "%.01f",
                input.defaultValue as Double,
                ItemEventListener { item -> updateIntensity(item!! as Double) }
        )
    }

    /**
     * The filter is looked up by id in the current pipeline rather than edited through
     * selectedOperation. After a cancel, the list item may belong to the replaced pipeline.
     */
    private fun updateIntensity(intensity: Double) {
        (context as OnboardingActivity).transitionPending = true
        val operation = selectedOperation!!
        val filterOperation = processingSession.findFilter(operation.id)
        filterOperation.setParameterValue(selectedInput.paramId, intensity)
        refreshProcessingView()
    }

    private fun refreshProcessingView() {
        view!!.findViewById<RenneraProcessingView>(Ids.ViewIds.processingView).setOperations(processingSession.getVisibleFilters())
    }

    /**
     * Only the first parameter is ever edited. This throws when no operation is selected or the
     * operation has no parameters.
     */
    private val selectedInput: FilterParameter<*>
        get() = selectedOperation!!.parameters[0] as FilterParameter<*>

    fun applyFilters() {
        val bitmap = onboardingActivity.getPresetAppliedImage()
        val gpuImage = GPUImage(context)
        gpuImage.setImage(bitmap)
        // The filters are added to one group in visible-list order, so each filter is applied to
        // the previous filter's output.
        val filterGroup = GPUImageFilterGroup()
        com.annimon.stream.Stream.of(processingSession.getVisibleFilters())
                .forEach { renneraImageOperation -> filterGroup.addFilter(renneraImageOperation.filter) }
        gpuImage.setFilter(filterGroup)
        var filteredBitmap = gpuImage.bitmapWithFilterApplied
        filteredBitmap = gpuImage.bitmapWithFilterApplied
        onboardingActivity.onAdjustmentApplied(filteredBitmap)
    }
}
