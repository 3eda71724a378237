/* Stand-in for Filament's Skybox (Filament is not served here). */
package com.google.android.filament;

public class Skybox {
}
