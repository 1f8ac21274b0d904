/*
 * Names two kinds of statement text, with no data attached.
 */
package com.lorvaria.joyfulwalk.include.enum_

enum class StatementType {
    TERM_AND_CONDITION,
    PLAN_INTRODUCTION
}
