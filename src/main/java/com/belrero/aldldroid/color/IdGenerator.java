/*
 * Hands out ids from 1 up to 0xFFFFFF and then wraps back to 1. The compare-and-set loop retries
 * whenever another thread moved the counter first.
 */
package com.belrero.aldldroid.color;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);
    private static final int MIN = 1, MAX = 0xFFFFFF;

    public static int next() {
        int cur, next;
        do {
            cur = counter.get();
            next = cur + 1;
            if (next > MAX)
                next = MIN;
        } while (!counter.compareAndSet(cur, next));
        return cur;
    }
}
