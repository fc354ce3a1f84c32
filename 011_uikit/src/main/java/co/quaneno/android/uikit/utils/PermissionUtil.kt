/*
 * Reports whether the activity-recognition permission still needs requesting: true only on API 29
 * (Q) and above when it is not granted, otherwise false.
 */
package co.quaneno.android.uikit.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

fun requireActivityRecognitionPermission(context: Context) : Boolean {
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED
    }else {
        false
    }
}
