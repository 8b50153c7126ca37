/*
 * Holds one notification's title and body text, both non-null.
 */
package com.quabera.godgreece.push

class PushDataEntity(val title: String, val body: String)
