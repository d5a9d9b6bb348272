/*
 * A package-private class with no members and no behaviour.
 */
package com.talnerel.wallet.util;

class PlaceholderHolder {

}
