package com.ralnetor.christianpepino.ralnetor;

/**
 * The build's constants, as an Android build generates them for the "gramatico" flavour.
 */
public final class BuildConfig {
  public static final String FLAVOR = "gramatico";
  public static final String PRODUCT = "gramatico";
}
