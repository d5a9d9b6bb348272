// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.DOLType: which data
// object list a command configures or reads.
package com.landicorp.mpos.reader.model;

public enum DOLType {
    ONLINE_DOL, RESPONSE_DOL
}
