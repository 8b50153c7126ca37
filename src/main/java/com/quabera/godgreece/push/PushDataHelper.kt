/*
 * Parses the pushData JSON on every call and returns a uniformly random item, and an empty items
 * list makes nextInt throw.
 */
package com.quabera.godgreece.push

import com.google.gson.Gson

import kotlin.random.Random

class PushDataHelper {
    companion object {
        fun getPushData(): PushDataEntity {
            val data = Gson().fromJson(pushData, PushData::class.java)
            return data.items[Random.nextInt(0, data.items.size)]
        }
    }
}
