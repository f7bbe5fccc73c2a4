/*
 * Web view page created through newInstance, which stores the URL in its arguments under the key
 * url.
 */
package com.garrator.basic.ui

import android.os.Bundle

class SimpleWebViewFragment : BaseWebViewFragment() {


    companion object {

        fun newInstance(url: String): SimpleWebViewFragment {
            val fragment = SimpleWebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
