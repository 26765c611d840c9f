/*
 * Single entry point for opening the collage screen on a list of image paths.
 */
package com.ixvafen.scanner.router.interfaces

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** Image collage, route /joint/JointService. */
interface IJointService : IProvider {
    fun startImageJoint(context: Context, images: ArrayList<String>)
}
