/*
 * Declares an empty public class with no fields or methods.
 */
package com.landicorp.fileload;

public class FileLoadPlaceholder {

}
