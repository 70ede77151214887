package com.bellavia.lib.loginunico.model;

/**
 * The signed-in user of the single sign-in.
 */
public class User {
}
