package app.livedata

import androidx.lifecycle.MediatorLiveData

/**
 * The LiveData that the liveData builder hands out: a MediatorLiveData, so its value can be set
 * and other sources can be added to it.
 */
internal open class LiveDataBase<T> : MediatorLiveData<T>()
