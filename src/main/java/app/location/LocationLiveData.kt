/*
 * Exposes Tencent location updates as one shared LiveData. getOrCreate builds the single instance,
 * onActive starts periodic updates when an observer becomes active, and onInactive stops them when
 * none remain. The nested listener keeps no reference to the LiveData. It finds the LiveData
 * through the companion's INSTANCE and posts each location there, so updates reach observers only
 * while that field holds the instance being observed.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import app.attributes.logInfo
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

class LocationLiveData private constructor(private val context: Context) : LiveData<TencentLocation>() {

    private val mManager: TencentLocationManager by lazy {
        TencentLocationManager.getInstance(context)
    }
    private val locationListener: TencentLocationListener by lazy { LocationUpdateListener() }

    override fun onActive() {
        super.onActive()
        logInfo("onActive", null, false)
        // The interval is 10 * 60 * 1000 = 600000 ms, one update every ten minutes.
        val request = TencentLocationRequest.create()
            .setInterval(10 * 60 * 1000)
            .setRequestLevel(3)
        // The listener is created lazily once and reused, so removeUpdates in onInactive receives
        // the same object registered here. The returned code is only logged.
        val errorCode = mManager.requestLocationUpdates(request, locationListener)
        logInfo("errorCode: $errorCode", null, false)
    }

    override fun onInactive() {
        super.onInactive()
        logInfo("onInactive", null, false)
        mManager.removeUpdates(locationListener)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: LocationLiveData? = null

        fun getInstance(): LocationLiveData? {
            return INSTANCE
        }

        fun setInstance(instance: LocationLiveData?) {
            INSTANCE = instance
        }

        /**
         * Double-checked creation: the unlocked check skips the lock once INSTANCE is set, and the
         * second check under the class lock keeps two threads from each building an instance. The
         * context is stored exactly as passed in.
         */
        fun getOrCreate(context: Context): LocationLiveData {
            if (getInstance() == null) {
                synchronized(LocationLiveData::class) {
                    if (getInstance() == null) {
                        setInstance(LocationLiveData(context))
                    }
                }
            }
            return getInstance()!!
        }
    }

    class LocationUpdateListener : TencentLocationListener {
        override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
            logInfo("LocationListener onLocationChanged location:${location}, error:${error}, reason:${reason}", null, false)
            // postValue may be called from any thread. The location, possibly null, is posted as
            // received, and the error code and reason are only logged.
            getInstance()?.let { it.postValue(location) }
        }

        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            logInfo("LocationListener onStatusUpdate name:${name}, status:${status}, desc:${desc}", null, false)
        }
    }
}
