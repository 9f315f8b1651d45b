/*
 * Declares an empty class with no members or annotations.
 */
package com.norsavan.config;

public class MessageSourceConfig {
}
