/*
 * Controls how strongly the preset shows over the original image. The original image sits under
 * the preset-applied image, and the seekbar sets the top image's opacity. saveResult flattens both
 * layers at that opacity into a new bitmap and passes it to the activity.
 */
package com.rennera.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.rennera.Ids
import com.rennera.R
import com.rennera.refactor.RenneraSeekbar
import com.rennera.refactor.adapter.ItemEventListener

class IntensityFragment : BaseOnboardingFragment(R.layout.fragment_onboarding_intensity) {

    companion object Factory {
        fun create(): IntensityFragment = IntensityFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSeekbar()
        setupImages()
    }

    private fun setupSeekbar() {
        // The preset layer starts fully opaque (255 / 255 = 1.0), which matches the seekbar's
        // starting and default value of 255.
        view!!.findViewById<ImageView>(Ids.ViewIds.imgViewPresetApplied).alpha = 255.0.toFloat() / 255.0f

        view!!.findViewById<RenneraSeekbar>(Ids.ViewIds.seekBar).configure(
                255.0,
                1.0,
                0.0,
                255.0,
                0.0,
                "%.01f",
                255.0,
                ItemEventListener { item ->
                    view!!.findViewById<ImageView>(Ids.ViewIds.imgViewPresetApplied).alpha = (item!! as Double).toFloat() / 255.0f
                    (context as OnboardingActivity).transitionPending = true
                }
        )
    }

    private fun setupImages() {
        view!!.findViewById<ImageView>(Ids.ViewIds.imgViewOriginal).setImageResource(onboardingActivity.selectedImageResource)
        view!!.findViewById<ImageView>(Ids.ViewIds.imgViewPresetApplied).setImageBitmap(onboardingActivity.getPresetAppliedImage())
    }

    fun saveResult() {
        val bitmap = blendImages(onboardingActivity)
        onboardingActivity.onIntensityApplied(bitmap)
    }

    /**
     * The preset layer's draw alpha is taken from the view's current alpha; for example, 0.5 × 255
     * gives 127. The original is drawn first and the preset on top of it. The output size comes
     * from the preset layer, and both layers are stretched to fill it.
     */
    private fun blendImages(context: Context): Bitmap {
        val alphaA = 255
        // This cast assumes the image resource decodes to a BitmapDrawable. Any other drawable
        // type throws.
        val drawableA = view!!.findViewById<ImageView>(Ids.ViewIds.imgViewOriginal).drawable as BitmapDrawable
        val bitmapA = drawableA.bitmap
        val bitmapB = (view!!.findViewById<ImageView>(Ids.ViewIds.imgViewPresetApplied).drawable as BitmapDrawable).bitmap
        val drawables = arrayOf<Drawable>(
                BitmapDrawable(context.resources, bitmapA),
                BitmapDrawable(context.resources, bitmapB)
        )
        drawables[1].setAlpha((alphaA * view!!.findViewById<ImageView>(Ids.ViewIds.imgViewPresetApplied).alpha).toInt())

        val layerDrawable = LayerDrawable(drawables)
        val width = drawables[1].intrinsicWidth
        val height = drawables[1].intrinsicHeight
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
        layerDrawable.draw(canvas)
        return resultBitmap
    }
}
