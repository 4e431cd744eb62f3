/*
 * Marker interface with no members, typed by an element and an IPattern subtype.
 */
package com.jalverel.batch;

public interface IData<E,P extends IPattern<?>>
{
}
