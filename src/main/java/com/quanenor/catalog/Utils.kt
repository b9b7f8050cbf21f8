/*
 * Context helpers: the network check is true only when the connectivity service reports an active
 * network that is connected, and the message helper shows a long toast.
 */
package com.quanenor.catalog

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

class Utils {
    object support {
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }

        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
