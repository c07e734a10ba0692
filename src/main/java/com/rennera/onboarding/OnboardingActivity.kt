/*
 * Runs a five-step tour in one fragment container: image pick, preset, intensity, adjustment and a
 * final step. The Next button hands the tap to whichever fragment is current, chosen by
 * currentPage. The public callbacks onImageSelected, onPresetApplied, onIntensityApplied and
 * onAdjustmentApplied store that step's result and show the next step. One working Bitmap,
 * presetAppliedImage, is replaced at each image step. The Complete button, Back and
 * finishOnboarding all end in openNextScreen, which picks a paywall from the loaded feature flags
 * or, when asked, opens the library.
 */
package com.rennera.onboarding

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Pair
import android.view.View
import com.rennera.R
import com.rennera.activities.BaseActivity
import com.rennera.analytics.AnalyticsManager
import com.rennera.fragments.HomeFragment
import com.rennera.premium.PremiumStyle
import com.rennera.utils.Globals
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : BaseActivity() {

    // Reassigned on every step change together with currentPage, because the Next handler casts it
    // by page number and a mismatch throws ClassCastException.
    private lateinit var selectedFragment: BaseOnboardingFragment

    // Ranges 0 to 4 and also indexes the dot table in updatePageIndicator; analytics get it
    // 1-based on close.
    var currentPage = 0
        private set
    var selectedImageResource: Int = 0
        private set
    // Only passed to trackTourNextTapped, and every show step method clears it to false
    // afterwards.
    var transitionPending = false

    // Read before onPresetApplied has run, this throws UninitializedPropertyAccessException.
    private lateinit var presetAppliedImage: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupButtons and the first step, since both reach its
        // views.
        setContentView(R.layout.activity_onboarding)
        setupButtons()
        showSelectImageStep()
        AnalyticsManager.getInstance().trackTourStarted(this)
    }

    private fun setupButtons() {
        btnNext.setOnClickListener {
            // There is no branch for page 4, so on the final step Next does nothing.
            if (currentPage == 0) (selectedFragment as OnboardingImageSelectFragment).toggleTutorialImage()
            else if (currentPage == 1) (selectedFragment as OnboardingPresetSelectFragment).loadBackgroundImage()
            else if (currentPage == 2) (selectedFragment as IntensityFragment).saveResult()
            else if (currentPage == 3) (selectedFragment as AdjustmentFragment).applyFilters()
        }

        // Passes false, so a paywall may still open, but completion is not tracked and the library
        // is not opened.
        btnComplete.setOnClickListener { finishOnboarding(false); AnalyticsManager.getInstance().trackTourClosed(this, currentPage + 1) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Closing analytics use the 1-based page, so Back on the first step reports 1.
        openNextScreen(false); AnalyticsManager.getInstance().trackTourClosed(this, currentPage + 1)
    }

    private fun showSelectImageStep() {
        currentPage = 0
        updatePageIndicator(0)
        val selectImageFragment: OnboardingImageSelectFragment = OnboardingImageSelectFragment.newInstance()
        fragmentTransaction.replace(R.id.fragmentContainerOnboarding, selectImageFragment)
        selectedFragment = selectImageFragment
        commitTransactions()
        // The first step sends no next-tap event, unlike every later step.
        transitionPending = false
    }

    private fun showSelectPresetStep() {
        currentPage = 1
        updatePageIndicator(1)
        val selectPresetImageFragment: OnboardingPresetSelectFragment = OnboardingPresetSelectFragment.newInstance()
        fragmentTransaction.replace(R.id.fragmentContainerOnboarding, selectPresetImageFragment)
        selectedFragment = selectPresetImageFragment
        commitTransactions()
        // The event reports the page being entered, here 1, because currentPage is updated first.
        AnalyticsManager.getInstance().trackTourNextTapped(this, currentPage, transitionPending); transitionPending = false
    }

    private fun showIntensityStep() {
        currentPage = 2
        updatePageIndicator(2)
        var intensityFragment: IntensityFragment = IntensityFragment.create()
        fragmentTransaction.replace(R.id.fragmentContainerOnboarding, intensityFragment)
        selectedFragment = intensityFragment
        commitTransactions()
        AnalyticsManager.getInstance().trackTourNextTapped(this, currentPage, transitionPending); transitionPending = false
    }

    private fun showAdjustmentStep() {
        currentPage = 3
        updatePageIndicator(3)
        var intensityFragment: AdjustmentFragment = AdjustmentFragment.create()
        fragmentTransaction.replace(R.id.fragmentContainerOnboarding, intensityFragment)
        selectedFragment = intensityFragment
        commitTransactions()
        AnalyticsManager.getInstance().trackTourNextTapped(this, currentPage, transitionPending); transitionPending = false
    }

    private fun showFinalStep() {
        currentPage = 4
        updatePageIndicator(4)
        val finalizeFragment: OnboardingFinalizeFragment = OnboardingFinalizeFragment()
        fragmentTransaction.replace(R.id.fragmentContainerOnboarding, finalizeFragment)
        selectedFragment = finalizeFragment
        commitTransactions()
        AnalyticsManager.getInstance().trackTourNextTapped(this, currentPage, transitionPending); transitionPending = false
    }

    // Dots sit at even child indexes; odd children are spacers between them
    fun updatePageIndicator(currentPage: Int) {
        // Example: currentPage 2 selects dot 4, so children 0, 2 and 4 are opaque and 6 and 8 are
        // dimmed to 0.2. A page above 4 throws ArrayIndexOutOfBoundsException.
        var indicatorDots = intArrayOf(0, 2, 4, 6, 8)
        var currentDot = indicatorDots[currentPage]
        for (i in indicatorDots) {
            lytPageIndicator.getChildAt(i).alpha = if (i > currentDot) 0.2f else 1f
        }
    }

    fun onImageSelected(imageId: Int) {
        // If this is still 0, getSelectedImageName throws Resources.NotFoundException.
        selectedImageResource = imageId
        showSelectPresetStep()
    }

    fun getSelectedImageName(): String = resources.getResourceEntryName(selectedImageResource)

    fun onPresetApplied(bitmap: Bitmap) {
        presetAppliedImage = bitmap
        showIntensityStep()
    }

    fun getPresetAppliedImage(): Bitmap = presetAppliedImage

    fun onIntensityApplied(result: Bitmap) {
        // Replaces the preset output, so the adjustment step reads the intensity result through
        // getPresetAppliedImage.
        presetAppliedImage = result
        showAdjustmentStep()
    }

    fun finishEditingBottom() {
        lytBottomOnboarding.visibility = View.VISIBLE
    }

    fun hideBottomLayout() {
        lytBottomOnboarding.visibility = View.GONE
    }

    fun onAdjustmentApplied(image: Bitmap?) {
        // Callers must pass a non-null bitmap; null throws NullPointerException before the final
        // step is shown.
        presetAppliedImage = image!!
        showFinalStep()
    }


    fun finishOnboarding(trackEvent: Boolean) {
        // finish only schedules the close, so openNextScreen still runs with this activity as
        // context.
        finish()
        openNextScreen(trackEvent)
    }

    private fun openNextScreen(trackEvent: Boolean) {
        // With no loaded features nothing opens and no completion is tracked.
        if (Globals.getInstance() == null || Globals.getInstance().getFeaturesResponse == null || Globals.getInstance().getFeaturesResponse.features == null) {
            return
        }
        var paywallId = 0
        var style = PremiumStyle.NONE

        // The first non-zero flag wins, in the order paymentAfterOB, styleB, styleC. Example: 0,
        // 3, 7 gives paywallId 3 with STYLE_B.
        if (Globals.getInstance().getFeaturesResponse.features.paymentAfterOB != 0) {
            paywallId = Globals.getInstance().getFeaturesResponse.features.paymentAfterOB
            style = PremiumStyle.STYLE_A
        } else if (Globals.getInstance().getFeaturesResponse.features.styleB != 0) {
            paywallId = Globals.getInstance().getFeaturesResponse.features.styleB
            style = PremiumStyle.STYLE_B
        } else if (Globals.getInstance().getFeaturesResponse.features.styleC != 0) {
            paywallId = Globals.getInstance().getFeaturesResponse.features.styleC
            style = PremiumStyle.STYLE_C
        }
        val params = Pair(paywallId, style)
        // Only ids 1–4, 7–10, 13 and 14 open the payment screen. Every other id, 0 included, goes
        // to the library path. Example: styleC 5 alone opens nothing unless trackEvent is true.
        when (paywallId) {
            0 -> {
                // The Complete button and Back pass false, so when no paywall applies they leave
                // without opening anything.
                if (trackEvent) {
                    AnalyticsManager.getInstance().trackTourCompleted(this)
                    HomeFragment.openLibrary.accept(true)
                }
            }
            1 -> HomeFragment.openPaymentScreen.accept(params)
            2 -> HomeFragment.openPaymentScreen.accept(params)
            3 -> HomeFragment.openPaymentScreen.accept(params)
            4 -> HomeFragment.openPaymentScreen.accept(params)
            7 -> HomeFragment.openPaymentScreen.accept(params)
            8 -> HomeFragment.openPaymentScreen.accept(params)
            9 -> HomeFragment.openPaymentScreen.accept(params)
            10 -> HomeFragment.openPaymentScreen.accept(params)
            13 -> HomeFragment.openPaymentScreen.accept(params)
            14 -> HomeFragment.openPaymentScreen.accept(params)
            else -> {
                if (trackEvent) {
                    AnalyticsManager.getInstance().trackTourCompleted(this)
                    HomeFragment.openLibrary.accept(true)
                }
            }
        }
    }
}
