/*
 * Shows a horizontally snapping carousel of tutorial drawables and reports the one the user picks
 * to the hosting onboarding activity. The carousel is built only after the RecyclerView has been
 * laid out, because the adapter sizes its edge spacers from the view's height. The adapter exposes
 * six positions, with a spacer at each end and the drawables tut1 to tut4 in between, so an
 * image's adapter position equals its drawable number. The edit button reads which position is
 * fully visible, maps it to a drawable resource id and sets the activity's transitionPending flag.
 */
package com.rennera.onboarding

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rennera.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_onboarding_image_select.*

class OnboardingImageSelectFragment : BaseOnboardingFragment(R.layout.fragment_onboarding_image_select) {

    // Both this and layoutManager are assigned only inside the block that setupCarousel posts, so
    // they stay uninitialized until that block has run.
    private lateinit var adapter: CaruselAdapter
    private lateinit var layoutManager: LinearLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initEditButton()
        setupCarousel()
    }

    private fun initEditButton() {
        btnEdit.setOnClickListener {
            toggleTutorialImage()
        }
    }

    fun toggleTutorialImage() {
        // The snap helper normally leaves one item fully in view; position 0 is the leading spacer
        // and a position k from 1 to 4 is drawable tutk.
        var selectedImage = layoutManager.findFirstCompletelyVisibleItemPosition()

        // The leading spacer counts as the first image
        if(selectedImage == 0) {
            ( context as OnboardingActivity).transitionPending = false
            selectedImage = 1
        } else {
            ( context as OnboardingActivity).transitionPending = true
        }

        // Looks the drawable up by name, so position 3 gives tut3; getIdentifier returns 0 when no
        // drawable has that name.
        val resourceId = context!!.resources.getIdentifier("tut${selectedImage}", "drawable", context!!.packageName)
        onboardingActivity.onImageSelected(resourceId)
    }

    private fun setupCarousel() {
        // Wait for layout so the carousel height is known
        rclCarusel.post {
            // The height is read once here, and the adapter does not track later size changes of
            // the carousel.
            adapter = CaruselAdapter(context!!, rclCarusel.height)

            layoutManager = LinearLayoutManager(context)
            layoutManager.setOrientation(RecyclerView.HORIZONTAL)

            rclCarusel.layoutManager = layoutManager
            rclCarusel.adapter = adapter

            // Makes a fling stop on exactly one item, which lets toggleTutorialImage read a single
            // completely visible position.
            PagerSnapHelper().attachToRecyclerView(rclCarusel)
        }
    }

    class CaruselAdapter(private val context: Context, private val height: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val TYPE_SPACER = 1
        private val TYPE_IMAGE = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_SPACER -> {
                    SpacerViewHolder(createSpacerView())
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_carusel, parent, false)

                    ImageViewHolder(view)
                }
            }
        }

        /**
         * Worked spacer width: a 1080 px screen and a 1000 px carousel height give (1080 -
         * 703.0371) / 2 = 188.48, truncated to 188, and then minus the margin_image dimension (16
         * px, for example) gives 172.
         */
        private fun createSpacerView(): View {
            return View(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    computeSpacerWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }

        // Width that centers the first and last image on screen
        private fun computeSpacerWidth() = ((
                (getScreenWidth(context) - (height.toFloat() * 0.7030371f)) / 2
        ).toInt() - (1* context.resources.getDimension(R.dimen.margin_image))).toInt()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ImageViewHolder -> {
                    // Only image holders are bound, and spacers get no content; the position is
                    // used directly as the drawable number, so positions 1 to 4 load tut1 to tut4.
                    val resourceId = context.resources.getIdentifier("tut${position}", "drawable", context.packageName)

                    Picasso.with(context)
                        .load(resourceId)
                        .fit()
                        .centerCrop()
                        .into( holder.itemView.findViewById<ImageView>(R.id.imgView) )
                }
            }
        }

        /**
         * With six items, positions 0 and 5 become spacers and positions 1 to 4 become images.
         */
        override fun getItemViewType(position: Int) = if (position == 0 || position == itemCount - 1) {
            TYPE_SPACER
        } else {
            TYPE_IMAGE
        }

        fun getScreenWidth(context: Context): Int {
            val displayMetrics = DisplayMetrics()
            // The adapter's context must be an Activity, or this cast throws ClassCastException.
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            display.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

        /**
         * The fixed count covers two spacers plus the four drawables tut1 to tut4.
         */
        override fun getItemCount() = 6

        class SpacerViewHolder(private val view: View): RecyclerView.ViewHolder(view)
        class ImageViewHolder(private val view: View): RecyclerView.ViewHolder(view)

    }

    companion object {
        fun newInstance() = OnboardingImageSelectFragment()
    }

}
