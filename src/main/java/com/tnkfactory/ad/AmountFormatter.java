package com.tnkfactory.ad;

/**
 * Writes a point amount for display.
 */
interface AmountFormatter {
	String format(long amount);
}
