/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.eltero.eltero.ui.widget;

public abstract interface WidgetListener
{
}
