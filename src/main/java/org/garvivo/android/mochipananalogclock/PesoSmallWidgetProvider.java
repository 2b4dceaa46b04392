/*
 * Adds no members, so this widget provider behaves exactly as PesoWidgetProvider.
 */
package org.garvivo.android.mochipananalogclock;

public class PesoSmallWidgetProvider extends PesoWidgetProvider
{
}
