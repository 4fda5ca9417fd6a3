package sounds.robin.com.soundsfw3.fragments

import androidx.fragment.app.Fragment

/**
 * Base of the fragments that MainActivity shows as its dashboard.
 */
abstract class DashboardFragment : Fragment()
