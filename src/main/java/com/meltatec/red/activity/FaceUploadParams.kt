/*
 * Named parameter map type for face uploads, inheriting everything from HashMapNull.
 */
package com.meltatec.red.activity

import com.meltatec.red.networks.HashMapNull

internal class FaceUploadParams : HashMapNull()
