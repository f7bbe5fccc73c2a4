package com.garrator.sugermarry.event

/**
 * A membership was bought from a list page that needs it; code names that page (100 = the
 * who-liked-me / I-like / who-saw-me lists), which then reloads.
 */
class EventRefreshList(val code: Int)
