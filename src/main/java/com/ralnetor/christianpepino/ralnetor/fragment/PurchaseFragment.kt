package com.ralnetor.christianpepino.ralnetor.fragment

/**
 * File-private Bundle keys, so these names cannot clash with identical ones elsewhere.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
