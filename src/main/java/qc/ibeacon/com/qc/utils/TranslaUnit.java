/*
 * Formats a byte count as B, KB, MB or GB, using 1024-based units and at most one decimal place.
 */
package qc.ibeacon.com.qc.utils;

import java.text.DecimalFormat;

public class TranslaUnit {

    private long bytes;

    public TranslaUnit(long bytes) {
        this.bytes = bytes;
    }

    public String getResult() {
        DecimalFormat df = new DecimalFormat("#.#");
        // Thresholds are checked largest first. For example, 1536 bytes gives 1.5KB, and 1048576
        // gives 1MB because #.# drops a zero fraction. Counts under 1024, including negatives,
        // print as whole bytes.
        if (bytes >= 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
        } else if (bytes >= 1024L * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        } else if (bytes >= 1024) {
            return df.format(bytes / 1024.0) + "KB";
        }
        return bytes + "B";
    }
}
