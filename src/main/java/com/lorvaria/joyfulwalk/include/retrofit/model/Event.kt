/*
 * Holds one event record and turns its member's numeric status into an EventStatus. A null member
 * or a status code outside 0 to 2 gives a null status.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.enum_.EventStatus

data class Event(
        var code: String?,
        var name: String?,
        var image: String?,
        var activity_date: String?,
        var activity_time: String?,
        var difficuty_degree: Int?,
        var enroll_duedate: String?,
        var enroll_rating: Int?,
        var park_id: Int?,
        var enroll_qty: Int?,
        var elder_qty: Int?,
        var volunteer_qty: Int?,
        var description: Array<Content>?,
        var isToday: Boolean = false,
        var member: Member?,
        var header1: Header?,
        var header2: Header?,
        var is_header1: Boolean = false,
        var is_header2: Boolean = false,
        var enroll_member_count: Int?
) {
    // Member status codes: 0 = not enrolled, 1 = enrolled, 2 = checked in
    fun getEventStatus(): EventStatus? {
        return when(member?.status) {
            0 -> EventStatus.NOT_ENROLLED
            // Status 1 depends on isToday, which defaults to false, so it reports CHECK_IN only
            // after a caller sets isToday to true; otherwise it reports ENROLLED.
            1 -> if(isToday) EventStatus.CHECK_IN else EventStatus.ENROLLED
            2 -> EventStatus.CHECKED_IN
            else -> null
        }
    }
}
