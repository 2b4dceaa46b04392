/*
 * Widget provider subclass that adds nothing; all of its behaviour comes from PesoWidgetProvider.
 */
package org.garvivo.android.mochipananalogclock;

public class PesoBigWidgetProvider extends PesoWidgetProvider {
}
