/*
 * Declares no members, so implementing it adds no behavior.
 */
package com.eltero.eltero.ui.widget;

public interface Marker
{
}
