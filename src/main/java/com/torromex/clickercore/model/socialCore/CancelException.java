/*
 * Checked exception with no fields and only the default constructor.
 */
package com.torromex.clickercore.model.socialCore;

public class CancelException extends Exception {
}
