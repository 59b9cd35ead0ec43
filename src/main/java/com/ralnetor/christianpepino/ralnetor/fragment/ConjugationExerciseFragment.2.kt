package com.ralnetor.christianpepino.ralnetor.fragment

/**
 * File-private Bundle keys, so these names cannot clash with the same names declared in other
 * files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
