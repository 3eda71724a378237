/* Stand-in for the Sceneform environment loader (Sceneform and Filament are not served here): it
 * reads the HDR asset into an Environment; no renderer turns it into lighting or a skybox. */
package com.gorisse.thomas.sceneform.environment

import android.content.Context
import com.google.android.filament.utils.HDRLoader

class Environment(val hdr: ByteArray)

fun HDRLoader.loadEnvironment(context: Context, hdrFileLocation: String): Environment =
    Environment(context.assets.open(hdrFileLocation).use { it.readBytes() })
