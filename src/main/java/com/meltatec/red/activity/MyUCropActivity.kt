package com.meltatec.red.activity

import com.yalantis.ucrop.UCropActivity

/**
 * The app's own entry to uCrop's crop screen, declared in the app's manifest.
 */
class MyUCropActivity : UCropActivity()
