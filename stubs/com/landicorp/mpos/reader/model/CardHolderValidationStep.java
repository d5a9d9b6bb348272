// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.CardHolderValidationStep.
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
    START, COMPLETE
}
