/*
 * Contract for an entry that supplies both a header string and an item string.
 */
package com.zenlenex.feconnect.bt.adapters;

public interface HeaderItem {
    String getHeader();

    String getItem();
}
