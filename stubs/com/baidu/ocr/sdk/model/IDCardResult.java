// Stand-in for the Baidu OCR SDK's ID card result (com.baidu.ocr.sdk.model.IDCardResult): the
// fields read from the front (name, number) or the back (dates, issuing authority).
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private Word name;
    private Word idNumber;
    private Word signDate;
    private Word expiryDate;
    private Word issueAuthority;

    public Word getName() {
        return name;
    }

    public void setName(Word name) {
        this.name = name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(Word idNumber) {
        this.idNumber = idNumber;
    }

    public Word getSignDate() {
        return signDate;
    }

    public void setSignDate(Word signDate) {
        this.signDate = signDate;
    }

    public Word getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Word expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Word getIssueAuthority() {
        return issueAuthority;
    }

    public void setIssueAuthority(Word issueAuthority) {
        this.issueAuthority = issueAuthority;
    }
}
