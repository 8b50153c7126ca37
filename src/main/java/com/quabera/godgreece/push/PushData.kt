package com.quabera.godgreece.push

data class PushData(val items: List<PushDataEntity>)
