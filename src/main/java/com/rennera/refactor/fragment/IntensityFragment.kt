/*
 * Shows the original photo with a preset-applied version stacked over it, and lets the user blend
 * the two with a 0 to 255 slider that sets the top image's alpha. On save, it composites both
 * layers into one bitmap and hands it, with the slider value, to the adjustment activity.
 * onAfterCreate first starts an asynchronous chain that loads the original and then the preset
 * preview into shared fields, then configures the slider, wires the buttons and sets up the
 * preset-info views by premium ownership. fromPreviousSession must be set before onAfterCreate.
 * Every subscription goes into one DisposeBag that is disposed when the view is destroyed.
 */
package com.rennera.refactor.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.support.constraint.ConstraintSet
import android.view.View
import android.widget.ImageView
import com.crashlytics.android.Crashlytics
import com.rennera.R
import com.rennera.analytics.AnalyticsManager
import com.rennera.iap.DisposeBag
import com.rennera.iap.addTo
import com.rennera.imageprocessing.ImageLoader
import com.rennera.refactor.AdjustmentActivity
import com.rennera.refactor.EditSession
import com.rennera.refactor.PremiumDialogRouter
import com.rennera.refactor.adapter.ItemEventListener
import com.rennera.refactor.adapter.ItemSource
import com.rennera.utils.AppPreferences
import com.rennera.utils.FeatureFlags
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_intensity.*

class IntensityFragment : BaseFragment(R.layout.fragment_intensity) {

    // Stays null until the load chain's flatMap step runs; applyAspectRatio and
    // composeIntensityBitmap read it without loading it themselves.
    var originalBitmap: Bitmap? = null
    var presetBitmap: Bitmap? = null

    private var premiumOwned:Boolean = false
    // Read only once, by loadBitmaps during onAfterCreate, so setting it afterwards has no effect
    // on which source is loaded.
    var fromPreviousSession: Boolean = false
    // Holds the load and export subscriptions so that onDestroyView can cancel them before their
    // callbacks reach views that no longer exist.
    private val subscriptions = DisposeBag()

    // loadBitmaps only starts asynchronous work, so the slider and button setup that follow run
    // before any image is shown.
    override fun onAfterCreate() {
        loadBitmaps()
        setupIntensitySeekbar()
        bindButtons()
        updatePresetViews()
    }

    // Gives both image views the original's proportions, so the stacked images line up; for
    // example, a 4000x3000 original yields the ratio "4000:3000". It needs originalBitmap to be
    // non-null, and it is only called from the load subscribers after both bitmaps have been set.
    private fun applyAspectRatio() {
        val w = originalBitmap!!.width
        val h = originalBitmap!!.height

        val set = ConstraintSet()


        lytConstraint?.let {
            lytConstraint?.let {
                set.clone(lytConstraint)

                val ratio:String = "$w:$h"
                set.setDimensionRatio(
                    R.id.imgOriginalImage,
                    ratio
                )

                set.setDimensionRatio(
                    R.id.imgPresetAppliedImage,
                    ratio
                )

            }

            lytConstraint?.let {
                set.applyTo(lytConstraint)

            }

        }

    }


    /* Preset UI */

    private fun updatePresetViews() {
        // premiumOwned is only ever set to true here, when the stored premium info has own == 1;
        // nothing in this class resets it to false.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(activity) != null) {
            val premiumInfo = AppPreferences.getInstance().fetchPremium(activity)

            if (premiumInfo.own == 1) {
                premiumOwned = true
            }
        }

