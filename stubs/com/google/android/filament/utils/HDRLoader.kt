/* Stand-in for filament-utils' HDRLoader (Filament is not served here); the Sceneform environment
 * stand-in adds loadEnvironment to it. */
package com.google.android.filament.utils

object HDRLoader
