/*
 * Holds nine string values, one per menu entry, with a matching getter and setter for each and no
 * other logic.
 */
package qc.ibeacon.com.qc.model;

/**
 * Field names keep upper case and underscores. Any mapping that uses field names must match them
 * exactly, so renaming a field changes which value it receives. Fields stay null until set,
 * because only the default constructor exists.
 */
public class MenuModel {

    private String MUN_IBEACON;
    private String MUN_SERVICE;
    private String MUN_QC_PIC;
    private String MUN_QC;
    private String MUN_SALE;
    private String MUN_PUNCH;
    private String MUN_SCHEDULE;
    private String MUN_LEAVE;
    private String MUN_TRAIN;

    public String getMUN_IBEACON() {
        return MUN_IBEACON;
    }

    public void setMUN_IBEACON(String MUN_IBEACON) {
        this.MUN_IBEACON = MUN_IBEACON;
    }

    public String getMUN_SERVICE() {
        return MUN_SERVICE;
    }

    public void setMUN_SERVICE(String MUN_SERVICE) {
        this.MUN_SERVICE = MUN_SERVICE;
    }

    public String getMUN_QC_PIC() {
        return MUN_QC_PIC;
    }

    public void setMUN_QC_PIC(String MUN_QC_PIC) {
        this.MUN_QC_PIC = MUN_QC_PIC;
    }

    public String getMUN_QC() {
        return MUN_QC;
    }

    public void setMUN_QC(String MUN_QC) {
        this.MUN_QC = MUN_QC;
    }

    public String getMUN_SALE() {
        return MUN_SALE;
    }

    public void setMUN_SALE(String MUN_SALE) {
        this.MUN_SALE = MUN_SALE;
    }

    public String getMUN_PUNCH() {
        return MUN_PUNCH;
    }

    public void setMUN_PUNCH(String MUN_PUNCH) {
        this.MUN_PUNCH = MUN_PUNCH;
    }

    public String getMUN_SCHEDULE() {
        return MUN_SCHEDULE;
    }

    public void setMUN_SCHEDULE(String MUN_SCHEDULE) {
        this.MUN_SCHEDULE = MUN_SCHEDULE;
    }

    public String getMUN_LEAVE() {
        return MUN_LEAVE;
    }

    public void setMUN_LEAVE(String MUN_LEAVE) {
        this.MUN_LEAVE = MUN_LEAVE;
    }

    public String getMUN_TRAIN() {
        return MUN_TRAIN;
    }

    public void setMUN_TRAIN(String MUN_TRAIN) {
        this.MUN_TRAIN = MUN_TRAIN;
    }
}
