/*
 * Base for the onboarding step fragments: inflates the given layout and exposes the hosting
 * OnboardingActivity.
 */
package com.rennera.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Random

abstract class BaseOnboardingFragment(private val layoutResId: Int) : Fragment() {

    private var tag = "${javaClass.name}${Random().nextInt(1000)}"

    lateinit var onboardingActivity: OnboardingActivity
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The cast throws unless the host is OnboardingActivity, and onboardingActivity cannot be
        // used before onCreateView runs.
        onboardingActivity = context as OnboardingActivity
        return inflater.inflate(layoutResId, container, false)
    }
}