        // Premium users see the preset code. The HQ plan gets a fixed dark background, and every
        // other plan uses the preset's own color code, which Color.parseColor must be able to
        // parse.
        if (premiumOwned ) {

            lytSeePreset.run {
                visibility = View.GONE
            }

            lytPresetCode.run {
                visibility = View.VISIBLE
            }

            txPresetCode.run {

                text = EditSession.getInstance().document.selectedPreset.presetCode
            }
            if (EditSession.getInstance().document.selectedPreset.presetPlan == "HQ") {

                lytPresetCode.run {
                    setBackgroundColor(Color.parseColor("#262726"))
                }
            } else {

                lytPresetCode.run {
                    setBackgroundColor(Color.parseColor(EditSession.getInstance().document.selectedPreset.presetColorCode))
                }
            }
        } else {
            // For non-premium users every branch, including a null document or a null preset,
            // shows lytSeePreset and hides lytPresetCode.
            if (EditSession.getInstance().document != null) {
                if (EditSession.getInstance().document.selectedPreset != null) {
                    if (EditSession.getInstance().document.selectedPreset.presetPlan == "PREMIUM") {

                        lytSeePreset.run {
                            visibility = View.VISIBLE
                        }

                        lytPresetCode.run {
                            visibility = View.GONE
                        }
                    } else if (EditSession.getInstance().document.selectedPreset.presetPlan == "HQ") {

                        lytSeePreset.run {
                            visibility = View.VISIBLE
                        }

                        lytPresetCode.run {
                            visibility = View.GONE
                        }
                    } else {

                        lytSeePreset.run {
                            visibility = View.VISIBLE
                        }

                        lytPresetCode.run {
                            visibility = View.GONE
                        }
                    }
                } else {

                    lytSeePreset.run {
                        visibility = View.VISIBLE
                    }

                    lytPresetCode.run {
                        visibility = View.GONE
                    }
                }
            } else {

                lytSeePreset.run {
                    visibility = View.VISIBLE
                }

                lytPresetCode.run {
                    visibility = View.GONE
                }
            }
        }

        // The premium prompt for these two sources is shown to a non-premium user only until
        // isSecondaryFlag is stored as true.
        if(EditSession.getInstance().document.presetAdapter == ItemSource.LAST_EDIT || EditSession.getInstance().document.presetAdapter == ItemSource.PRESET_IMAGE )
        {
            if(!premiumOwned)
            {

                // Shown only once, then the flag is stored
                if (!AppPreferences.getInstance().isSecondaryFlag) {

                    PremiumDialogRouter.getInstance().showSeePresetNamesPremium(
                        activity as AdjustmentActivity?,
                        "ThumbnailSelection"
                    )
                    AppPreferences.getInstance().setSecondaryFlag(true)
                }
            }
        }

