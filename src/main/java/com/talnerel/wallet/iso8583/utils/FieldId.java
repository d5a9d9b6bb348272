/*
 * Identifies an ISO 8583 field by a double such as 2.12, so sub-fields can be keyed alongside
 * whole fields.
 */
package com.talnerel.wallet.iso8583.utils;

import java.io.Serializable;

/**
 * ISO8583域ID类型
 */
public class FieldId implements Serializable {
    private static final long serialVersionUID = -8526479513033880453L;
    double id;

    /**
     * 域ID，支持Double型，比直接使用int型有更好的拓展性
     *
     * @param id 域号.域子号 如：2.12 表示2域第12个子域
     */
    public FieldId(double id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return Double.toString(id);
    }

    @Override
    public int hashCode() {
        // The hash is the whole-field number, so 2.12 and 2.5 share hash 2, while equals still
        // tells them apart by exact double comparison.
        return (int) id;
    }

    @Override
    public boolean equals(Object fld) {
        return (fld != null && (fld instanceof FieldId)
                && id == ((FieldId) fld).id);
    }
}
