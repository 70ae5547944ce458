/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.talmerex.libvideoplayer;

public abstract class PlayerBase {
}
