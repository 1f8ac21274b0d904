/*
 * Holds a news category whose id is required while name and image may be null.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class NewsCategory(
    var id: Int,
    var name: String?,
    var image: String?
) {
    override fun toString(): String {
        return "Category(id=$id, name='$name', image='$image')"
    }
}
