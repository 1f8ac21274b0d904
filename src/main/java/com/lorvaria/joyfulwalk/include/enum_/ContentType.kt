/*
 * Distinguishes text, image and video content; the constants carry no extra data.
 */
package com.lorvaria.joyfulwalk.include.enum_

enum class ContentType {
    TEXT,
    IMAGE,
    VIDEO
}
