package com.meltatec.red.activity

import io.reactivex.functions.Function

// Turns the elapsed tick count into the time left on the countdown.
internal class RemainingTimeMapper(private val codeTimes:Long) : Function<Long, Long> {
    override fun apply(elapsed: Long): Long {
        // With codeTimes 60, tick 5 yields 55; goes negative past codeTimes.
        return codeTimes-elapsed
    }

}
