package com.jaltavo.superconnext.source;

/**
 * One fault code and its description, as read from a "code:detail" line of the DTC list.
 */
public class DTCcodelist {
    private final String code;
    private final String detail;

    public DTCcodelist(String code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
