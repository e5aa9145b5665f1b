/*
 * Mutable options that MainActivity persists; defaults equal the fallbacks used for absent
 * preference keys.
 */
package com.zalrevik.ttst

data class Setting (
  var startRow: Int = 1,
  var questionColumn: Int = 2,
  var answerColumn: Int = 0,
  var noteColumn: Int = 0,
  var choiceColumn: Int = 0,
  var tiNum: Int = 10,
  var choiceRandom: Boolean = false,
  var favEnabled: Boolean = false,
)
