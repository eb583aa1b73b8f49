package com.jaltavo.superconnext.source;

/**
 * One saved device as DBHelper reads and writes it: the device address (UUID), its name, its PIN
 * and its auto-unlock switch ("ON"/"OFF").
 */
public class Table_Main {
    private String UUID, Name, PASS, STATUS;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPASS() {
        return PASS;
    }

    public void setPASS(String PASS) {
        this.PASS = PASS;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }
}
