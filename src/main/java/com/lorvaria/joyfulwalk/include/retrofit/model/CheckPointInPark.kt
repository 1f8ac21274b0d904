/*
 * Groups a park's name, its Event and its array of CheckPoint entries.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class CheckPointInPark (
    var id: Int?,
    var name: String?,
    var activity: Event?,
    var points: Array<CheckPoint>?
)
