/*
 * Comparison operators used by the size and modified-time filters.
 */
package com.jalverel.io.filter;

public enum LogicalOperators {
	GT, GTE, LT, LTE, EQ, NEQ;
}
