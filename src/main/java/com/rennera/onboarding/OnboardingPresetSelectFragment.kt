/*
 * Displays a random preset for the tutorial image chosen on the previous step and, on request,
 * loads that preset's full image as a bitmap for the hosting activity. On view creation it parses
 * a raw JSON resource into the preset list for the chosen image and then shows one preset. The
 * button shows another preset, with no repeats until all of them have been seen. The URL of the
 * preset on screen is kept so that loadBackgroundImage can later fetch it through a Picasso
 * Target.
 */
package com.rennera.onboarding

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.rennera.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Random
import kotlinx.android.synthetic.main.fragment_onboarding_preset_select.*
import org.json.JSONArray
import org.json.JSONObject

class OnboardingPresetSelectFragment : BaseOnboardingFragment(R.layout.fragment_onboarding_preset_select) {

    /**
     * Null until a preset has been shown, and loadBackgroundImage does nothing while it is null.
     */
    private var imageUrl: String? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTryAnotherButton()

        // This must run before showRandomPreset, which reads selectedJson.
        loadTourResponse()
        showRandomPreset()

    }

    private fun initTryAnotherButton() {
        btnTryAnother.setOnClickListener {
            showRandomPreset()
            ( context as OnboardingActivity).transitionPending = true
        }
    }

    private lateinit var selectedJson: JSONArray
    private var currentPreset: JSONObject? = null

    private fun showRandomPreset() {

        imgView.visibility = View.GONE
        lytPresetName.visibility = View.GONE

        // Each element of selectedJson is a preset object with fullUrl and presetCode strings, and
        // getString throws JSONException if either one is missing.
        val randomIndex = pickUniqueIndex(selectedJson.length())
        currentPreset = selectedJson[ randomIndex ] as JSONObject
        val presetImageUrl = currentPreset?.getString("fullUrl")
        val presetName = currentPreset?.getString("presetCode")

        txPresetName.text = presetName

        Picasso.with(onboardingActivity )
            .load(presetImageUrl)
            .fit()
            .centerCrop()
            .into( imgView )


        imgView.visibility = View.VISIBLE
        lytPresetName.visibility = View.VISIBLE

        imageUrl = presetImageUrl
    }

    /**
     * Holds the indices shown since the last reset and is shared by all calls of pickUniqueIndex
     * for the fragment's lifetime.
     */
    private val usedIndices = ArrayList<Int>()

    // Picks a random index not used since the last reset
    private fun pickUniqueIndex(bound: Int): Int {
        // Once every index has been used, the history starts over; with bound 3, after 0, 2 and 1
        // have been drawn, the fourth call clears the list. The bound must be above zero, because
        // Random.nextInt throws for zero.
        if(usedIndices.size >= bound) {
            usedIndices.clear()
        }

        val random = Random()
        val i= random.nextInt(bound)

        // Recurses until it draws an unused index.
        if(usedIndices.contains(i)) {
            return pickUniqueIndex(bound)
        }

        usedIndices.add(i)
        return i
    }

    private fun loadTourResponse() {

        val resources = onboardingActivity.resources
        val inputStream = resources.openRawResource(R.raw.tour_response)
        val jsonString = inputStream.bufferedReader().use { it.readText() }

        val json = JSONArray(jsonString)

        // The name must be tut followed by a number; tut3, for example, selects the inner array at
        // index 2 of the top-level array.
        val selectedImageNumber = onboardingActivity.getSelectedImageName()
                .replace("tut", "")
                .toInt()

        selectedJson = json.get(selectedImageNumber - 1) as JSONArray
    }


    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so a local object
     * could be collected before the bitmap arrives.
     */
    private lateinit var target: Target

    fun loadBackgroundImage() {

        if(imageUrl == null) {
            return
        }

        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // Passes the loaded bitmap to the activity; failed loads are ignored and nothing
                // is passed on.
                onboardingActivity.onPresetApplied(bitmap!!)
            }

            override fun onPrepareLoad(drawable: Drawable?) {}
            override fun onBitmapFailed(drawable: Drawable?) {}
        }

        Picasso.with(onboardingActivity )
            .load(imageUrl)
            .into(target)

    }

    companion object {
        fun newInstance() = OnboardingPresetSelectFragment()
    }
}
