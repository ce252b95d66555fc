/*
 * Extends LicenseChecker and adds a private buffered reader and writer, both starting as null.
 */
package app.copy;

import crypto.LicenseChecker;

import java.io.BufferedReader;
import java.io.Writer;

public final class ReaderWriter extends LicenseChecker
 {
 private BufferedReader rc = null;

 private Writer pw = null;
 }
