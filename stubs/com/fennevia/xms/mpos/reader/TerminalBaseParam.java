// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.TerminalBaseParam:
// written from the calls in the older reader procedures: the batch and serial numbers the reader keeps.
package com.fennevia.xms.mpos.reader;

public class TerminalBaseParam {
    private String bathcNO;
    private String serialNO;

    public String getBathcNO() {
        return bathcNO;
    }

    public void setBathcNO(String bathcNO) {
        this.bathcNO = bathcNO;
    }

    public String getSerialNO() {
        return serialNO;
    }

    public void setSerialNO(String serialNO) {
        this.serialNO = serialNO;
    }
}
