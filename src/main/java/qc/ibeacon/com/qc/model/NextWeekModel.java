package qc.ibeacon.com.qc.model;

/**
 * Next-week schedule entry; NextWeekFragment only declares a list of it.
 */
public class NextWeekModel {
}
