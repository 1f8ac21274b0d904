/*
 * Names four event states, running from not enrolled through enrolled and check-in to checked in.
 */
package com.lorvaria.joyfulwalk.include.enum_

enum class EventStatus {
    NOT_ENROLLED,
    ENROLLED,
    CHECK_IN,
    CHECKED_IN
}