        // What a tap does depends on the item source and on ownership: premium users get preset
        // info, except for HQ presets, and others get a referral or premium dialog.
        lytIntensityContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (EditSession.getInstance().document.presetAdapter == ItemSource.PRESET_IMAGE) {
                    if (premiumOwned) {
                        if (EditSession.getInstance().document.selectedPreset.presetPlan != "HQ") {
                            PremiumDialogRouter.getInstance()
                                .showPresetInfo(activity as AdjustmentActivity?)
                        }
                    } else {

                        // consumeQuota decides between the two dialogs. When it returns true the
                        // referral dialog is shown; otherwise the premium dialog appears.
                        if (AppPreferences.getInstance().consumeQuota(
                                AppPreferences.LimitType.PRESET_INFO_POPUP,
                                activity
                            )
                        ) {
                            PremiumDialogRouter.getInstance().showReferral(
                                activity as AdjustmentActivity?,
                                "PRESETINFODIALOG"
                            )
                        } else {
                            PremiumDialogRouter.getInstance().showSeePresetNamesPremium(
                                activity as AdjustmentActivity?,
                                "ThumbnailSelection"
                            )
                        }
                    }
                } else if (EditSession.getInstance().document.presetAdapter == ItemSource.LAST_EDIT) {
                    // In the LAST_EDIT case, both branches show a dialog only when the selected
                    // preset has a code.
                    if (premiumOwned) {
                        if (EditSession.getInstance().document.selectedPreset.presetCode != null && EditSession.getInstance().document.selectedPreset.presetPlan != "HQ") {
                            PremiumDialogRouter.getInstance().showPresetInfo(activity as AdjustmentActivity?)
                        }
                    } else {

                        if (EditSession.getInstance().document.selectedPreset.presetCode != null) {

                            PremiumDialogRouter.getInstance().showSeePresetNamesPremium(
                                activity as AdjustmentActivity?,
                                "ThumbnailSelection")
                        }
                    }
                }
            }
        })

    }


    private fun bindButtons() {
        lytCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                requireAdjustmentActivity().onCancelTapped(this@IntensityFragment)
            }

        })


        lytSave.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The export is asynchronous, so the analytics call below runs before the
                // composed bitmap reaches the activity.
                exportAndFinish()
                // Converts the alpha back to the slider's 0 to 255 scale for logging; for example,
                // an alpha of 0.5 logs 127.
                AnalyticsManager.getInstance().logIntensityChanged(
                    activity, EditSession.getInstance().document.selectedPreset.presetPlan,
                    EditSession.getInstance().document.selectedPreset.presetCode,
                    EditSession.getInstance().document.selectedPreset.collectionName,
                    (imgPresetAppliedImage.alpha * 255.0).toInt()
                )
            }

        })


    }

    private fun requireAdjustmentActivity(): AdjustmentActivity =
        activity as AdjustmentActivity

    private fun setupIntensitySeekbar() {

        // The stored value for key 13 supplies the starting intensity on a 0 to 255 scale; the
        // cast throws if that value is not a Double.
        val op = requireAdjustmentActivity().operationRepository.findValue(13)
        var intensity: Double = op.value as Double
        imgPresetAppliedImage.alpha = (intensity.toFloat() / 255.0f)

        // The slider is bounded to 0 through 255 and starts at the stored intensity, matching the
        // alpha conversion used everywhere else in this class.
        intensitySeek.configure(
            intensity,
            1.toDouble(),
            0.toDouble(),
            255.toDouble(),
            0.toDouble(),
            "%.01f",
            0.toDouble(),
            object : ItemEventListener<Double> {

                override fun onEvent(value: Double?) {

                    val v: Double = value as Double
                    // Maps the slider value straight onto the top image's alpha, so 255 gives a
                    // fully opaque preset and 127.5 gives 0.5. Nothing is stored until Save is
                    // pressed.
                    imgPresetAppliedImage.alpha = (v.toFloat() / 255.0f)

                }

            }

        )
    }

    /* Image lifecycle */

    private fun loadBitmaps() {
        // Both branches share the same flow and differ only in where the original bitmap comes
        // from.
        if (fromPreviousSession) {
            loadImagesRestored()
        } else {
            loadImagesInitial()
        }
    }

    private fun loadImagesInitial() {

        // The two loads run one after the other: flatMap stores the original, then requests the
        // preset preview, and the subscriber receives the preview. On an error StackTraceLogger
        // prints it, and both images stay empty.
        val disposable =  EditSession.getInstance()
            .loadOriginal(activity)
            .flatMap(object : Function<Bitmap,SingleSource<Bitmap>>{
                override fun apply(bitmap: Bitmap): SingleSource<Bitmap> {
                    originalBitmap = bitmap
                    return EditSession.getInstance().loadPresetPreview(activity)
                }
            })

            .subscribe(object : Consumer<Bitmap>{
                override fun accept(bitmap: Bitmap) {

                    presetBitmap = bitmap
                    showImage(imgOriginalImage, originalBitmap!!)
                    val presetImage = presetBitmap!!
                    showImage(imgPresetAppliedImage, presetImage)
                    applyAspectRatio()
                }
            }, StackTraceLogger)

        disposable.addTo(subscriptions)

    }

    // Matches loadImagesInitial except that the original comes from loadCached.
    private fun loadImagesRestored() {

        val disposable = EditSession.getInstance().loadCached(activity)
            .flatMap(object : Function<Bitmap,SingleSource<Bitmap>> {
                override fun apply(bitmap: Bitmap): SingleSource<Bitmap> {
                    originalBitmap = bitmap
                    return EditSession.getInstance().loadPresetPreview(activity)
                }

            })

            .subscribe(object : Consumer<Bitmap> {
                override fun accept(bitmap: Bitmap) {
                    presetBitmap = bitmap
                    showImage(imgOriginalImage, originalBitmap!!)
                    val presetImage = presetBitmap!!
                    showImage(imgPresetAppliedImage, presetImage)
                    applyAspectRatio()

                }
            }, StackTraceLogger)

        disposable.addTo(subscriptions)
    }

    // A null view means the layout is already gone, so instead of drawing, the fragment asks the
    // activity to close it.
    private fun showImage(view: ImageView?, bitmap: Bitmap) {
        if (view != null) {
            view.setImageBitmap(processBitmap(bitmap))
        } else {
            this@IntensityFragment.requireAdjustmentActivity().onCancelTapped(this)
        }
    }

    // The displayed images are ImageLoader.process results, while composeIntensityBitmap blends
    // the unprocessed bitmaps held in the fields.
    private fun processBitmap(input: Bitmap): Bitmap {
        return ImageLoader.process(input)
    }

    // On success this clears the session's modified state, passes the composite and the 0 to 255
    // intensity to the activity, and then closes this fragment. If the export fails, the error is
    // only printed and the fragment stays open.
    private fun exportAndFinish() {
        val disposable = exportIntensityImage2()
            .subscribe(object: Consumer<Bitmap>{
                override fun accept(bitmap: Bitmap) {
                    EditSession.getInstance().clearModified()
                    requireAdjustmentActivity().onIntensityImageCreated(bitmap, imgPresetAppliedImage.alpha * 255.0)
                    requireAdjustmentActivity().onCancelTapped(this@IntensityFragment)
                }

            }, StackTraceLogger)

        disposable.addTo(subscriptions)
    }

    private fun exportIntensityImage2(): Single<Bitmap> {
        // The emitted 0 is ignored; it only triggers the map step so that composition runs inside
        // the Single.
        val single =  Single.just(0)
            .map(object :Function<Int,Bitmap>{
                override fun apply(value: Int): Bitmap {
                    // Composition runs on the main thread because it reads the view and the
                    // activity. The result is observed on the main thread because the subscriber
                    // calls into the activity.
                    return composeIntensityBitmap()!!
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())


        return single
    }

    // At full opacity this returns presetBitmap itself without making a copy. Otherwise it draws
    // the original with the preset layered over it at the current alpha; for example, an alpha of
    // 0.4 sets the preset layer's alpha to 102. It returns null when no usable size is found, and
    // the !! in exportIntensityImage2 turns that null into an error on the export path.
    fun composeIntensityBitmap(): Bitmap? {
        if (imgPresetAppliedImage.alpha == 1.0f) {
            return this.presetBitmap
        }
        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = BitmapDrawable(activity.getResources(), this.originalBitmap)
        drawables[1] = BitmapDrawable(activity.getResources(), this.presetBitmap)
        (drawables[1] as BitmapDrawable).setAlpha((imgPresetAppliedImage.alpha * 255.0f).toInt())
        val layerDrawable = LayerDrawable(drawables)
        // The output size comes from the preset layer, and each dimension falls back to the
        // original's separately when the preset's is 0.
        var width = (drawables[1] as BitmapDrawable).getIntrinsicWidth()
        var height = (drawables[1] as BitmapDrawable).getIntrinsicHeight()
        if (width == 0) {
            width = (drawables[0] as BitmapDrawable).getIntrinsicWidth()
        }
        if (height == 0) {
            height = (drawables[0] as BitmapDrawable).getIntrinsicHeight()
        }
        // When both sources give a zero dimension, no bitmap is allocated; the failure is reported
        // only if crash reporting is enabled.
        if (width == 0 || height == 0) {
            if (FeatureFlags.isCrashReportingEnabled()) {
                Crashlytics.logException(RuntimeException("Image width and height is 0 originalImage is null " + (this.originalBitmap == null) + " preset appliedImage is null " + (this.presetBitmap == null)))
            }
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Both layers are stretched to the full canvas, so an original with a different size from
        // the preset is scaled to the preset's dimensions.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        layerDrawable.draw(canvas)
        return bitmap
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending load or export, so their subscribers cannot touch the views or the
        // activity after the view is torn down.
        subscriptions.dispose()
    }


    // Used as the error consumer for every subscription here; it casts the item to Throwable and
    // prints the stack trace, so nothing is shown to the user.
    private object StackTraceLogger : Consumer<Any?> {
        override fun accept(item: Any?) {
            val throwable = item as Throwable
            logStackTrace(throwable)
        }

        private fun logStackTrace(e: Throwable) {
            e.printStackTrace()

        }
    }


    companion object {
        /**
         * The returned fragment has fromPreviousSession set to false and no bitmaps until
         * onAfterCreate starts loading them.
         */
        fun newInstance() = IntensityFragment()
    }
}
