/*
 * Formats money as the symbol followed by the amount with US thousands separators, e.g. "$" and
 * 1234567 give "$1,234,567".
 */
package com.cyvito.bazaar;

import java.util.Locale;

public final class Money {

    public static final long MAX = 1_000_000_000_000_000L;

    public static String fmt(String symbol, long v) {
        return symbol + String.format(Locale.US, "%,d", v);
    }

    public static String fmt(long v) {
        return fmt(BazaarConfig.SYMBOL.get(), v);
    }

    private Money() {
    }
}
